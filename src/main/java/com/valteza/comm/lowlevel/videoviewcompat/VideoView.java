package com.valteza.comm.lowlevel.videoviewcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 视频播放控件：播放/暂停时通知 PlayPauseListener，并带 vvc_media_controller 控制栏。
 */
public class VideoView extends android.widget.VideoView {

	public interface PlayPauseListener {
		void onVideoPause();

		void onVideoPlay();
	}

	private PlayPauseListener playPauseListener;
	private MediaController mediaController;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		playPauseListener = listener;
	}

	/** 控制栏加在视频控件的父布局里，点击视频显示/隐藏 */
	public void setMediaController(MediaController controller) {
		mediaController = controller;
		controller.setMediaPlayer(this);
		if (controller.getParent() == null && getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).addView(controller);
	}

	@Override
	public void start() {
		super.start();
		if (playPauseListener != null)
			playPauseListener.onVideoPlay();
		if (mediaController != null)
			mediaController.show();
	}

	@Override
	public void pause() {
		super.pause();
		if (playPauseListener != null)
			playPauseListener.onVideoPause();
		if (mediaController != null)
			mediaController.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mediaController != null)
			mediaController.toggle();
		return true;
	}
}
