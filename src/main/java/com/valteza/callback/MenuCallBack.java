/*
 * Lets a screen add its menu buttons to a given TitleBar and later remove them.
 */
package com.valteza.callback;

import com.valteza.comm.test.activity.i.TitleBar;

public interface MenuCallBack {
	/**
	 * 创建菜单按钮
	 * @param titleBar
	 */
	public void createMenu(TitleBar titleBar);
	/**
	 * 销毁菜单按钮
	 */
	public void destroyMenu(TitleBar titleBar);
}
