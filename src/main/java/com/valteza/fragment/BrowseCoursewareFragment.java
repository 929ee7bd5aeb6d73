/*
 * Hosts the courseware browsing screens and places CourseCategoryFragment.newFragment(0) in its
 * child container once its view exists. Children call openCategory, which launches
 * ContainerActivity with either a CoursewareFragment list or a deeper category level. onKeyDown
 * handles the back key by popping the child back stack.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.resource.CategoryBean;
import com.valteza.callback.CourseCallBack;
import com.valteza.comm.test.activity.CallBack;
import com.valteza.worklearn.R;

public class BrowseCoursewareFragment extends Fragment implements CourseCallBack.OpenDetail,
		CourseCallBack.OpenCategory, CallBack {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.container, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container,
				CourseCategoryFragment.newFragment(0));
		transaction.commit();
	}

	@Override
	public void openCategory(CategoryBean categoryBean) {
		int resId = categoryBean.id;
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("title", categoryBean.name);
		Bundle mBundle = new Bundle();
		mBundle.putInt("categoryId", resId);
		intent.putExtra("bundleExtra1", mBundle);
		// An isLeaf of 1 opens CoursewareFragment for the category; any other value opens another
		// CourseCategoryFragment level with the same categoryId.
		if (categoryBean.isLeaf == 1) {
			intent.putExtra("className", CoursewareFragment.class.getName());
		} else {
			intent.putExtra("className", CourseCategoryFragment.class.getName());
		}
		startActivity(intent);
	}

	@Override
	public void onpenDetail(int resourceId) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Unlike BrowseBookFragment, the back key is not offered to the child first; only a
			// non-empty child back stack consumes it, and otherwise false lets the caller handle
			// it.
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				getChildFragmentManager().popBackStack();
				ret = true;
			}
			break;
		}
		return ret;
	}
}
