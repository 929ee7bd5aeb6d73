/*
 * Activity base that hands services, resources and lifecycle events to a per-activity
 * ProxyActivity. getSystemService and getResources ask the proxy first and fall back to the
 * platform when it returns null, so named lookups such as "titlebar_service" reach its helpers. On
 * API 14 and above, content is hosted in a FrameLayout that fits system windows, and each
 * setContentView variant swaps the frame's children instead of the window's content. The proxy
 * runs after super on create, start and resume, and before super on pause, stop and destroy.
 */
package com.valteza.comm.test.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valteza.comm.test.activity.i.TitleBar;

public class BaseActivity extends Activity {
	/**
	 * One proxy per activity; it holds the helpers it creates until onDestroy.
	 */
	ProxyActivity proxyActivity=new ProxyActivity(this);
	FrameLayout frameLayout;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		proxyActivity.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=14){
			frameLayout = new FrameLayout(this);
			frameLayout.setFitsSystemWindows(true);
			// Calling super.setContentView directly matters: the overrides below would add the
			// frame to itself, since frameLayout is already set.
			super.setContentView(frameLayout);
		}
    }
	
	@Override
	public void setContentView(int layoutResID) {
		if(frameLayout!=null){
			// Clearing first makes each call replace earlier content, like the default
			// setContentView.
			frameLayout.removeAllViews();
			getLayoutInflater().inflate(layoutResID, frameLayout, true);
		}else{
			super.setContentView(layoutResID);
		}
	}
	
	@Override
	public void setContentView(View view) {
		if(frameLayout!=null){
			frameLayout.removeAllViews();
			frameLayout.addView(view);
		}else{
			super.setContentView(view);
		}
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if(frameLayout!=null){
			frameLayout.removeAllViews();
			frameLayout.addView(view, params);
		}else{
			super.setContentView(view, params);
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		proxyActivity.onAttachedToWindow();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TitleBar titleBar = (TitleBar)getSystemService("titlebar_service");
		titleBar.setTitle(title);
	}
	
	@Override
	public Resources getResources() {
		// A skin context's resources win; null means there is no skin context, so the platform's
		// resources are used.
		Resources resources = proxyActivity.getResources();
		if(resources==null)
			resources = super.getResources();
		return resources;
	}
	
	@Override
	public Object getSystemService(String name) {
		Object obj = proxyActivity.getSystemService(name);
		if(obj==null){
			obj = super.getSystemService(name);
		}
		return obj;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		proxyActivity.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		proxyActivity.onResume();
	}

	@Override
	protected void onPause() {
		proxyActivity.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		proxyActivity.onStop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		proxyActivity.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		proxyActivity.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
