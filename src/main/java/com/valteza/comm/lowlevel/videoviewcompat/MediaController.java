package com.valteza.comm.lowlevel.videoviewcompat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valteza.comm.R;

/**
 * VideoView 的控制栏（布局 vvc_media_controller）：返回、标题、快退/播放暂停/快进、进度条和时间；3 秒无操作自动隐藏。
 */
public class MediaController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final int TIMEOUT = 3000, STEP_REW = 5000, STEP_FFWD = 15000;
	private VideoView player;
	private final TextView title, timeCurrent, time;
	private final SeekBar progress;
	private final ImageButton pauseButton;

	private final Runnable hideRunnable = new Runnable() {
		public void run() {
			setVisibility(GONE);
		}
	};
	private final Runnable updateRunnable = new Runnable() {
		public void run() {
			updateProgress();
			if (getVisibility() == VISIBLE)
				postDelayed(this, 1000);
		}
	};

	public MediaController(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.vvc_media_controller, this, true);
		title = (TextView) findViewById(R.id.tv_title);
		timeCurrent = (TextView) findViewById(R.id.time_current);
		time = (TextView) findViewById(R.id.time);
		progress = (SeekBar) findViewById(R.id.mediacontroller_progress);
		progress.setMax(1000);
		progress.setOnSeekBarChangeListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		for (int id : new int[] { R.id.iv_back, R.id.tv_back, R.id.rew, R.id.pause, R.id.ffwd })
			findViewById(id).setOnClickListener(this);
		setVisibility(GONE);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	void setMediaPlayer(VideoView videoView) {
		player = videoView;
	}

	public void show() {
		setVisibility(VISIBLE);
		updateProgress();
		removeCallbacks(updateRunnable);
		post(updateRunnable);
		removeCallbacks(hideRunnable);
		postDelayed(hideRunnable, TIMEOUT);
	}

	void toggle() {
		if (getVisibility() == VISIBLE)
			setVisibility(GONE);
		else
			show();
	}

	private void updateProgress() {
		if (player == null)
			return;
		int position = player.getCurrentPosition(), duration = player.getDuration();
		if (duration > 0)
			progress.setProgress((int) (1000L * position / duration));
		timeCurrent.setText(format(position));
		time.setText(format(duration));
		pauseButton.setImageResource(player.isPlaying() ? R.drawable.vvc_ic_media_pause : R.drawable.vvc_ic_media_play);
	}

	private static String format(int ms) {
		int s = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back || id == R.id.tv_back) {
			if (getContext() instanceof Activity)
				((Activity) getContext()).onBackPressed();
			return;
		}
		if (player == null)
			return;
		if (id == R.id.pause) {
			if (player.isPlaying())
				player.pause();
			else
				player.start();
		} else if (id == R.id.rew || id == R.id.ffwd) {
			player.seekTo(Math.max(0, player.getCurrentPosition() + (id == R.id.rew ? -STEP_REW : STEP_FFWD)));
		}
		show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		if (fromUser && player != null && player.getDuration() > 0)
			player.seekTo((int) ((long) player.getDuration() * value / 1000));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		removeCallbacks(hideRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		show();
	}
}
