/*
 * Loads the user's class hours through WorklearnService on a background thread and shows them in a
 * pull-to-refresh list, with an empty view when the list has no rows. The load starts in onCreate
 * and its result is drawn only after onActivityCreated has installed the content view; pull-down
 * reloads, while the pull-up and item-click handlers are empty.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.adapter.ClassHoursAdapter;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.worklearn.R;
import com.valteza.worklearnbusi.WorklearnService;
import com.valteza.worklearnbusi.bean.ClassHoursListResult;
import com.valteza.worklearnbusi.impl.AbstractWorklearnService;

import java.util.concurrent.Callable;

public class MyClassHoursFragment extends ProgressFragment  implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
	PullToRefreshListView pullToRefreshListView;
	View contentView;
	ClassHoursAdapter myAdapter;
	ClassHoursListResult classHoursListResult;
	WorklearnService worklearnService;
	TitleBar titleBar; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		worklearnService = AbstractWorklearnService.newInstance(getActivity());
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		refresh();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_classhours, container, false);
		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(com.valteza.api.R.id.listView);
		// Shown while the adapter has no rows, separate from the base class's empty and error
		// states.
		pullToRefreshListView.setEmptyView(contentView.findViewById(R.id.empty));
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		myAdapter = new ClassHoursAdapter(getActivity());
		pullToRefreshListView.setAdapter(myAdapter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Set in onActivityCreated and not cleared here; updateView also checks isAdded so a result
	 * arriving after the fragment is removed touches no views.
	 */
	boolean createView = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		createView = true;
	}

	private boolean hasData() {
		// Any non-null result counts as data; no result code is checked.
		return classHoursListResult != null;
	}

	@Override
	public void refresh() {
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ClassHoursListResult>() {

			@Override
			public ClassHoursListResult call() throws Exception {
				return worklearnService.getClassHours();
			}
		}, new AsyncHelper.UIRunnable<ClassHoursListResult>() {

			@Override
			public void run(ClassHoursListResult t) {
				// Each result replaces the previous one, so a null result switches the screen to
				// the network-error state.
				classHoursListResult = t;
				updateView();
			}

			@Override
			public void onPreExecute() {}
		});
	}
	
	private void updateView() {
		if (createView && isAdded()) {
			if (hasData()) {
				// Ends the pull indicator before rebinding the adapter to the new result.
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setClassHoursListResult(classHoursListResult);
				myAdapter.notifyDataSetChanged();
				setContentEmpty(false);
				setContentShown(true);
			} else {
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	/**
	 * Left empty because the mode is PULL_FROM_START, so pull-up is never started.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

}
