/*
 * Dialog fragment that inflates a layout chosen by the caller, fills listed text views, and
 * forwards clicks on listed views. Clicks go to the callbacks that a DialogFragmentProxy from the
 * host activity keeps for this fragment instance. All setup travels in the arguments bundle
 * written by newInstance, so it is available again when the system recreates the fragment.
 */
package com.valteza.comm.test.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.comm.test.activity.i.DialogFragmentProxy;

public class SimpleDialogFragment extends DialogFragment implements
		View.OnClickListener {

	static final String LAYOUTRESID = "layoutResID";
	static final String TO = "to";
	static final String FROM = "from";
	static final String ONCLICK = "onClick";

	/**
	 * from and to are parallel arrays: from[i] is shown in the view with id to[i]. onClick holds
	 * the ids of views to wire to onClick.
	 */
	public static SimpleDialogFragment newInstance(int layoutResID,
			String[] from, int[] to, int[] onClick) {
		SimpleDialogFragment f = new SimpleDialogFragment();

		Bundle args = new Bundle();
		args.putInt(LAYOUTRESID, layoutResID);
		args.putIntArray(TO, to);
		args.putStringArray(FROM, from);
		args.putIntArray(ONCLICK, onClick);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutResID = getArguments().getInt(LAYOUTRESID);
		return inflater.inflate(layoutResID, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int[] to = getArguments().getIntArray(TO);
		String[] from = getArguments().getStringArray(FROM);
		int[] onClick = getArguments().getIntArray(ONCLICK);

		// Each id in to must name a TextView in the layout, and from needs at least to.length
		// entries. Each view is made visible in case the layout hides it.
		for (int i = to.length - 1; i >= 0; i--) {
			TextView textView = (TextView) view.findViewById(to[i]);
			textView.setVisibility(View.VISIBLE);
			textView.setText(from[i]);
		}
		// 绑定简单的事件,指向onClick方法
		for (int i = onClick.length - 1; i >= 0; i--) {
			view.findViewById(onClick[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {

		// The proxy is looked up on every click. When no callbacks are registered for this
		// fragment, the click is ignored and the dialog stays open.
		DialogFragmentProxy dialogFragmentProxy = (DialogFragmentProxy) getActivity().getSystemService(
				"dialogfragmentproxy_service");
		
		DialogFragmentProxy.Callbacks callbacks = dialogFragmentProxy.getCallbacks(this);
		if (callbacks != null) {
			callbacks.onClick(v);
		}

	}
}
