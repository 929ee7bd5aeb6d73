/*
 * Swaps a fragment into the activity's fragment_container view, for both support-library and
 * framework fragments, and returns the tag it was added under. A shared flag set by
 * addToBackStack() decides whether each replacement is pushed onto the back stack. Each tag
 * combines the container's view id with the fragment's hash code.
 */
package com.valteza.comm.test.activity.i.imp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valteza.comm.R;
import com.valteza.comm.test.activity.i.FragmentContainer;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentContainerImpl implements FragmentContainer {
	private Activity activity;

	public FragmentContainerImpl(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Support-library fragments can only be placed when the activity is a FragmentActivity.
	 */
	@Override
	public String setFragment(Fragment fragment) {
		// Stays "" when the layout has no fragment_container or the activity is not a
		// FragmentActivity, so an empty result means nothing was replaced.
		String tag = "";
		View view = activity.findViewById(R.id.fragment_container);
		if (view != null) {
			if (activity instanceof FragmentActivity) {
				tag = makeFragmentName(view, fragment);
				FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fragment_container, fragment, tag);
				if(addToBackStack){
					ft.addToBackStack(null);
				}
				ft.commit();
			}
		}
		return tag;
	}

	@Override
	public String setFragment(android.app.Fragment fragment) {

		// The framework version needs no activity type check, since every Activity has
		// getFragmentManager(). It returns "" only when the container view is missing.
		String tag = "";
		View view = activity.findViewById(R.id.fragment_container);
		if (view != null) {
			tag = makeFragmentName(view, fragment);
			android.app.FragmentManager fm = activity.getFragmentManager();
			android.app.FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_container, fragment, tag);
			if(addToBackStack){
				ft.addToBackStack(null);
			}
			ft.commit();
		}
		return tag;

	}

	/**
	 * Applies to every later setFragment call until it is changed; false means replacements are
	 * not added to the back stack.
	 */
	private boolean addToBackStack = false;

	@Override
	public void addToBackStack(boolean b) {
		this.addToBackStack = b;

	}

	/**
	 * For view id 2131 and hash code 305419 the tag is "android:fragment_container:2131:305419",
	 * so two fragment instances normally get different tags.
	 */
	private static String makeFragmentName(View view, Fragment fragmentManager) {
		return "android:fragment_container:" + view.getId() + ":" + fragmentManager.hashCode();
	}

	private static String makeFragmentName(View view, android.app.Fragment fragmentManager) {
		return "android:fragment_container:" + view.getId() + ":" + fragmentManager.hashCode();
	}

}
