/*
 * Hosts two tabs in a TabHost whose contents are views from the mybook layout, and keeps the
 * shared title bar's menu in step with the selected tab. Child fragments are found in the child
 * fragment manager by a tag equal to the tab's label; any that implement MenuCallBack create their
 * menu when their tab becomes current and destroy it when it is left.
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

/**
 * 我的页面
 */
public class MyBookFragment extends Fragment implements TabHost.OnTabChangeListener {
	private TabHost mTabHost;
	/**
	 * Tag of the tab whose fragment last got createMenu, so that fragment is the one told to
	 * destroy its menu on the next switch.
	 */
	private String mLastTabId;
	private TitleBar titleBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mybook, container, false);

		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// The three arrays are matched by index: label, icon and content view id for each tab.
		String[] strings = new String[] { getString(R.string.book_bookHistory), getString(R.string.exam_myCollect) };
		int[] icon = new int[] { R.drawable.book_histoty_icon,
				R.drawable.wdsc };
		int[] content = new int[] { R.id.book_history,
				R.id.my_collect };
		int size = strings.length;
		TabHost.TabSpec spec;
		for (int i = 0; i < size; i++) {
				spec = mTabHost.newTabSpec(strings[i]).setIndicator(
						getIndicatorView(inflater, strings[i],
								R.layout.top_tab_indicator, icon[i])).setContent(content[i]);
				mTabHost.addTab(spec);
		}
		mTabHost.setOnTabChangedListener(this);
		mLastTabId = mTabHost.getCurrentTabTag();
		// The first tab is current after setup and no tab change fires for it, so its fragment
		// gets its menu here.
		Fragment lastFragment = getChildFragmentManager().findFragmentByTag(mLastTabId);
		if(lastFragment instanceof MenuCallBack){
			((MenuCallBack) lastFragment).createMenu(titleBar);
		}
	
		return view;
	}

	private View getIndicatorView(LayoutInflater inflater, String name,
			int layout, int res) {
		View v = inflater.inflate(layout, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
		TextView tv = (TextView) v
				.findViewById(com.valteza.api.R.id.tv_title);
		tv.setText(name);
		iv.setImageResource(res);
		return v;
	}

	@Override
	public void onTabChanged(String tabId) {
		// The old menu is removed before the new one is created, so the two never share the title
		// bar.
		Fragment lastFragment = getChildFragmentManager().findFragmentByTag(mLastTabId);
		if(lastFragment instanceof MenuCallBack){
			((MenuCallBack) lastFragment).destroyMenu(titleBar);
		}
		Fragment fragment = getChildFragmentManager().findFragmentByTag(tabId);
		if(fragment instanceof MenuCallBack){
			((MenuCallBack) fragment).createMenu(titleBar);
		}
		mLastTabId = tabId;
	}

	
}
