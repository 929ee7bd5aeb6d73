package com.valteza.comm.test.activity.i.imp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.valteza.comm.test.activity.i.DialogFragmentProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示对话框并记录每个对话框的回调
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DialogFragmentProxyImpl implements DialogFragmentProxy {
	static final String TAG = "dialogfragmentproxy";

	private Activity activity;
	private Map<Object, Callbacks> callbacksMap = new HashMap<Object, Callbacks>();
	private Object current;

	public DialogFragmentProxyImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void showDialog(DialogFragment dialogFragment, Callbacks callbacks) {
		dismissDialog();
		callbacksMap.put(dialogFragment, callbacks);
		current = dialogFragment;
		dialogFragment.show(activity.getFragmentManager(), TAG);
	}

	@Override
	public void showDialog(android.support.v4.app.DialogFragment dialogFragment, Callbacks callbacks) {
		dismissDialog();
		callbacksMap.put(dialogFragment, callbacks);
		current = dialogFragment;
		dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
	}

	@Override
	public void dismissDialog() {
		if (current instanceof DialogFragment) {
			((DialogFragment) current).dismiss();
		} else if (current instanceof android.support.v4.app.DialogFragment) {
			((android.support.v4.app.DialogFragment) current).dismiss();
		}
		callbacksMap.remove(current);
		current = null;
	}

	@Override
	public Callbacks getCallbacks(DialogFragment dialogFragment) {
		return callbacksMap.get(dialogFragment);
	}

	@Override
	public Callbacks getCallbacks(android.support.v4.app.DialogFragment dialogFragment) {
		return callbacksMap.get(dialogFragment);
	}
}
