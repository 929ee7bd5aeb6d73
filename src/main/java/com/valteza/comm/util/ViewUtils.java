package com.valteza.comm.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * View工具
 */
public class ViewUtils {

	public interface Filter {
		boolean accept(View view);
	}

	/** 遍历Activity窗口中的全部View，返回Filter接受的View */
	public static List<View> getAllChildViews(Activity activity, Filter filter) {
		List<View> views = new ArrayList<View>();
		addViews(activity.getWindow().getDecorView(), filter, views);
		return views;
	}

	private static void addViews(View view, Filter filter, List<View> views) {
		if (filter.accept(view)) {
			views.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addViews(group.getChildAt(i), filter, views);
			}
		}
	}
}
