/*
 * Screen that only inflates activity_download on top of BaseFragmentActivity's setup; the layout
 * supplies all of its content.
 */
package com.valteza.comm.test;

import android.os.Bundle;

import com.valteza.comm.R;
import com.valteza.comm.test.activity.BaseFragmentActivity;

public class DownloadActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
	}
}
