/*
 * Hosts a TabHost with three tabs: exam history, wrong topics and collect. Each tab has an
 * icon-and-text indicator and content bound to a view ID in the myevaluation layout. The tab label
 * is its tag and is used to find the matching child fragment. When the view is built, the current
 * tab's fragment creates its title-bar menu and the title is set. Switching tabs makes the old
 * tab's fragment destroy its menu before the new one creates its own.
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

public class MyEvaluationFragment extends Fragment implements TabHost.OnTabChangeListener{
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
		View view = inflater.inflate(R.layout.myevaluation, container, false);
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		// tab名称
		String[] mTabsInfo = new String[] {
				getString(R.string.exam_examHistory),
				getString(R.string.exam_myWrongTopic),
				getString(R.string.exam_myCollect) };
		//tab图标
		int[] mTabsImg = new int[]{
				R.drawable.pcls,
				R.drawable.wdct,
				R.drawable.wdsc
		};
		// tab指定对应Fragment ID
		int[] mTabContent = new int[] { R.id.examHistory, R.id.myWrongTopic,
				R.id.myCollect };
		
		for (int i = 0, count = mTabsInfo.length; i < count; i++) {
			// Tab i takes label, icon and content from index i of the three arrays, so the arrays
			// must stay the same length and order.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabsInfo[i])
				.setIndicator(getIndicatorView(inflater,mTabsInfo[i], R.layout.top_tab_indicator, mTabsImg[i]))
				.setContent(mTabContent[i]);
			mTabHost.addTab(tabSpec);
		}
		
		mTabHost.setOnTabChangedListener(this);
		
		// Records the initial tab so that the first switch can remove that tab's menu.
		mLastTabId = mTabHost.getCurrentTabTag();
		Fragment fragment = getChildFragmentManager()
				.findFragmentByTag(mLastTabId);
		if (fragment instanceof MenuCallBack) {
			((MenuCallBack) fragment).createMenu(titleBar);
		}
		// Set after the child menu is created, when the view is built; tab switches do not reset
		// it.
		titleBar.setTitle(getString(R.string.myEvaluation));
		return view;
	}
	/**
	 * 返回要显示在选顶卡中的视图
	 */
	private View getIndicatorView(LayoutInflater inflater,String name, int layout, int resourceId) {
		View v = inflater.inflate(layout, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
		TextView tv = (TextView) v.findViewById(com.valteza.api.R.id.tv_title);
		tv.setText(name);
		iv.setImageResource(resourceId);
		return v;
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Teardown runs before creation, so only one child fragment's menu is on the title bar at
		// any time.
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
