/*
 * Shows one news item's HTML page in a WebView and puts the item's title in the activity's title
 * bar. The item comes from the "newBean" argument, and the title bar is looked up in onCreate
 * through the activity's "titlebar_service" system service. Rendering waits until
 * onActivityCreated sets createView, and onResume runs it on every resume.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarItemListResult.Data;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

/**
 * 新闻详情
 */
public class NewsDetailFragment extends ProgressFragment {

	private View view;
	private WebView wv_content;
	private TitleBarItemListResult.Data data;
	private boolean createView = false;
	private TitleBar titleBar;

	public static NewsDetailFragment getInstance(Data data) {
		NewsDetailFragment fragment = new NewsDetailFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("newBean", data);
		fragment.setArguments(mBundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		titleBar.setTitle("新闻详情");
		// Missing arguments leave data null, which updateView shows as a network error.
		data = (Data) (getArguments() == null ? null : getArguments()
				.getSerializable("newBean"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_newdetail, container, false);
		wv_content = (WebView) view.findViewById(R.id.wv_new_detail_content);
		// JavaScript is enabled for the loaded news page; the plain WebViewClient keeps link
		// navigation inside this WebView.
		wv_content.getSettings().setJavaScriptEnabled(true);
		wv_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv_content.setWebViewClient(new WebViewClient());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		createView = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hasData()) {
			updateView();
		} else {
			// refresh fetches nothing; it only re-renders, so without data the error state stays.
			refresh();
		}
	}

	private boolean hasData() {
		return data != null;
	}

	/**
	 * Shows the loading state when the view exists but no item is held, then renders at once.
	 */
	@Override
	public void refresh() {

		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		updateView();
	}

	protected void updateView() {
		if (createView) {
			if (hasData()) {
				wv_content.loadUrl(data.htmlFileUrl);
				titleBar.setTitle(data.title);
				// Runs on every render, so each resume reloads the page and records another
				// "NEWS_LOOK_OVER" operation for this title.
				AbstractUserService.newInstance(getActivity())
						.saveUserOperate("NEWS_LOOK_OVER", data.title);
				setContentEmpty(false);
				setContentShown(true);
			} else {
				setContentEmpty(true);
				setNetworkError(true);
			}

		}

	}

}
