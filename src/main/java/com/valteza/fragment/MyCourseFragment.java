/*
 * Hosts a TabHost with a book-history tab and a collect tab, each with an icon-and-text indicator
 * and content bound to a view ID in the mycourse layout. Each tab's tag is its label, and that tag
 * is also used to find the child fragment behind it. When the view is built, the current tab's
 * child fragment creates its title-bar menu. Switching tabs makes the previous fragment destroy
 * its menu before the new one creates its own, so only one tab's menu is on the bar.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteza.callback.MenuCallBack;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.worklearn.R;

public class MyCourseFragment extends Fragment implements TabHost.OnTabChangeListener{
	private TabHost mTabHost;
	private String mLastTabId;
	private TitleBar titleBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mycourse, container, false);
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		// tab名称
		String[] mTabsInfo = new String[]{
				getString(R.string.book_bookHistory),
				getString(R.string.exam_myCollect)
		};
		//tab图标
		int[] mTabsImg = new int[]{
				R.drawable.book_histoty_icon,
				R.drawable.wdsc
		};
		// tab指定对应Fragment ID
		int[] mTabContent = new int[] { 
				R.id.book_history,
				R.id.my_collect
		};
		
		for (int i = 0, count = mTabsInfo.length; i < count; i++) {
			// The label is also the tab tag, so a child fragment is found only if it was added
			// under this same string.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabsInfo[i])
				.setIndicator(getIndicatorView(inflater,mTabsInfo[i], R.layout.top_tab_indicator, mTabsImg[i]))
				.setContent(mTabContent[i]);
			mTabHost.addTab(tabSpec);
		}
		
		mTabHost.setOnTabChangedListener(this);
		
		// Records the tab shown at setup so that the first onTabChanged can remove that tab's
		// menu.
		mLastTabId = mTabHost.getCurrentTabTag();
		Fragment fragment = getChildFragmentManager()
				.findFragmentByTag(mLastTabId);
		if (fragment instanceof MenuCallBack) {
			((MenuCallBack) fragment).createMenu(titleBar);
		}
		
		return view;
	}
	/**
	 * 返回要显示在选顶卡中的视图
	 */
	private View getIndicatorView(LayoutInflater inflater,String name, int layout, int resourceId) {
		// Inflated without a parent because TabHost attaches the indicator view itself.
		View v = inflater.inflate(layout, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
		TextView tv = (TextView) v.findViewById(com.valteza.api.R.id.tv_title);
		tv.setText(name);
		iv.setImageResource(resourceId);
		return v;
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// The old tab's menu is destroyed before the new one is created, so the two never share
		// the title bar.
		Fragment fragment = getChildFragmentManager()
				.findFragmentByTag(mLastTabId);
		if (fragment instanceof MenuCallBack) {
			((MenuCallBack) fragment).destroyMenu(titleBar);
		}
		fragment = getChildFragmentManager()
				.findFragmentByTag(tabId);
		if (fragment instanceof MenuCallBack) {
			((MenuCallBack) fragment).createMenu(titleBar);
		}
		mLastTabId = tabId;
	}
}
