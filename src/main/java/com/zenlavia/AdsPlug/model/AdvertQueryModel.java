/*
 * One page of query results: the row list plus the total row count, the current page and the page
 * count, all read-only through getters.
 */
package com.zenlavia.AdsPlug.model;

import java.io.Serializable;
import java.util.List;

public class AdvertQueryModel<T> implements Serializable {
	private int totalRows = 0;
	private int page = 0;
	private int totlepage;
	/**
	 * Defaults to null, so callers of getData must handle a null list as well as an empty one.
	 */
	private List<T> data = null;

	/**
	 * @return 返回参数
	 */
	public List<T> getData() {
		return data;
	}

	/**
	 * @return 返回page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * @return 返回totalRows
	 */
	public int getTotalRows() {
		return totalRows;
	}

	/**
	 * @return 返回totlepage
	 */
	public int getTotlepage() {
		return totlepage;
	}
	
}
