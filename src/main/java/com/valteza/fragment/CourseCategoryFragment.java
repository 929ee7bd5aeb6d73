/*
 * Shows the child categories of one course category as a pull-to-refresh list, and opens a tapped
 * child as a courseware list or as another instance of this fragment. The category id comes from
 * the arguments set by newFragment and is 0 when none are set. refresh() loads the list
 * asynchronously into categoryListResult and calls updateView(), which draws only while createView
 * is true; onActivityCreated draws any result that arrived earlier. A login change triggers a
 * reload. When the fragment is not nested in another fragment, it adds a search button to the
 * title bar for as long as its view exists.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.CoursewareSearchActivity;
import com.valteza.adapter.CategoryCoursesAdapter;
import com.valteza.api.bean.resource.CategoryBean;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class CourseCategoryFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private static final String CATEGORYID = "categoryId";
	CourseCallBack.OpenCategory callBack;
	PullToRefreshListView pullToRefreshListView;
	CategoryCoursesAdapter myAdapter;
	AbstractResourceService resourceService;
	CategoryListResult categoryListResult;
	boolean createView = false;
	private View rightMenu;
	private boolean needRightMenu = false;
	/**
	 * Reloads the categories when the login changes; registered in onCreate and removed in
	 * onDestroy.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refresh();
		};
	};
	/**
	 * Factory that stores the category id under CATEGORYID, where getCategoryId reads it back.
	 */
	public static Fragment newFragment(int categoryId) {
		CourseCategoryFragment fragment = new CourseCategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}
	private int getCategoryId() {
		return getArguments() != null ? getArguments().getInt(CATEGORYID, 0) : 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Fragment parent = getParentFragment();
		if (parent != null) {
			// A nested instance takes its callback from the parent when the parent implements it;
			// a top-level instance gets the search menu instead. In both cases the activity is the
			// fallback callback.
			if (parent instanceof CourseCallBack.OpenCategory) {
				callBack = (CourseCallBack.OpenCategory) parent;
			}
		} else {
			needRightMenu = true;
		}
		if (callBack == null && getActivity() instanceof CourseCallBack.OpenCategory) {
			callBack = (CourseCallBack.OpenCategory) getActivity();
		}
	}

	private TitleBar titleBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is obtained from the hosting activity's getSystemService under a custom
		// key and cast to TitleBar.
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		resourceService = AbstractResourceService.newInstance(getActivity());
		resourceService.registerLoginObserver(dataSetObserver);
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_coursescategory, container, false);
		// Pulling works only from the top, which is why onPullUpToRefresh is left empty.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		myAdapter = new CategoryCoursesAdapter(getActivity(), true);
		pullToRefreshListView.setAdapter(myAdapter);
		// Only top-level instances add the search button; onDestroyView removes it, so a recreated
		// view does not add a second one.
		if (needRightMenu) {
			rightMenu = inflater.inflate(R.layout.right_menu_search, null);
			titleBar.addRightMenu(rightMenu);
			rightMenu.findViewById(R.id.coursewares_search).setOnClickListener(this);;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(pullToRefreshListView);
		View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
		if (pullToRefreshListView != null && emptyView != null) {
			((TextView) emptyView.findViewById(R.id.tv_null_content)).setText("暂无数据");
			pullToRefreshListView.getRefreshableView().setEmptyView(emptyView);
		}
		createView = true;
		if (hasData()) {
			updateView();
		}
	}

	private boolean hasData() {
		return categoryListResult != null;
	}

	@Override
	public void refresh() {
		// Progress takes the place of the content only before the first result; later reloads keep
		// the old list visible until the new one arrives.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(
				new Callable<CategoryListResult>() {
					@Override
					public CategoryListResult call() throws Exception {
						// The second argument is 1 for every request; getCategoryId gives 0 when
						// no arguments were set.
						return resourceService.getCategorys(getCategoryId(), 1);
					}
				}, new AsyncHelper.UIRunnable<CategoryListResult>() {
					@Override
					public void run(CategoryListResult result) {
						categoryListResult = result;
						updateView();
					}

					@Override
					public void onPreExecute() {
					}
				});
	}

	private void updateView() {
		// Results that arrive before the view exists are stored and drawn when onActivityCreated
		// runs.
		if (createView) {
			// A null result shows the network-error state; onRefreshComplete is called only when
			// data is present.
			if (hasData()) {
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setCourseList(categoryListResult);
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
		// The position is shifted by one for the list's header row, so position 1 opens data item
		// 0.
		openCategory(categoryListResult.data.get(position - 1));
	}

	private void openCategory(CategoryBean categoryBean) {
		// open category
		final int resId = categoryBean.id;
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("title", categoryBean.name);

		Bundle mBundle = new Bundle();
		// The child's id goes under the same CATEGORYID key that getCategoryId reads, so a
		// non-leaf child opens a new instance of this fragment one level deeper.
		mBundle.putInt(CATEGORYID, resId);
		intent.putExtra("bundleExtra1", mBundle);

		if (categoryBean.isLeaf == 1) {
			intent.putExtra("className", CoursewareFragment.class.getName());
		} else {
			intent.putExtra("className", CourseCategoryFragment.class.getName());
		}
		startActivity(intent);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coursewares_search:
			startActivity(new Intent(getActivity(), CoursewareSearchActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
		if (needRightMenu) {
			// Uses the needRightMenu flag set in onAttach, so only the instance that added the
			// button removes it.
			titleBar.removeRightMenu(rightMenu);
		}
	}

	@Override
	public void onDestroy() {
		resourceService.unregisterLoginObserver(dataSetObserver);
		super.onDestroy();
	}
}
