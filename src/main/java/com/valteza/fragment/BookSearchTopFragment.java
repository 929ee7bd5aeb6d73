/*
 * Shows a "top" list of hot resources for one type as rows of up to three clickable titles.
 * getInstance stores the type in the arguments, and onCreate starts an async fetch of up to 9 hot
 * resources. The result is kept in resourceListResult and drawn by updateView once createView is
 * true. initData slices the flat result into groups of three, and getView inflates one row per
 * group into llyt_content. Tapping a title opens a detail screen in ContainerActivity, chosen by
 * the type.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.worklearn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookSearchTopFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener ,View.OnClickListener{
	/**
	 * Argument key under which getInstance stores the type that getType reads back.
	 */
	public static final String TPYE = "type";
	private CourseCallBack.OpenDetail callBack;
	private ResourceService resourceService;
	private ResourceListResult resourceListResult;
	/**
	 * Rows of at most three items built by initData from resourceListResult.data; entry i backs
	 * row i in getView.
	 */
	private List<List<ResourceItemBean>> resourceItemss;
	private int dataSize= 0; 
	private View view;
	private LinearLayout llyt_content;
	/**
	 * True between onActivityCreated and onDestroyView, and it guards every view update, so an
	 * async result that arrives while there is no view is only stored.
	 */
	private boolean createView = false;

	public static BookSearchTopFragment getInstance(int type) {
		BookSearchTopFragment fragment = new BookSearchTopFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(TPYE, type);
		fragment.setArguments(mBundle);
		return fragment;
	}

	/**
	 * Falls back to 1 when no arguments are set; a bundle without the key yields 0 from getInt.
	 */
	private int getType() {
		return getArguments() == null ? 1 : getArguments().getInt(TPYE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A parent fragment implementing OpenDetail takes precedence, and the activity is used
		// only when the parent did not supply one.
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null
				&& parentFragment instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) parentFragment;
		}

		if (callBack == null && getActivity() instanceof CourseCallBack.OpenDetail) {
			callBack = (CourseCallBack.OpenDetail) getActivity();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceItemss = new ArrayList<List<ResourceItemBean>>();
		resourceService = AbstractResourceService
				.newInstance_2(getActivity());
		// Loading starts in onCreate, before the view exists; updateView does nothing until
		// createView is set, and onActivityCreated renders any result that has already arrived.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view is inflated here but attached only in onActivityCreated via setContentView; the
		// superclass builds the outer container that is returned.
		view = inflater.inflate(R.layout.search_fragment_top, container, false);
		view.findViewById(R.id.llyt_us_looking_top).setVisibility(View.VISIBLE);
		view.findViewById(R.id.llyt_search_result).setVisibility(View.VISIBLE);
		llyt_content = (LinearLayout)view.findViewById(R.id.llyt_us_looking_content);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		createView = true;
		if (hasData()) {
			updateView();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Shows the loading state only when a view exists and nothing has been loaded yet, so a
		// refresh over existing data keeps that data visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ResourceListResult>() {

			@Override
			public ResourceListResult call() throws Exception {
				return resourceService
						.getHotResources(getType(),9);
			}

		}, new AsyncHelper.UIRunnable<ResourceListResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ResourceListResult t) {
				resourceListResult = t;
				updateView();
			}

		});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				// More than 9 items caps the rows at 3; otherwise the row count is the ceiling of
				// size/3, e.g. 7 items give 7/3 + 1 = 3 rows and 6 items give 2.
				dataSize = resourceListResult == null ||resourceListResult.data == null ?0: 
					resourceListResult.data.size() > 9?3:(resourceListResult.data.size()%3 == 0 ?resourceListResult.data.size()/3:
						resourceListResult.data.size()/3 +1);
				initData();
				llyt_content.removeAllViews();
				for(int i = 0 ; i < dataSize ; i++){
					getView(i);
				}
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// A null result is shown as a network error state.
				setContentEmpty(true);
				setNetworkError(true);
			}

		}
	}
	class ViewHolder{
		TextView tv_title1,tv_title2,tv_title3;
	}
    /**
     * Builds the row view for one group and appends it to llyt_content; a fresh view is inflated
     * each time, and the holder only keeps its TextViews as the tag.
     */
    private void getView(int position){
    	final List<ResourceItemBean> itemBean = resourceItemss.get(position);
    	ViewHolder holder = new ViewHolder();
    	View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.search_top_item, null);
		holder.tv_title1 = (TextView)convertView.findViewById(R.id.tv_search_top_title1);
		holder.tv_title2 = (TextView)convertView.findViewById(R.id.tv_search_top_title2);
		holder.tv_title3 = (TextView)convertView.findViewById(R.id.tv_search_top_title3);
		convertView.setTag(holder);
		int size = itemBean == null?0:itemBean.size();
		// Cases fall through on purpose: a group of 3 fills title3, then title2, then title1,
		// while a group of 2 starts at title2; titles with no item keep the layout's default
		// visibility.
		switch (size) {
		case 3:
			holder.tv_title3.setText(itemBean.get(2).name);
			holder.tv_title3.setVisibility(View.VISIBLE);
			holder.tv_title3.setOnClickListener(this);
			// The item is stored as the tag so that onClick can read its id.
			holder.tv_title3.setTag(itemBean.get(2));
		case 2:
			holder.tv_title2.setText(itemBean.get(1).name);
			holder.tv_title2.setVisibility(View.VISIBLE);
			holder.tv_title2.setOnClickListener(this);
			holder.tv_title2.setTag(itemBean.get(1));
		case 1:
			holder.tv_title1.setText(itemBean.get(0).name);
			holder.tv_title1.setVisibility(View.VISIBLE);
			holder.tv_title1.setOnClickListener(this);
			holder.tv_title1.setTag(itemBean.get(0));
			break;
		}
    	llyt_content.addView(convertView);
    }
	private void initData() {
		resourceItemss.clear();
		for (int i = 0; i < dataSize; i++) {
			List<ResourceItemBean> resourceItems = new ArrayList<ResourceItemBean>();
			// The index resourceItemss.size()*3 + j walks the flat list because the outer list
			// grows by one row per pass; e.g. row 1 takes items 3, 4 and 5 and stops early at the
			// end of the data.
			for (int j = 0; j < 3
					&& resourceItemss.size() * 3 + j < resourceListResult.data
							.size(); j++) {
				resourceItems.add(resourceListResult.data
						.get(resourceItemss.size() * 3 + j));
			}
			resourceItemss.add(resourceItems);
		}
	}

	private boolean hasData() {
		return this.resourceListResult != null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		callBack.onpenDetail(resourceListResult.data.get(position-1).id);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onClick(View v) {
		ResourceItemBean itemBean = (ResourceItemBean)v.getTag();
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("coursewareId", itemBean.id);
		intent.putExtra("showHomeBtn", true);
		intent.putExtra("bundleExtra1", mBundle);
		switch (v.getId()) {
		case R.id.tv_search_top_title1:
		case R.id.tv_search_top_title2:
		case R.id.tv_search_top_title3:
			// Type 1 opens CoursewareDetailFragment and type 2 opens BookDetailFragment; any other
			// type starts ContainerActivity without className or title extras.
			switch (getType()) {
			case 1:
				intent.putExtra("className",
						CoursewareDetailFragment.class.getName());
				intent.putExtra("title", getString(R.string.courseware_detail));
				break;
			case 2:
				intent.putExtra("className", BookDetailFragment.class.getName());
				intent.putExtra("title", getString(R.string.book_detail));
				break;
			}
			startActivity(intent);
			break;
		}
	}
}
