/*
 * Serializable bean for one category node, which points to its parent through parentId. The
 * category list result and the eduData field of ResourceItemBean both use it.
 */
package com.valteza.api.bean.resource;

import java.io.Serializable;

public class CategoryBean implements Serializable {    
    private static final long serialVersionUID = 1L;
    public int id;
    public int parentId;
    /**
     * Kept as an int, not a boolean.
     */
    public int isLeaf;
    public String name;
    public String memo;
    public String imgUrl;
    /** 教育分类树，父分类评估开始时间 */
    public String evaluatingStr;
    /** 教育分类树，分类评估是否开始  true是  false否  */
    public boolean evaluating;
    public int examPaperCnt;  
}
