/*
 * Progress service with a setter, and a view wrapper exposing its View, its own progress setter
 * and a click listener.
 */
package com.valteza.comm.test.activity.i;

import android.view.View;

public interface Progress {
	static final String	PROGRESS_SERVICE	= "progress_service";

	interface ProgressView<T extends View> {
		T getView() ;

		void setProgress(int p) ;

		void setOnClickListener(View.OnClickListener listener) ;

	}

	void setProgress(int p) ;
}
