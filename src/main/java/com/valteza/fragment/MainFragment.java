/*
 * Builds a bottom tab bar with five tabs whose labels, icons and content view ids come from three
 * parallel arrays that must stay in the same order. Each tab's content lives in the inflated
 * layout, while the matching child fragment is found through the child fragment manager under a
 * tag equal to the tab label. On every switch the outgoing fragment removes its title-bar menu and
 * the incoming one adds its own, and a per-tab operation name is saved through the user service.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

public class MainFragment extends Fragment implements TabHost.OnTabChangeListener {

	/**
	 * Tab labels read from string resources; they double as TabHost tags and child-fragment tags,
	 * and onTabChanged matches them by index.
	 */
	private String[] tags;

	private TabHost mTabHost;
	/**
	 * Tag of the tab whose fragment currently owns the title-bar menu, so that fragment can be
	 * told to remove it on the next switch.
	 */
	private String mLastTabId;
	private TitleBar titleBar;

	private AbstractUserService userService;



	public MainFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService=AbstractUserService.newInstance(getActivity());
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		tags = new String[] { getString(R.string.courseware),
				getString(R.string.exam), getString(R.string.book),getString(R.string.community),getString(R.string.news)
		};
		int[] imageIds = new int[] { R.drawable.bottom_tab_courseware,
				R.drawable.bottom_tab_exam, R.drawable.bottom_tab_book,R.drawable.bottom_tab_community,R.drawable.bottom_tab_new};
		int[] contentIds= new int[]{
				R.id.courseware,
				R.id.exam,
				R.id.book,
				R.id.community,
				R.id.news
		};
		// Index i pairs tags[i], imageIds[i] and contentIds[i], so all three arrays need the same
		// length.
		for (int i = 0, count = tags.length; i < count; i++) {
			mTabHost.addTab(mTabHost
					.newTabSpec(tags[i])
					.setIndicator(
							getIndicatorView(inflater, tags[i],R.layout.bottom_tab_indicator , imageIds[i]))
					.setContent(contentIds[i]));
		}
		// The listener is registered only after the tabs are added, so selecting the first tab
		// does not go through onTabChanged; the steps below do that tab's menu setup and logging
		// instead.
		mTabHost.setOnTabChangedListener(this);
		// 去除 视觉上的 分割
		mTabHost.getTabWidget().setShowDividers(0);
		mLastTabId=mTabHost.getCurrentTabTag();
		// instanceof also skips a null lookup, for example when no child fragment with this tag
		// exists yet.
		Fragment fragment=getChildFragmentManager().findFragmentByTag(mLastTabId);
		if(fragment instanceof CallBack){
			((CallBack)fragment).createMenu(titleBar);
		}
		//进入课程页面时
		userService.saveUserOperate("MAIN_COURSEWARE");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private View getIndicatorView(LayoutInflater inflater,String tag,int layoutId,
			int imageId) {
		// Inflated without a parent; TabHost attaches the view as the indicator.
		View v = inflater.inflate(layoutId, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_icon);
		// The title id comes from a different R class than the icon id, so the indicator layout
		// must contain both ids.
		TextView tv=(TextView) v.findViewById(com.valteza.api.R.id.tv_title);
		tv.setText(tag);
		iv.setImageResource(imageId);
		return v;
	}

	@Override
	public void onTabChanged(String tabId) {
		// The old tab's fragment has to drop its menu before the new one adds its own, or both
		// menus would remain in the title bar.
		Fragment fragment=getChildFragmentManager().findFragmentByTag(mLastTabId);
		if(fragment instanceof CallBack){
		((CallBack)fragment).destroyMenu(titleBar);
		}
		 fragment=getChildFragmentManager().findFragmentByTag(tabId);
		if(fragment instanceof CallBack){
			((CallBack)fragment).createMenu(titleBar);
		}
		// Saved now so the next switch knows which fragment to clean up.
		mLastTabId=tabId;
		
		// Tabs are recognised by position in tags, so reordering that array changes which
		// operation is logged.
		if(tabId.equals(tags[0])){
			//进入课程页面时
			userService.saveUserOperate("MAIN_COURSEWARE");
		}else if (tabId.equals(tags[1])){
			//进入评测页面时
			userService.saveUserOperate("MAIN_EVALUATING");
			// fragment now holds the newly selected tab's fragment, so only the exam tab's
			// fragment is refreshed here.
			if(fragment instanceof ExamCategoryFragment){
			  ((ExamCategoryFragment)fragment).refresh();
			}
		}else if (tabId.equals(tags[2])){
			//进入书籍页面时
			userService.saveUserOperate("MAIN_BOOKS");
		}else if (tabId.equals(tags[3])){
			//进入社区页面时
			userService.saveUserOperate("MAIN_COMMUNITY");
		}else if (tabId.equals(tags[4])){
			//进入新闻页面时
			userService.saveUserOperate("MAIN_NEWS");
		}
	}
	
	/**
	 * Implemented by tab child fragments that contribute items to the shared title bar.
	 */
	interface CallBack{
		public void createMenu(TitleBar titleBar);
		public void destroyMenu(TitleBar titleBar);
	}

}
