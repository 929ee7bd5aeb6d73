/*
 * Title bar service holding a title and left, right and title-area menu views, drawn through a
 * replaceable TitleBarView.
 */
package com.valteza.comm.test.activity.i;

import android.view.View;

import java.util.Collection;

public interface TitleBar {
	static final String					TITLEBAR_SERVICE	= "titlebar_service";
	
	/**
	 * Drawing side of the bar: its init methods receive the whole collection of menu views for one
	 * area, while the outer interface adds and removes views one at a time.
	 */
	interface TitleBarView<T extends View>{
		T getView();
		void setTitle(CharSequence chars);
		void initLeftMenu(Collection<View> collection);
		void initRightMenu(Collection<View> collection);
		void initTitleMenu(Collection<View> collection);
	}

	void setTitle(CharSequence chars);

	void addLeftMenu(View view);
	
	void removeLeftMenu(View view);

	void addRightMenu(View view);
	
	void removeRightMenu(View view);

	void addTitleMenu(View view);
	
	void removeTitleMenu(View view);
	
	void setTitleBarView(TitleBarView<?> titleBarView);
	
	TitleBarView<?> getTitleBarView();
}
