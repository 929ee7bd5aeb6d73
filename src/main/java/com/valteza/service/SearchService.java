package com.valteza.service;

import com.valteza.service.bean.search.SearchBean;

import java.util.List;

/**
 * Search history stored per user id.
 */
public interface SearchService {
	
	/**
	 * 保存读取记录
	 * 
	 * @param userId 用户id
	 * @param data 数据
	 */
	public void save(int userId, String data);

	/**
	 * 获取用户查询数据
	 * 
	 * @param userId
	 */
	public List<SearchBean> getSearchHistory(int userId);

	/**
	 * 删除搜索历史记录
	 * @param userId
	 */
	public void deleteHistory(int userId);
}
