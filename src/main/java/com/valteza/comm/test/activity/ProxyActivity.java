/*
 * Acts as a per-activity service locator and lifecycle companion for the base activities.
 * getSystemService maps string names to helpers: most are created on first request and cached in
 * fields, while bitmap cache, audio capture and object cache come from shared getInstance calls.
 * Unknown names yield null, so callers can fall back to the platform, and every lookup needs the
 * activity's base context. Pause calls doUnbindService on the download, sync-task and file-opener
 * helpers. Destroy shuts down the download, audio, skin and sync-task helpers and clears every
 * cached helper field, and activity results reach the camera helper only once it exists.
 */
package com.valteza.comm.test.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.valteza.comm.test.activity.i.AudioPlay;
import com.valteza.comm.test.activity.i.ContextThreadLocal;
import com.valteza.comm.test.activity.i.DialogFragmentProxy;
import com.valteza.comm.test.activity.i.FragmentContainer;
import com.valteza.comm.test.activity.i.Progress;
import com.valteza.comm.test.activity.i.Skin;
import com.valteza.comm.test.activity.i.imp.AudioCaptureManagerImp;
import com.valteza.comm.test.activity.i.imp.AudioPlayImp;
import com.valteza.comm.test.activity.i.imp.BitmapCacheImp;
import com.valteza.comm.test.activity.i.imp.CameraImp;
import com.valteza.comm.test.activity.i.imp.DialogFragmentProxyImpl;
import com.valteza.comm.test.activity.i.imp.DownloadImp;
import com.valteza.comm.test.activity.i.imp.FileOpenerImp;
import com.valteza.comm.test.activity.i.imp.FragmentContainerImpl;
import com.valteza.comm.test.activity.i.imp.ObjectCacheImp;
import com.valteza.comm.test.activity.i.imp.ProgressImpl;
import com.valteza.comm.test.activity.i.imp.SkinImp;
import com.valteza.comm.test.activity.i.imp.SyncTaskHelperImp;
import com.valteza.comm.test.activity.i.imp.TitleBarImp;

public class ProxyActivity {
	/**
	 * Owning activity; each helper constructed here receives it, and lookups check its base
	 * context.
	 */
	Activity activity;
	
	DownloadImp downloadImp;
	AudioPlay audioPlay;
	CameraImp cameraImp;
	SkinImp skinImp;
	SyncTaskHelperImp syncTaskHelper;
	FileOpenerImp fileOpenerImp;
	TitleBarImp titleBar;
	Progress progress;
	FragmentContainer fragmentContainer;
	DialogFragmentProxy dialogFragmentProxy;
	
	public ProxyActivity(Activity activity){
		this.activity = activity;
	}
	
	public void onAttachedToWindow() {
		// The "titlebar_service" branch returns the cached TitleBarImp, creating it on first use.
		TitleBarImp titleBar = (TitleBarImp)getSystemService("titlebar_service");
		titleBar.init();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// Publishes the activity through ContextThreadLocal; the base activities call this right
		// after super.onCreate.
		ContextThreadLocal.putContext(activity);
	}
	
	public Resources getResources() {
		Skin skin = (Skin)getSystemService("skin_service");
		Resources resources = null;
		// A skin without a context returns null, telling the activity to use its own resources.
		if(skin.getContext()!=null){
			resources = skin.getContext().getResources();
		}
		return resources;
	}
	
	public Object getSystemService(String name) {
		// Mirrors the platform's guard: before the activity is attached there is no base context,
		// so even cached helpers are not returned.
		if (activity.getBaseContext() == null) {
            throw new IllegalStateException(
                    "System services not available to Activities before onCreate()");
        }
		if("download_service".equals(name)){
			if(downloadImp==null)
				downloadImp = new DownloadImp(activity);
			return downloadImp;
		}
		if("bitmapcache_service".equals(name)){
			// Shared instances, not cached or released per activity.
			return BitmapCacheImp.getInstance();
		}
		if("audiocapture_service".equals(name)){
			return AudioCaptureManagerImp.getInstance();
		}
		if("objectcache_service".equals(name)){
			return ObjectCacheImp.getInstance();
		}
		if("audioplay_service".equals(name)){
			if(audioPlay==null)
				audioPlay = new AudioPlayImp(activity);
			return audioPlay;
		}
		if("camera_service".equals(name)){
			if(cameraImp==null)
				cameraImp = new CameraImp(activity);
			return cameraImp;
		}
		if("skin_service".equals(name)){
			if(skinImp==null)
				skinImp = new SkinImp(activity){
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onChanged() {
						if(Build.VERSION.SDK_INT>=11){
							ProxyActivity.this.activity.recreate();
						}
					}
				};
			return skinImp;
		}
		if("synctask_service".equals(name)){
			if(syncTaskHelper==null)
				syncTaskHelper = new SyncTaskHelperImp(activity);
			return syncTaskHelper;
		}
		if("fileopener_service".equals(name)){
			if(fileOpenerImp==null)
				fileOpenerImp = new FileOpenerImp(activity);
			return fileOpenerImp;
		}
		if("titlebar_service".equals(name)){
			if(titleBar==null)
				titleBar = new TitleBarImp(activity);
			return titleBar;
		}
		if("progress_service".equals(name)){
			if(progress==null)
				progress = new ProgressImpl(activity);
			return progress;
		}
		if("fragmentcontainer_service".equals(name)){
			if(fragmentContainer==null)
				fragmentContainer = new FragmentContainerImpl(activity);
			return fragmentContainer;
		}
		if("dialogfragmentproxy_service".equals(name)){
			if(dialogFragmentProxy==null)
				dialogFragmentProxy = new DialogFragmentProxyImpl(activity);
			return dialogFragmentProxy;
		}
		// Null signals an unknown name; BaseActivity and BaseFragmentActivity then ask the
		// platform.
		return null;
	}
	
	public void onStart() {
		
	}

	public void onResume() {
		
	}

	public void onPause() {
		// Only unbinds; the helpers stay cached for use after the activity resumes.
		if(downloadImp!=null)
			downloadImp.doUnbindService();
		if(syncTaskHelper!=null)
			syncTaskHelper.doUnbindService();
		if(fileOpenerImp!=null)
			fileOpenerImp.doUnbindService();
	}

	public void onStop() {
		
	}
	
	public void onDestroy() {
		if(downloadImp!=null){
			downloadImp.onDestroy();
		}
		// Nulling the fields means any lookup after destroy builds fresh helpers.
		downloadImp = null;
		if(audioPlay!=null)
			audioPlay.stop(null);
		audioPlay = null;
		cameraImp = null;
		if(skinImp!=null)
			skinImp.onDestroy();
		if(syncTaskHelper!=null)
			syncTaskHelper.onDestroy();
		syncTaskHelper = null;
		skinImp = null;
		fileOpenerImp = null;
		titleBar = null;
		progress = null;
		fragmentContainer = null;
		dialogFragmentProxy = null;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a camera helper already requested through "camera_service" receives results.
		if(cameraImp!=null)
			cameraImp.onActivityResult(requestCode, resultCode, data);
	}
	
}
