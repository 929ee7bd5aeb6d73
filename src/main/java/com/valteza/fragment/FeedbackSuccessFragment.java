package com.valteza.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valteza.worklearn.R;

/**
 * 反馈提交成功；返回后提交反馈界面切换到“我的反馈”
 */
public class FeedbackSuccessFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback_success, container, false);
		view.findViewById(R.id.btn_see_feedback).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}
}
