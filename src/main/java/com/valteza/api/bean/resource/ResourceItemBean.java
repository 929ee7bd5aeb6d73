/*
 * Serializable bean for one downloadable resource, shared by the list and single-item results.
 * eduData links the resource to its CategoryBean.
 */
package com.valteza.api.bean.resource;

import java.io.Serializable;

public class ResourceItemBean implements Serializable {
    
    /**
     * Resource type codes: 1 for courseware and 2 for book.
     */
    public static final int TYPE_COURSEWARE = 1;
    public static final int TYPE_BOOK = 2;
    
    private static final long serialVersionUID = 1L;
    
    public int id;
    public String name;
    /** 作者 */
    public String author;
    /** 版权 */
    public String copyright;
    public String imgUrl;
    public long downloadCount;
    /**评分 1-5*/
    public int evaScore;
    /** 存在时间 */
    public long createTime;
    /** 文件大小 */
    public long fileSize;
    public String memo;
    public String url;
    public long searchCount;
    /**
     * Starts as false until response data sets it.
     */
    public boolean collect = false;
    /**
     * Category of this resource, the same bean that the category list returns.
     */
    public CategoryBean eduData;
}
