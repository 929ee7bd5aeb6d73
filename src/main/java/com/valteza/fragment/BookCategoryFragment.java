/*
 * Shows one level of a book category tree in a pull-to-refresh list and opens the next level when
 * a row is tapped. The category id comes from the fragment arguments, set by newFragment or by
 * openCategory. The resource service loads the categories on a background thread, and updateView
 * binds them on the UI thread once the view exists. A leaf row opens a book list inside
 * ContainerActivity, and any other row opens another instance of this fragment there. When the
 * fragment has no parent fragment, it adds a search button to the activity's title bar while its
 * view exists.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.BookSearchActivity;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.CategoryCoursesAdapter;
import com.valteza.api.bean.resource.CategoryBean;
import com.valteza.api.bean.resource.CategoryListResult;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class BookCategoryFragment extends ProgressFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		View.OnClickListener {
	/**
	 * Argument key for the category id; newFragment and openCategory write it and getCategoryId
	 * reads it.
	 */
	public static final String CATEGORYID = "categoryId";
	CategoryCoursesAdapter myAdapter;
	PullToRefreshListView pullToRefreshListView;
	CategoryListResult categoryListResult; // 课程目录分类对象
	ResourceService resourceService;
	/**
	 * Set in onActivityCreated and cleared in onDestroyView; refresh and updateView touch views
	 * only while it is true.
	 */
	boolean createView = false; // 标识是否实例化对象
	private TitleBar titleBar;
	private View rightMenu;
	/**
	 * True only when the fragment sits directly in an activity, so only then does it own a search
	 * button in the title bar.
	 */
	private boolean needRightMenu = false;
	CourseCallBack.OpenCategory callBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A parent fragment that implements OpenCategory wins; the activity is used only if no
		// parent implements it.
		Fragment parentFragment = getParentFragment();
		if(parentFragment!=null){
			if(parentFragment instanceof CourseCallBack.OpenCategory){
				callBack = (CourseCallBack.OpenCategory)parentFragment;
			}
		}else{
			needRightMenu = true;
		}
		//如果parentFragment没有实现callBack，则定位Activity
		if(callBack==null&&getActivity() instanceof CourseCallBack.OpenCategory){
			callBack = (CourseCallBack.OpenCategory) getActivity();
		}
	}
	
	public static Fragment newFragment(int categoryId){
		BookCategoryFragment categoryFragment = new BookCategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		categoryFragment.setArguments(bundle);
		return categoryFragment;
	}
	
	/**
	 * Returns 0 when there are no arguments or the key is missing, and that 0 is still sent to
	 * getCategorys.
	 */
	private int getCategoryId(){
		if(getArguments()!=null){
			return getArguments().getInt(CATEGORYID, 0);
		}
		return 0;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up by name from the hosting activity, so that activity must provide a
		// "titlebar_service".
		titleBar = (TitleBar)getActivity().getSystemService("titlebar_service");
		resourceService = AbstractResourceService.newInstance_2(getActivity());
		// Loading starts here, before any view exists; createView stays false until
		// onActivityCreated, so updateView ignores a result that arrives earlier and
		// onActivityCreated binds it once the view is ready.
		refresh(); // 加载网络中的数据
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.listview_coursescategory, container, false);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		myAdapter = new CategoryCoursesAdapter(getActivity(), false);
		pullToRefreshListView.setAdapter(myAdapter);
		
		if(needRightMenu){
			// 顶部搜索按钮
			rightMenu = inflater.inflate(R.layout.right_menu_search, null);
			titleBar.addRightMenu(rightMenu);
			rightMenu.findViewById(R.id.coursewares_search).setOnClickListener(this);
		}
		// The list is not returned here; onActivityCreated installs it with setContentView, and
		// from then on the progress and empty states can be switched.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(pullToRefreshListView);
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
		// The loading state is shown only when nothing is loaded yet, so a pull-down with data
		// already shown keeps the list on screen.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<CategoryListResult>() {

			@Override
			public CategoryListResult call() throws Exception {
				int id = getCategoryId();
				return resourceService.getCategorys(id, 2);
			}
		}, new AsyncHelper.UIRunnable<CategoryListResult>() {

			@Override
			public void run(CategoryListResult t) {
				// A null result also replaces earlier data, so hasData turns false and updateView
				// shows the network error state.
				categoryListResult = t;
				updateView();
			}

			@Override
			public void onPreExecute() {
			}
		});
	}
	
	private void updateView(){
		if(createView){
			if(hasData()){
				pullToRefreshListView.onRefreshComplete();
				myAdapter.setCourseList(categoryListResult);
				myAdapter.notifyDataSetChanged();
				setContentEmpty(false);
				setContentShown(true);
			}else{
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}


	/**
	 * Positions count one list header ahead of the data, so tapping the first category gives
	 * position 1, which maps to data.get(0).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//传递子目录标识、课程列表
		openCategory(categoryListResult.data.get(position-1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coursewares_search:
			startActivity(new Intent(getActivity(), BookSearchActivity.class));
			break;
		}
	}

	// open sub category in a container activity
	private void openCategory(CategoryBean categoryBean){
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("title", categoryBean.name);
		Bundle mBundle = new Bundle();
		mBundle.putInt(BookCategoryFragment.CATEGORYID, categoryBean.id);
		intent.putExtra("bundleExtra1", mBundle);
		// isLeaf == 1 opens BookFragment and any other value opens this fragment again; both read
		// the id from bundleExtra1 under CATEGORYID.
		if(categoryBean.isLeaf==1){
			intent.putExtra("className", BookFragment.class.getName());
		}else{
			intent.putExtra("className", BookCategoryFragment.class.getName());
		}
		startActivity(intent);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	/**
	 * Nothing to load on pull-up; the mode set in onCreateView only allows pulling from the start.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this a late load result is stored but not drawn, and onActivityCreated binds it
		// when a new view is created.
		createView = false;
		if(needRightMenu){
			titleBar.removeRightMenu(rightMenu);
		}
	}
	
}
