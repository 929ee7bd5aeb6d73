/*
 * Plays a course video full-screen from the intent's URI or path, and adds up play time only
 * between the VideoView's play and pause callbacks. On completion or back, the seconds not yet
 * recorded are saved and committed as a "COURSEWARE_WATCH" operation for the course id. Under the
 * class-hours duration from the worklearn service, the whole minutes go to the coin service as
 * "E-LEARNING", and the result is shown in a DialogActivity that can replay, resume or close. At
 * or above that duration, the counters reset and an in-place dialog shows the class-hours hint.
 * totalTime, reportedSeconds and convertTime carry across these steps until coins are granted or
 * the duration is reached.
 */
package com.valteza.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.api.bean.coin.AddCoinResult;
import com.valteza.comm.lowlevel.videoviewcompat.MediaController;
import com.valteza.comm.lowlevel.videoviewcompat.VideoView;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.worklearn.R;
import com.valteza.worklearnbusi.impl.AbstractWorklearnService;

import java.util.concurrent.Callable;

public class VideoPlayActivity extends BaseFragmentActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		VideoView.PlayPauseListener {

	VideoView videoView;

	MediaController mediaController;

	public static final String PATH = "path";

	public static final String TITLE = "title";

	public static final String COURSEID = "courseId";

	Dialog dialog;

	private AbstractWorklearnService worklearnService;

	/**
	 * -1 means no saved position. onPause stores one, and startPlay seeks to it once and then
	 * clears it.
	 */
	private int currentPosition = -1;

	private Chronometer chronometer;

	private int courseId;

	/**
	 * Milliseconds of playing, added one segment at a time in onVideoPause.
	 */
	private int totalTime;

	private boolean autoPlay = true;

	private boolean isPlaying = false;

	private AbstractCoinService coinService;

	private AddCoinResult addCoinResult;

	private int convertTime;

	/**
	 * Seconds already saved through saveUserOperate, so a later save sends only the difference.
	 */
	private int reportedSeconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplay);
		worklearnService = AbstractWorklearnService.newInstance_2(this);
		coinService = AbstractCoinService.newInstance_2(this);
		chronometer = new Chronometer(this);
		// Defaults to 0 when the extra is missing.
		courseId = getIntent().getIntExtra(COURSEID, 0);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnPreparedListener(this);
		videoView.setPlayPauseListener(this);
		videoView.setOnCompletionListener(this);

		mediaController = new MediaController(this);

		videoView.setMediaController(mediaController);

		Uri uri = getIntent().getData();

		String path = getIntent().getStringExtra(PATH);

		try {
			// A URI takes precedence over the path extra. The exceptions below are only printed,
			// and the screen carries on.
			if (uri != null)
				videoView.setVideoURI(uri);
			else
				videoView.setVideoPath(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		String title = getIntent().getStringExtra(TITLE);

		if (!TextUtils.isEmpty(title))
			mediaController.setTitle(title);

		// The loading dialog stays up until onPrepared hides it.
		showProgressDialog();
	}

	@Override
	protected void onPause() {
		videoView.pause();
		// The position is read after pausing and kept for startPlay to seek back to.
		currentPosition = videoView.getCurrentPosition();
		super.onPause();
	}

	@Override
	public void onVideoPause() {
		if (isPlaying) {
			// Adds the time since the segment's base, but only while a segment is running. For
			// example, a base of 10,000 ms and a pause at 70,000 ms add 60,000.
			totalTime += (SystemClock.elapsedRealtime() - chronometer.getBase());
		}
		autoPlay = true;
		isPlaying = false;
	}

	@Override
	public void onVideoPlay() {
		startPlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		hideProgressDialog();
		videoView.start();

	}

	public void startPlay() {
		isPlaying = true;
		autoPlay = true;
		// Only a positive saved position is sought to. Resetting to -1 stops a later play from
		// seeking again.
		if (currentPosition > 0) {
			videoView.seekTo(currentPosition);
		}
		currentPosition = -1;
		if (autoPlay)
			chronometer.setBase(SystemClock.elapsedRealtime() - 0);
		chronometer.start();
	}

	public void onCompletion(MediaPlayer arg0) {
		autoPlay = false;
		finishPlay();
	}

	@Override
	public void onBackPressed() {
		finishPlay();
	}

	private void finishPlay() {
		if (chronometer != null) {
			chronometer.stop();
			videoView.pause();
			// convertTime2 is in seconds and convertTime in whole minutes. For example, 125,000 ms
			// gives 125 s and 2 min.
			int convertTime2 = totalTime / 1000;
			convertTime = totalTime / (60 * 1000);
			// Only whole seconds not yet recorded are recorded, except that a watch reaching the
			// class-hours duration is recorded whole, as the server counts class hours per record.
			if (convertTime2 > reportedSeconds) {
				coinService.saveUserOperate("COURSEWARE_WATCH",
						String.valueOf(courseId), convertTime2 < worklearnService.getClassHoursLearnDuration() ? convertTime2 - reportedSeconds : convertTime2);
				coinService.commitUserOperate();
				reportedSeconds = convertTime2;
			}
			// Below the class-hours duration the watch earns coins; at or above it totalTime is
			// cleared and the class-hours hint is shown.
			if (convertTime2 < worklearnService.getClassHoursLearnDuration()) {
				AddCoin();
			} else {
				totalTime = 0;
				reportedSeconds = 0;
				hint2LookMyClassHours();
			}
		} else {
			finish();
		}
	}

	/**
	 * A non-cancellable dialog. The top cancel view resumes the video and closes the dialog; the
	 * neutral button closes the dialog and finishes the screen.
	 */
	private void hint2LookMyClassHours() {
		new Dialog(this, R.style.MyTransparent) {

			@Override
			public void show() {
				setCancelable(false);
				setContentView(R.layout.activity_dialog);
				findViewById(R.id.dialog_top_cance).setOnClickListener(
						onClickListener);
				findViewById(R.id.dialog_top_cance).setVisibility(View.VISIBLE);
				findViewById(R.id.dialog_icon).setVisibility(View.GONE);
				((TextView) findViewById(R.id.dialog_content))
						.setText(R.string.lookMyClassHours);
				Button button = (Button) findViewById(R.id.dialog_button_positive);
				button.setVisibility(View.GONE);
				Button button1 = (Button) findViewById(R.id.dialog_button_negative);
				button1.setVisibility(View.GONE);
				Button button2 = (Button) findViewById(R.id.dialog_button_neutral);
				button2.setVisibility(View.VISIBLE);
				button2.setText(R.string.ensure);
				button2.setOnClickListener(onClickListener);

				super.show();
			}

			// Initialized during construction, before show() runs, so it is set by the time show()
			// attaches it.
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_top_cance:
						videoView.start();
						dismiss();
						break;
					case R.id.dialog_button_neutral:
						dismiss();
						finish();
					}

				}
			};
		}.show();
	}

	/**
	 * 获取添加的金币
	 * */
	private void AddCoin() {
		AsyncHelper.getInstance().async(new Callable<AddCoinResult>() {

			@Override
			public AddCoinResult call() throws Exception {
				// Sends whole minutes, as computed in finishPlay.
				return coinService.addIntegralByUser("E-LEARNING", convertTime);
			}
		}, new AsyncHelper.UIRunnable<AddCoinResult>() {
			ProgressDialog progressDialog = new ProgressDialog(
					VideoPlayActivity.this) {
				@Override
				public void show() {
					setCancelable(false);
					setMessage(getString(R.string.get_gold_coin_ing));
					super.show();
				}
			};

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(AddCoinResult t) {
				progressDialog.dismiss();
				addCoinResult = t;
				add();
			}
		});
	}

	/**
	 * 增加金币
	 * */
	private void add() {
		if (addCoinResult != null) {
			String dialogContent;
			int counts = addCoinResult.addIntegral;
			if (counts > 0) {
				// The counters reset only when coins are granted. Otherwise the same time stays
				// and counts toward the next finish.
				totalTime = 0;
				reportedSeconds = 0;
				coinService.saveCoinCounts(addCoinResult.totalIntegral);
				dialogContent = "本次观看视频" + convertTime + "分钟，"
						+ getString(R.string.addCoinDialogContentByShare)
						+ counts + "个。";
			} else {
				dialogContent = "本次观看视频" + convertTime + "分钟，观看时间不够，"
						+ getString(R.string.addCoinZero);
			}
			// 显示添加提示
			showMyDialog(dialogContent);
		} else {
			Toast.makeText(this,
					getString(R.string.NetworkIsErroToAddCoinFailure),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	// 展示添加金币提示框
	public void showMyDialog(String dialogContent) {
		DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
		dialog.title = getString(R.string.addCoinDialogTitleByShare);
		dialog.content = dialogContent;
		// Only the positive (exit) and negative (watch again) labels are filled in.
		dialog.neutral = "";
		dialog.positive = getString(R.string.exit);
		dialog.negative = "重新观看";
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("showDialogIcon", false);
		intent.putExtra("isFinishOnTouchOutside", false);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("dialogStringBean", dialog);
		intent.putExtras(mBundle);
		startActivityForResult(intent, 1001);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1001 == requestCode) {
			if (2001 == resultCode) {
				int returnButton = data.getIntExtra("returnButton", -1);
				// 0x03 resumes from the current position, and 0x00 and 0x04 finish. Any other
				// value, including the -1 default, does nothing.
				switch (returnButton) {
				// "Watch again": seek to the start here; position 0 is not greater than 0, so
				// startPlay skips its own seek.
				case 0x02:
					currentPosition = 0;
					videoView.seekTo(0);
					videoView.start();
					break;
				case 0x03:
					videoView.start();
					break;
				case 0x00:
				case 0x04:
					finish();
					break;
				}
			}
		}
	}

	void showProgressDialog() {
		// Kept in the field so hideProgressDialog can dismiss it. Nulling it there makes a second
		// hide call do nothing.
		dialog = ProgressDialog.show(this, "提示", "缓存中...", false, false);
	}

	void hideProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
