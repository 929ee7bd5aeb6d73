/*
 * List response whose data holds CategoryBean entries on top of the ListResult fields.
 */
package com.valteza.api.bean.resource;

import com.valteza.api.bean.ListResult;

import java.util.List;

/**
 * 教育分类请求结果
 * 
 */
public class CategoryListResult extends ListResult {   
	public List<CategoryBean> data;
}
