/*
 * List response whose data holds ResourceItemBean entries.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

import java.util.List;

/**
 * 资源列表请求结果
 * 
 *
 */
public class ResourceListResult extends ListResult {    
    private static final long serialVersionUID = 1L;
    public List<ResourceItemBean> data;
}
