/*
 * Launches an external reader activity with the incoming intent's data and bundle, and times how
 * long the user stays there with a Chronometer. When the reader returns, the elapsed whole minutes
 * are sent to the coin service as an "E-BOOKS-READ" record if a user is logged in. The returned
 * result is then shown through a DialogActivity. The screen sets no layout of its own. It finishes
 * when no user is logged in, when the coin call returns null, or when the dialog answers with
 * certain button codes.
 */
package com.valteza.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.Toast;

import com.valteza.api.bean.coin.AddCoinResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ReadBookActivity extends BaseFragmentActivity {
	private Chronometer chronometer;
	private AbstractCoinService coinService;
	private AddCoinResult addCoinResult;
	/**
	 * Request code of the reader launch; its result triggers finishRead.
	 */
	private final int READ_BOOK_CODE = 10011;
	private int convertTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coinService = AbstractCoinService.newInstance_2(this);
		// The Chronometer is not added to any layout. Only its base is used, as the start point
		// for measuring elapsed time.
		chronometer = new Chronometer(this);
		Intent in = getIntent();
		final Intent intent = new Intent();
		// setClassName with a Context resolves the class inside this app's own package.
		intent.setClassName(this, "org.geometerplus.android.fbreader.FBReader");
		final Bundle bundle = in.getBundleExtra("Bundle");
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setData(in.getData());
		startActivityForResult(intent, READ_BOOK_CODE);
		// Timing starts right after the launch call, so the measured span includes the reader's
		// start-up.
		startRead();
	}

	// 计时开始(开始阅读小说计时)
	private void startRead() {
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}

	// 计时结束
	private void finishRead() {
		if (chronometer != null) {
			// 停止计时
			chronometer.stop();

			// 时间单位：分钟
			convertTime = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / (1000 * 60));
			if (coinService.getCurrentUser() != null) {
				AddCoin();
				return;
			}
		}
		// Without a logged-in user this screen closes on the return from the reader.
		finish();
	}

	/**
	 * 获取添加的金币
	 * */
	private void AddCoin() {
		AsyncHelper.getInstance().async(new Callable<AddCoinResult>() {

			@Override
			public AddCoinResult call() throws Exception {
				return coinService.addIntegralByUser("E-BOOKS-READ", convertTime);
			}
		}, new AsyncHelper.UIRunnable<AddCoinResult>() {
			// Non-cancellable, so it stays up until run() dismisses it.
			ProgressDialog progressDialog = new ProgressDialog(ReadBookActivity.this) {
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
				// Stored in the field that add() reads.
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
			// A zero or negative count still shows the dialog, but with the not-enough-time
			// message instead of a coin count.
			if (counts > 0) {
				// The stored total becomes the server's new total only when the count is positive.
				coinService.saveCoinCounts(addCoinResult.totalIntegral);
				dialogContent = "本次阅读小说" + convertTime + "分钟，" + getString(R.string.addCoinDialogContentByShare)
						+ counts + "个。";
			} else {
				dialogContent = "本次阅读小说" + convertTime + "分钟，阅读时间不够，" + getString(R.string.addCoinZero);
			}
			// 显示添加提示
			showMyDialog(dialogContent);
		} else {
			// A null result shows the network toast and finishes without any dialog.
			Toast.makeText(this, getString(R.string.NetworkIsErroToAddCoinFailure), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	// 展示添加金币提示框
	public void showMyDialog(String dialogContent) {
		// Only the neutral label is filled in; the positive and negative labels are empty strings.
		DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
		dialog.title = getString(R.string.addCoinDialogTitleByShare);
		dialog.content = dialogContent;
		dialog.neutral = getString(R.string.ensure);
		dialog.positive = "";
		dialog.negative = "";
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("showDialogIcon", false);
		intent.putExtra("isFinishOnTouchOutside", false);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("dialogStringBean", dialog);
		intent.putExtras(mBundle);
		// Request code 1001 ties the dialog's answer to the second check in onActivityResult.
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (READ_BOOK_CODE == requestCode) {
			finishRead();
		}
		if (1001 == requestCode) {
			// Only result code 2001 is read. Only returnButton values 0x01, 0x03 and 0x04 finish;
			// any other value, including the -1 default, leaves the screen open.
			if (2001 == resultCode) {
				int returnButton = data.getIntExtra("returnButton", -1);
				switch (returnButton) {
				case 0x01:
				case 0x03:
				case 0x04:
					finish();
					break;
				}
			}
		}
	}
}
