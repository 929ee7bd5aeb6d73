/*
 * Hosts the news section: a ViewPager of category pages plus a horizontal strip of category titles
 * shown in the host's title bar. onCreate builds the adapter and strip and starts a background
 * load of the category tree through AsyncHelper; the result is stored and passed to updateView,
 * which draws the titles and hands the tree to the adapter once onActivityCreated has set
 * createView. Title clicks move the pager, and page changes highlight the matching title, scroll
 * the strip and switch the sliding menu's touch mode. createMenu and destroyMenu attach and detach
 * the strip and right menu when the host calls them.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valteza.activity.MainActivity;
import com.valteza.adapter.FragmentAdapter;
import com.valteza.api.bean.news.TitleBarResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.net.AsyncHelper.UIRunnable;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.fragment.MainFragment.CallBack;
import com.valteza.service.NewsService;
import com.valteza.service.impl.AbstractNewsService;
import com.valteza.worklearn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 新闻
 * 
 */
public class NewsFragment extends ProgressFragment implements CallBack,
		OnPageChangeListener, OnClickListener {

	/**
	 * Supplies one page per category once setTitleResult gives it the tree.
	 */
	private FragmentAdapter mAdapter;
	private HorizontalScrollView titleMenu;
	private ViewPager viewPager;
	private LinearLayout linearLayout;
	private View rightMenu;
	private TitleBarResult titleBarResult;
	private boolean createView = false;
	private NewsService newsService;

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		newsService = AbstractNewsService.newInstance(getActivity());
		mAdapter = new FragmentAdapter(getChildFragmentManager(),
				getActivity());
		// Created in onCreate, not onCreateView, so createMenu can add it to the title bar whether
		// or not the tree has loaded.
		titleMenu = new HorizontalScrollView(getActivity());
		titleMenu.setHorizontalScrollBarEnabled(false);
		refresh();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logger.debug("onCreateView");
		rightMenu = inflater.inflate(R.layout.right_menu_search, null);
		ImageView add = (ImageView) rightMenu
				.findViewById(R.id.coursewares_search);
		add.setImageResource(R.drawable.jiahao);
		add.setOnClickListener(this);

		viewPager = (ViewPager) inflater.inflate(R.layout.fragment_news,
				container, false);
		// Keeps up to four pages on each side of the current one alive, so nearby categories keep
		// their loaded lists while swiping.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(viewPager);
		createView = true;
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {

				// One title view per category, in tree order; each title's tag holds its index so
				// its click handler can select the matching page.
				linearLayout = new LinearLayout(getActivity());
				for (int i = 0; i < (titleBarResult.data == null ? 0 : titleBarResult.data.size()); i++) {
					View titleViewItem = LayoutInflater.from(getActivity())
							.inflate(R.layout.news_title_item, null);
					TextView tv_title = (TextView) titleViewItem
							.findViewById(R.id.tv_news_title_item);
					tv_title.setText(titleBarResult.data.get(i).name);
					tv_title.setTag(Integer.valueOf(i));
					linearLayout.addView(titleViewItem);
					tv_title.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							viewPager.setCurrentItem(position);
						}
					});

				}
				titleMenu.addView(linearLayout);
				int currentItem = viewPager.getCurrentItem();
				// Highlights the current page's title only when at least one title exists, since
				// selectionTitle indexes into the strip.
				if (currentItem > -1 && linearLayout.getChildCount() > 0) {
					selectionTitle(currentItem);
				}
				// The adapter gets the same tree as the strip, so title index i and page i refer
				// to the same category.
				mAdapter.setTitleResult(titleBarResult);
				mAdapter.notifyDataSetChanged();
				setContentEmpty(false);
				setContentShown(true);
			} else {
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	private boolean hasData() {
		return titleBarResult != null;
	}

	@Override
	public void refresh() {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<TitleBarResult>() {

			@Override
			public TitleBarResult call() throws Exception {
				// Requests the category tree with 0 as its argument; the result, null or not, goes
				// straight to updateView.
				return newsService.getNewsTree(0);
			}
		}, new UIRunnable<TitleBarResult>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(TitleBarResult result) {
				titleBarResult = result;
				updateView();
			}

		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so a tree load finishing after the view is gone is stored but not drawn.
		createView = false;
	}

	@Override
	public void createMenu(TitleBar titleBar) {
		titleBar.addTitleMenu(titleMenu);
		rightMenu.findViewById(R.id.white_line).setVisibility(View.VISIBLE);
		titleBar.addRightMenu(rightMenu);
		// Full-screen touch on the first page lets a swipe anywhere open the sliding menu; on
		// other pages margin mode leaves swipes to the pager.
		SlidingMenu slidingMenu = getSlidingMenu();
		if (slidingMenu != null) {
			slidingMenu
					.setTouchModeAbove(viewPager.getCurrentItem() == 0 ? SlidingMenu.TOUCHMODE_FULLSCREEN
							: SlidingMenu.TOUCHMODE_MARGIN);
		}
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
		titleBar.removeTitleMenu(titleMenu);
		titleBar.removeRightMenu(rightMenu);
	}

	int prePositon = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
	 * (int)
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPageScrollStateChanged(int position) {
		// Whenever the scroll state changes, the title of the page now current is highlighted
		// again.
		selectionTitle(viewPager.getCurrentItem());
	}

	/**
	 * Marks the title at position as selected and every other title as unselected. positions holds
	 * 0..n-1 in order, so remove(position) by index also removes the value position; for example
	 * with 4 titles and position 2 it leaves 0, 1 and 3.
	 */
	public void selectionTitle(int position) {
		linearLayout.getChildAt(position).setSelected(true);

		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < titleBarResult.data.size(); i++) {
			positions.add(i);
		}
		positions.remove(position);
		for (Integer integer : positions) {
			linearLayout.getChildAt(integer).setSelected(false);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
	 * (int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(
	 * int)
	 */
	@Override
	public void onPageSelected(int position) {

		// Pages 0 and 1 scroll the title strip 150 pixels toward its start; later pages scroll it
		// 150 pixels toward its end.
		if (position < 2) {
			titleMenu.scrollBy(-150, 0);
		} else {
			titleMenu.scrollBy(150, 0);
		}

		// Same touch-mode rule as createMenu: full screen on the first page, margin elsewhere.
		switch (position) {
		case 0:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		default:
			getSlidingMenu()
					.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			break;
		}

	}

	private SlidingMenu getSlidingMenu() {
		// Requires the host activity to be a MainActivity.
		return ((MainActivity) getActivity()).getSlidingMenu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
