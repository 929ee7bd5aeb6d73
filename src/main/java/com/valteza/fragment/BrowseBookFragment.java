/*
 * Hosts the book browsing screens: once its view exists it places
 * BookCategoryFragment.newFragment(0) in its child container. Child fragments reach it through the
 * OpenCategory and OpenDetail callbacks. Both callbacks start ContainerActivity with a className,
 * a title and a bundleExtra1 bundle naming the fragment to show there. onKeyDown lets the host
 * route the back key through the child first.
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

public class BrowseBookFragment extends Fragment implements CourseCallBack.OpenDetail,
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
				BookCategoryFragment.newFragment(0));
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
		// When isLeaf is 1 the category's books are listed in BookFragment; any other value opens
		// a nested BookCategoryFragment for the same categoryId.
		if (categoryBean.isLeaf == 1) {
			intent.putExtra("className", BookFragment.class.getName());
		} else {
			intent.putExtra("className", BookCategoryFragment.class.getName());
		}
		startActivity(intent);
	}

	@Override
	public void onpenDetail(int resourceId) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("className", BookDetailFragment.class.getName());
		intent.putExtra("title", getString(R.string.book_detail));
		Bundle mBundle = new Bundle();
		// The id travels under the key coursewareId even for books, which is the same key
		// BookSearchTopFragment uses when it opens BookDetailFragment.
		mBundle.putInt("coursewareId", resourceId);
		intent.putExtra("bundleExtra1", mBundle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//首先传递硬件返回事件给子Fragment, 看子Fragment是否处理了返回键，如果处理了直接返回，否则执行默认操作
			Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
			if (fragment != null && fragment instanceof CallBack) {
				if (((CallBack)fragment).onKeyDown(keyCode, event)) {
					ret = true;
					break;
				}
			}
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				getChildFragmentManager().popBackStack();
				ret = true;
			}
			break;
		}
		// A false result tells the caller the key was not consumed, so the caller's default back
		// handling runs.
		return ret;
	}
}
