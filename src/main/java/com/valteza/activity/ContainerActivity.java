package com.valteza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.worklearn.R;

/**
 * 通用容器：把extra "className"指定的Fragment放进R.id.container，"bundleExtra1"作为它的参数，
 * "title"为标题，"showHomeBtn"显示回到首页的按钮
 */
public class ContainerActivity extends BaseFragmentActivity implements View.OnClickListener {

	private View backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		Intent intent = getIntent();
		backBtn = findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		View home = findViewById(R.id.home);
		home.setOnClickListener(this);
		home.setVisibility(intent.getBooleanExtra("showHomeBtn", false) ? View.VISIBLE : View.GONE);
		String title = intent.getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		String className = intent.getStringExtra("className");
		if (savedInstanceState == null && className != null) {
			Fragment fragment = Fragment.instantiate(this, className, intent.getBundleExtra("bundleExtra1"));
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	public View getBackBtn() {
		return backBtn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.home:
			Intent intent = new Intent();
			intent.setClassName(this, "com.valteza.activity.MainActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
