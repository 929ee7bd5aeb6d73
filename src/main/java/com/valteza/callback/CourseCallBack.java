/*
 * Groups the course view's listener interfaces as nested types: opening an item by position,
 * entering a category, switching delete mode on and off, reporting whether deletion is allowed,
 * and deleting.
 */
package com.valteza.callback;

import com.valteza.api.bean.resource.CategoryBean;

public class CourseCallBack {

	/**
	 * 点击cell（资源）事件回调
	 *
	 */
	public interface OpenDetail {
		/**
		 * 点击了某个视频
		 */
		public void onpenDetail(int position);
		
	}
	/**
	 * 进入课程
	 *
	 */
	public interface OpenCategory {
		/**
		 * 判断是否在VM中，且能登陆
		 * @param mbean
		 */
		public void openCategory(CategoryBean mbean);
	}
	/**
	 * 点击删除，回调，是否可以删除
	 *
	 */
	public interface DeleteState{
		/**
		 * 能删除的状态
		 */
		public void deleteState();
		/**取消删除状态
		 * 
		 */
		public void canceDeleteState();
	}
	/**
	 * 判断是否可以删除
	 *
	 */
	public interface IsCanDelete{
		/**
		 * 能删除
		 */
		public void canDelete();
		/**
		 * 不能删除
		 */
		public void canNotDelete();
	
	}
	/**
	 * Takes no argument, so the implementer must already know which item to remove.
	 */
	public interface Delete
	{
		/**
		 * 真的删除
		 */
		public void delete();
	}
}
