/*
 * Lets the user share a fixed recommendation text to WeChat, WeChat Moments or QQ through
 * ShareSDK, or open a separate recommend screen for SMS. Platform outcomes arrive through the
 * PlatformActionListener callbacks. Each callback sets or clears isSuccessShare and posts a
 * Message through UIHandler to handleMessage, which toasts errors and cancellations. On the next
 * resume after a reported success, the fragment asks the coin service for a share award. A user
 * who is not logged in is sent to login first, and the award is retried on a successful login
 * result. The award response goes into addCoinResult, and add() then saves the new total and shows
 * a dialog, or shows a toast.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;
import com.valteza.MyApplication;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.api.bean.coin.AddCoinResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.worklearn.R;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareFragment extends Fragment implements View.OnClickListener, PlatformActionListener, Handler.Callback {

	/**
	 * The platform picked by the last onClick; the onComplete and onCancel callbacks send it back
	 * as the message object, and onError and onCancel log its name.
	 */
	private Platform platform;
	
	private AbstractCoinService coinService;
	
	/**
	 * Only onComplete sets this to true; onError, onCancel and onResume clear it, so one
	 * successful share leads to at most one award attempt on the next resume.
	 */
	private boolean isSuccessShare = false;
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Request code for the login screen; onActivityResult retries the award only for this code
	 * together with RESULT_OK.
	 */
	private final int LOGIN_REQUEST_CODE = 10001;
	
	/**
	 * Last award response, or null if the call returned nothing; add() reads it right after it is
	 * stored.
	 */
	private AddCoinResult addCoinResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coinService = AbstractCoinService.newInstance(getActivity());
		// ShareSDK is initialised here so that onClick can later call getPlatform.
		ShareSDK.initSDK(MyApplication.getContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_share, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.llyt_wechat).setOnClickListener(this);
		view.findViewById(R.id.llyt_friend).setOnClickListener(this);
		view.findViewById(R.id.llyt_sms).setOnClickListener(this);
		view.findViewById(R.id.llyt_qq).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		logger.debug("onResume..isSuccessShare="+isSuccessShare);
		// The award is claimed on the first resume after onComplete set the flag, not inside the
		// SDK callback itself.
		if (isSuccessShare) {
			if (coinService.getCurrentUser() != null) {
				AddCoin();
			} else {
				Toast.makeText(getActivity(), R.string.pleaseLogin, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("title", getString(R.string.login));
				intent.putExtra("className", LoginFragment.class.getName());
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
			// Cleared in both branches so later resumes do not claim again; the login branch
			// depends on onActivityResult to retry.
			isSuccessShare = false;
		}
	}

	/**
	 * Calls addIntegralByUser with key "RECOMMENDED-AWARDS" and amount 1 through AsyncHelper:
	 * onPreExecute shows a non-cancelable progress dialog, call makes the request, and run
	 * receives the result.
	 */
	private void AddCoin() {
		AsyncHelper.getInstance().async(new Callable<AddCoinResult>() {
			@Override
			public AddCoinResult call() throws Exception {
				return coinService.addIntegralByUser("RECOMMENDED-AWARDS", 1);
			}
		}, new AsyncHelper.UIRunnable<AddCoinResult>() {
			private ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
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
				// The dialog is dismissed only while the fragment still has an activity, but the
				// result is stored and handled either way.
				if (getActivity() != null)
					progressDialog.dismiss();
				addCoinResult = t;
				add();
			}
		});
	}
	
	/**
	 * There are three outcomes: a null result toasts a network failure, an addIntegral of zero or
	 * less toasts that nothing was added, and a positive count saves totalIntegral and opens the
	 * award dialog. For example, addIntegral 1 with totalIntegral 21 stores 21 and the dialog
	 * reports 1.
	 */
	private void add() {
		if (addCoinResult != null) {
			int counts = addCoinResult.addIntegral;
			if (counts > 0) {
				// The local total becomes the server's new total.
				coinService.saveCoinCounts(addCoinResult.totalIntegral);
				if (getActivity() != null)
					showMyDialog(counts);
			} else {
				// Uses the application context, so this toast does not need the fragment to be
				// attached.
				Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getString(R.string.addCoinZero), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getString(R.string.NetworkIsErroToAddCoinFailure), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds a serializable dialog bean with only a neutral button (positive and negative left
	 * empty) and opens DialogActivity with request code 1001, which onActivityResult ignores.
	 */
	public void showMyDialog(int counts){  
		DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
		dialog.title = getString(R.string.addCoinDialogTitleByShare);
		dialog.content = getString(R.string.addCoinDialogContentByShare) + counts +"个。";
		dialog.neutral = getString(R.string.ensure);
		dialog.positive = "";
		dialog.negative = "";
		Intent intent = new Intent(getActivity(), DialogActivity.class);
		intent.putExtra("showDialogIcon", false);
		Bundle mBundle = new Bundle();  
		mBundle.putSerializable("dialogStringBean", dialog);  
		intent.putExtras(mBundle);  
		startActivityForResult(intent, 1001);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (LOGIN_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
			AddCoin();
		}
	}
	
	/**
	 * SMS opens RecommendFragment inside ContainerActivity and returns without sharing. The three
	 * other buttons pick a platform, register this fragment as its listener and share the text
	 * with share type 1; QQ also gets a title URL.
	 */
	@Override
	public void onClick(View v) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(getString(R.string.recommendContent));
		sp.setShareType(1);
		switch (v.getId()) {
			case R.id.llyt_sms:
				Intent intent =new Intent(getActivity(),ContainerActivity.class);
				intent.putExtra("showHomeBtn", true);
				intent.putExtra("title", getString(R.string.recommend2friend));
				intent.putExtra("className", RecommendFragment.class.getName());
				startActivity(intent);
				return ;
			case R.id.llyt_wechat:
				platform = ShareSDK.getPlatform(Wechat.NAME);
				break;
			case R.id.llyt_friend:
				platform = ShareSDK.getPlatform(WechatMoments.NAME);
				break;
			case R.id.llyt_qq:
				sp.setTitleUrl(getString(R.string.recommendTitleUrl)); // 标题的超链接
				sp.setText(getString(R.string.recommendContent));
				platform = ShareSDK.getPlatform(QQ.NAME);
				break;
			default:
				break;
		}
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		// arg1 codes come from the callbacks: 1 is complete with the platform as obj, 2 is error
		// with the Throwable as obj, and 3 is cancel with the platform as obj.
		switch (msg.arg1) {
			case 1: {
				// 成功
				Platform plat = (Platform) msg.obj;
				text = plat.getName() + getString(R.string.shareSuccess);
			}
				break;
			case 2: {
				// 失败
				if (("WechatClientNotExistException").equals((msg.obj).getClass().getSimpleName())) {
					text = getString(R.string.WeChatVersionTooLow);
					break;
				}
				if (("WechatTimelineNotSupportedException").equals((msg.obj).getClass().getSimpleName())) {
					text = getString(R.string.WeChatVersionTooLow);
					break;
				}
				text = getString(R.string.shareFailure);
			}
				break;
			case 3: {
				// 取消
				Platform plat = (Platform) msg.obj;
				text = plat.getName() + getString(R.string.canceShare);
			}
				break;
		}

		// A success shows no toast here; the award flow started in onResume gives the feedback
		// instead.
		if (msg.arg1 != 1) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onError(Platform target, int action, Throwable t) {
		logger.debug(platform.getName()+"..onError!"+"...Throwable="+t);
		isSuccessShare = false;
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform target, int action, HashMap<String, Object> data) {
		logger.debug(target.getName()+"..-->onComplete!..action="+action+"..arg2"+data);
		isSuccessShare = true;
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform target, int action) {
		logger.debug(platform.getName()+"..onCancel!");
		isSuccessShare = false;
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	
}
