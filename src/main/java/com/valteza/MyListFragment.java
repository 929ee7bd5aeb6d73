package com.valteza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.api.bean.ListResult2;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;

import java.util.concurrent.Callable;

/**
 * 分页列表：子类在Call(page)里取一页数据，getmAdapter()显示，getDataNullView()是没有数据时的视图；下拉刷新，上拉加载下一页
 */
public abstract class MyListFragment<T> extends ProgressFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView listView;
	private ListResult2<T> result;
	private int page = 1;
	private boolean createView = false;

	public abstract View getDataNullView();

	public abstract ListResult2<T> Call(int page);

	public abstract MyAdapter<T> getmAdapter();

	public PullToRefreshListView getListView() {
		return listView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new PullToRefreshListView(getActivity());
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setAdapter(getmAdapter());
		listView.setEmptyView(getDataNullView());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(getListView());
		createView = true;
		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();
		if (createView && result == null) {
			setContentEmpty(true);
			setContentShown(false);
		}
		load(1);
	}

	private void load(final int p) {
		AsyncHelper.getInstance().async(new Callable<ListResult2<T>>() {
			@Override
			public ListResult2<T> call() throws Exception {
				return Call(p);
			}
		}, new AsyncHelper.UIRunnable<ListResult2<T>>() {
			@Override
			public void run(ListResult2<T> t) {
				if (p == 1) {
					result = t;
					page = 1;
				} else if (t != null && t.resultCode == 0 && t.data != null) {
					page = p;
					result.data.addAll(t.data);
					result.pageCount += t.pageCount;
					result.dataCount = t.dataCount;
				}
				updateView();
			}

			@Override
			public void onPreExecute() {
			}
		});
	}

	private void updateView() {
		if (!createView || !isAdded()) {
			return;
		}
		listView.onRefreshComplete();
		if (result != null && result.resultCode == 0) {
			getmAdapter().setDatas(result.data);
			listView.setMode(result.dataCount > result.pageCount ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			setContentEmpty(false);
			setContentShown(true);
		} else {
			setContentEmpty(true);
			setNetworkError(true);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		load(page + 1);
	}

	@Override
	public void onDestroyView() {
		createView = false;
		super.onDestroyView();
	}
}
