/*
 * Finds the first ProgressView in the activity's view tree and forwards progress values to it,
 * searching again on each call while none has been found.
 */
package com.valteza.comm.test.activity.i.imp;

import android.app.Activity;
import android.view.View;

import com.valteza.comm.test.activity.i.Progress;
import com.valteza.comm.util.ViewUtils;

import java.util.List;

public class ProgressImpl implements Progress {

	public ProgressImpl(Activity activity) {
		super();
		this.activity = activity;
		init();
	}

	private void init() {
		List<View> allchildren = ViewUtils.getAllChildViews(activity, new ViewUtils.Filter() {

			@Override
			public boolean accept(View view) {
				return (view instanceof ProgressView);
			}
		});

		// When several ProgressViews exist, only the first one returned by the search is used.
		if (allchildren.size() > 0) {
			progressView = (ProgressView<?>) allchildren.get(0);
		}
	}

	ProgressView<?> progressView;
	Activity activity;

	@Override
	public void setProgress(int progress) {
		// Searching again here picks up views added after the constructor ran. With no
		// ProgressView, the value is dropped.
		if(progressView == null){
			init();
		}
		if (progressView != null) {
			progressView.setProgress(progress);
		}

	}

}
