/*
 * Runs a post search for the text passed under KEY and shows the matches in a pull-to-refresh
 * list. While the view exists, a send-post button sits in the title bar. refresh fetches page 1
 * and replaces postListResult only on success, more fetches page + 1 and appends, and both finish
 * in updateView, which acts only while createView is true. Tapping a post opens PostFragment and
 * the title-bar button opens SendPostFragment, each passed by class name in an Intent to
 * ContainerActivity.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.PostsAdapter;
import com.valteza.api.bean.bbs.PostBean;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.BBSService;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ColumnSearchResultFragment extends ProgressFragment implements View.OnClickListener,  PullToRefreshBase.OnRefreshListener2<ListView>,
AdapterView.OnItemClickListener{
	private PullToRefreshListView pullToRefreshListView;
	private PostsAdapter myAdapter;
	private BBSService bbsService;
	private PostListResult postListResult;
	/**
	 * Last page merged into postListResult; refresh resets it to 1 and more asks for page + 1.
	 */
	int page = 1;
	private boolean createView = false;
	private TitleBar titleBar;
	private View rightMenu;
	private View contentView;
	public static final String KEY = "key";
	/**
	 * Empty search text when there are no arguments; a bundle without KEY yields null.
	 */
	private String getKey(){
		return getArguments() == null? "" : getArguments().getString(KEY);
	}
	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		// Relies on the host activity returning a TitleBar for this service name.
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		bbsService = AbstractBBSService.newInstance(getActivity());
		myAdapter = new PostsAdapter(getActivity());
		// The first search starts before the view exists; its result is shown in onActivityCreated
		// if it arrives first.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_columns, container,
				false);
		// The layout's own search bar is hidden, since the key comes from the arguments.
		contentView.findViewById(R.id.search_layout).setVisibility(View.GONE);
		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.setOnRefreshListener(this);
		// Starts with pull-down only; updateView enables pull-up once hasMore is true.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				ListView.CHOICE_MODE_NONE);
		// Inflated without a parent, because the title bar attaches it in onActivityCreated.
		rightMenu = inflater.inflate(R.layout.sendpost_menu, null);
		rightMenu.findViewById(R.id.tv_sendPost).setOnClickListener(this);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		titleBar.addRightMenu(rightMenu);
		createView = true;
		// A search that finished while createView was false was not drawn, so its result is shown
		// now.
		if (hasData()) {
			updateView();
		}
	}

	private boolean hasData() {
		return postListResult != null;
	}
	private boolean hasMore() {
		// pagerCount accumulates over merged pages and dataCount holds the latest total; for
		// example, a total of 30 with pages of 20 and 10 gives 20, then 30, so pull-up turns off
		// after the second page.
		return postListResult != null
				&& postListResult.dataCount > postListResult.pagerCount;
	}

	public void refresh() {
		super.refresh();
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<PostListResult>() {

					@Override
					public PostListResult call() throws Exception {
						return  bbsService.search(getKey(), 1, -1);
					}
				}, new AsyncHelper.UIRunnable<PostListResult>() {
					@Override
					public void onPreExecute() {
						
					}
					@Override
					public void run(PostListResult t) {
					
						// Only a successful result is kept; a failure leaves the old result, or
						// leaves nothing, so updateView shows the network error.
						if (t != null) {
							if (t.resultCode == 0) {
								page = 1;
								postListResult = t;
							}
						}
						updateView();
					}
				});
	}
	
	public void more() {
		// Shows the loading state only when nothing is held yet.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		
			AsyncHelper.getInstance().async(
					new Callable<PostListResult>() {

						@Override
						public PostListResult call() throws Exception {
							return  bbsService.search(getKey(), page + 1, -1);
						}
					}, new AsyncHelper.UIRunnable<PostListResult>() {
						@Override
						public void onPreExecute() {
							
						}
						@Override
						public void run(PostListResult t) {
							if (t != null) {
								if (t.resultCode == 0) {
									// Page count and rows are merged and the total is replaced
									// only on success; otherwise updateView just ends the
									// indicator.
									page++;
									postListResult.data.addAll(t.data);
									postListResult.pagerCount += t.pagerCount;
									postListResult.dataCount =  t.dataCount;
								}
							}
							updateView();
						}
					});
	}
	
	private void updateView() {
		if (createView) {
			if (hasData()) {
				// A successful search with no rows swaps in a no-posts message view instead of the
				// list.
				if(postListResult.data != null && postListResult.data.size()>0){
					pullToRefreshListView.onRefreshComplete();
					myAdapter.setPostListResult(postListResult);
					myAdapter.notifyDataSetChanged();
					if (hasMore()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}else{
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
					TextView tv_null_content = (TextView) view.findViewById(R.id.tv_null_content);
					tv_null_content.setText(R.string.this_category_no_post);
					setContentView(view);
				}
					
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// Reached only while postListResult is null.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_sendPost:
			Intent intent = new Intent(getActivity(),ContainerActivity.class);
			intent.putExtra("title", getString(R.string.sendPost));
			intent.putExtra("className", SendPostFragment.class.getName());
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		// Takes out the menu added in onActivityCreated before the view goes away.
		titleBar.removeRightMenu(rightMenu);
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		more();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int headerViewsCount = pullToRefreshListView.getRefreshableView()
				.getHeaderViewsCount();
		// Taps on header rows are ignored; with one header, position 3 maps to adapter item 2.
		if(position >= headerViewsCount){
			PostBean postBean = myAdapter.getItem(position - headerViewsCount);
			Intent intent = new Intent(getActivity(),ContainerActivity.class);
			intent.putExtra("title", getString(R.string.community_postTitle));
			intent.putExtra("className", PostFragment.class.getName());
			intent.putExtra("bundleExtra1", PostFragment.getBundle(postBean.id));
			startActivity(intent);
		}
		
	}
}
