/*
 * FragmentActivity base with the same delegation as the plain activity base. Named service and
 * resource lookups go to a per-activity ProxyActivity first and fall back to the platform on null,
 * and lifecycle events and activity results are forwarded to it. On API 14 and above, content sits
 * in a FrameLayout that fits system windows. The proxy is called after super while starting up and
 * before super while shutting down, so its helpers are released before the framework tears the
 * activity down.
 */
package com.valteza.comm.test.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valteza.comm.test.activity.i.TitleBar;

public class BaseFragmentActivity extends FragmentActivity {
	ProxyActivity proxyActivity=new ProxyActivity(this);
	FrameLayout frameLayout;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with ContextThreadLocal once super has run.
		proxyActivity.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=14){
			frameLayout = new FrameLayout(this);
			frameLayout.setFitsSystemWindows(true);
			// Bypasses the overrides below, which would otherwise add the frame into itself.
			super.setContentView(frameLayout);
		}
    }
	
	@Override
	public void setContentView(int layoutResID) {
		if(frameLayout!=null){
			frameLayout.removeAllViews();
			// With attachToRoot true, the inflated layout gets the frame's layout params and is
			// added to it directly.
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
		// Resolves through this class's getSystemService, so the proxy's TitleBarImp is used.
		TitleBar titleBar = (TitleBar)getSystemService("titlebar_service");
		titleBar.setTitle(title);
	}
	
	@Override
	public Resources getResources() {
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
