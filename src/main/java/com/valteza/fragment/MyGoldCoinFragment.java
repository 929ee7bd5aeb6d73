/*
 * Shows the current user's totalIntegral value from AbstractUserService and opens two related
 * screens through ContainerActivity. The layout is inflated in onCreateView but installed as
 * content in onActivityCreated. That method also registers a login observer, so the value is read
 * again whenever login state changes, until onDestroyView unregisters it.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

public class MyGoldCoinFragment extends ProgressFragment implements View.OnClickListener {

	private View contentView;

	private AbstractUserService userService;
	
	private UserBean userBean;
	
	private TextView tv_coin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userService = AbstractUserService.newInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because it becomes the content only later, in onActivityCreated(); the
		// view returned here is the superclass's.
		contentView = inflater.inflate(R.layout.fragment_my_goldcoin, container, false);
		tv_coin = (TextView) contentView.findViewById(R.id.tv_my_gold_coin);
		
		contentView.findViewById(R.id.btn_exchanged_history).setOnClickListener(this);
		contentView.findViewById(R.id.btn_exchanged_store).setOnClickListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userService.registerLoginObserver(dataSetObserver);
		
		// Relies on onCreateView() having already inflated contentView.
		setContentView(contentView);
		
		updateView();
	}

	/**
	 * Reads the user synchronously on each call, so the content is shown at once with no loading
	 * state. With no current user, the count shows 0.
	 */
	private void updateView() {
		setContentEmpty(false);
		setContentShown(true);
		
		userBean = userService.getCurrentUser();
		if(userBean != null) {
			tv_coin.setText(String.valueOf(userBean.totalIntegral));
		}else {
			tv_coin.setText(String.valueOf(0));
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		userService.unregisterLoginObserver(dataSetObserver);
	}

	/**
	 * Runs on each login change; reading the user again updates the count after a login or logout.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			updateView();
		}
	};

	@Override
	public void onClick(View v) {
		// Each button puts the screen title and the fragment class name into the intent as extras;
		// only the history button also sets showHomeBtn.
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		switch (v.getId()) {
		case R.id.btn_exchanged_history: {
			intent.putExtra("title", getString(R.string.exchanged_history));
			intent.putExtra("showHomeBtn", true);
			intent.putExtra("className", OrderHistoryFragment.class.getName());
		}
			break;
		case R.id.btn_exchanged_store:
			intent.putExtra("title", getString(R.string.exchanged_store));
			intent.putExtra("className", ExchageStroreFragment.class.getName());
			break;
		}
		startActivity(intent);
	}

}
