package com.valteza.comm.test;

import android.os.Bundle;

import com.valteza.comm.R;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.test.fragment.VideoFragment;

/** 播放传入的视频地址，如任务列表"open"经WebServerService给出的解密地址 */
public class VideoActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		((VideoFragment) getSupportFragmentManager().findFragmentById(R.id.videoFragment)).play(getIntent().getDataString());
	}
}
