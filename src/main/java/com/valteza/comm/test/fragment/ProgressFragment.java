package com.valteza.comm.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valteza.comm.R;

/**
 * 带加载、内容、空和网络错误状态的Fragment；子类把内容放进setContentView，点击网络错误视图会调用refresh()
 */
public class ProgressFragment extends Fragment {

	private View progressView, contentContainer, networkErrorView, contentView;
	private boolean contentShown, contentEmpty, networkError;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_progress, container, false);
		progressView = root.findViewById(R.id.progress_container);
		contentContainer = root.findViewById(R.id.content_container);
		networkErrorView = root.findViewById(R.id.networkError_container);
		networkErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		updateState();
		return root;
	}

	public void setContentView(View view) {
		ViewGroup group = (ViewGroup) contentContainer;
		group.removeAllViews();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		group.addView(view);
		contentView = view;
		updateState();
	}

	public void setContentShown(boolean shown) {
		contentShown = shown;
		networkError = false;
		updateState();
	}

	public void setContentEmpty(boolean empty) {
		contentEmpty = empty;
		updateState();
	}

	public void setNetworkError(boolean error) {
		networkError = error;
		updateState();
	}

	/** 重新加载；视图未创建时也可调用 */
	public void refresh() {
		if (networkError) {
			setNetworkError(false);
		}
	}

	private void updateState() {
		if (progressView == null) {
			return;
		}
		progressView.setVisibility(!networkError && !contentShown ? View.VISIBLE : View.GONE);
		contentContainer.setVisibility(!networkError && contentShown ? View.VISIBLE : View.GONE);
		networkErrorView.setVisibility(networkError ? View.VISIBLE : View.GONE);
		if (contentView != null) {
			contentView.setVisibility(contentEmpty ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		progressView = contentContainer = networkErrorView = contentView = null;
		super.onDestroyView();
	}
}
