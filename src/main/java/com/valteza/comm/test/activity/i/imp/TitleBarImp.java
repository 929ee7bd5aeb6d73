/*
 * Attaches to the first TitleBarView found in the activity and keeps the title and three menu
 * lists here, so values set before the view is found are applied once it is. setTitleBarView()
 * pushes the stored title and all menus to the view. The add and remove methods update a list and
 * resend the whole list only when it changed. setTitle() and getTitleBarView() search again while
 * no view is attached.
 */
package com.valteza.comm.test.activity.i.imp;

import android.app.Activity;
import android.view.View;

import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleBarImp implements TitleBar {

	public TitleBarImp(Activity activity) {
		super();
		this.activity = activity;
		init();
	}

	public void init() {
		List<View> allchildren = ViewUtils.getAllChildViews(activity, new ViewUtils.Filter() {

			@Override
			public boolean accept(View view) {
				return (view instanceof TitleBarView);
			}
		});

		// With no TitleBarView in the tree nothing is attached, and a later call searches again.
		if (allchildren.size() > 0) {
			setTitleBarView((TitleBarView<?>) allchildren.get(0));
		}
	}

	CharSequence title;

	@Override
	public void setTitle(CharSequence title) {
		// Stored first so that init(), if it finds a view, applies this title through
		// setTitleBarView().
		this.title = title;
		if (titleBarView != null) {
			titleBarView.setTitle(title);
		} else {
			init();
		}
	}

	TitleBarView<?> titleBarView;

	@Override
	public void setTitleBarView(TitleBarView<?> titleBarView) {
		this.titleBarView = titleBarView;
		// A null title leaves the view's current title as it is.
		if (title != null) {
			titleBarView.setTitle(title);
		}
		titleBarView.initLeftMenu(leftViews);
		titleBarView.initRightMenu(rightViews);
		titleBarView.initTitleMenu(titleViews);
	}

	@Override
	public TitleBarView<?> getTitleBarView() {
		if (titleBarView == null) {
			init();
		}
		return titleBarView;
	}

	List<View> leftViews = new ArrayList<View>();
	List<View> rightViews = new ArrayList<View>();
	List<View> titleViews = new ArrayList<View>();
	Activity activity;

	@Override
	public void addLeftMenu(View menu) {
		// A view that is already present is neither added again nor resent, so each menu list
		// holds each view once.
		boolean addMenu = leftViews.contains(menu);
		if (!addMenu) {
			leftViews.add(menu);
		}
		if (!addMenu && titleBarView != null) {
			titleBarView.initLeftMenu(leftViews);
		}
	}

	@Override
	public void removeLeftMenu(View menu) {
		// remove() returns false for a view that is not in the list, which skips the refresh.
		if (leftViews.remove(menu)) {
			if (titleBarView != null) {
				titleBarView.initLeftMenu(leftViews);
			}
		}
	}

	@Override
	public void addRightMenu(View menu) {
		boolean addMenu = rightViews.contains(menu);
		if (!addMenu) {
			rightViews.add(menu);
		}
		if (!addMenu && titleBarView != null) {
			titleBarView.initRightMenu(rightViews);
		}
	}

	@Override
	public void removeRightMenu(View menu) {
		if (rightViews.remove(menu)) {
			if (titleBarView != null) {
				titleBarView.initRightMenu(rightViews);
			}
		}
	}

	@Override
	public void addTitleMenu(View view) {
		boolean addMenu = titleViews.contains(view);
		if (!addMenu) {
			titleViews.add(view);
		}
		if (!addMenu && titleBarView != null) {
			titleBarView.initTitleMenu(titleViews);
		}
	}

	@Override
	public void removeTitleMenu(View view) {
		if (titleViews.remove(view)) {
			if (titleBarView != null) {
				titleBarView.initTitleMenu(titleViews);
			}
		}
	}

}
