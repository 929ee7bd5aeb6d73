/*
 * Switches the app skin through SkinManager and reports the change by notifying a content URI that
 * every SkinImp instance observes. The observer calls onChanged(), which this abstract class does
 * not implement.
 */
package com.valteza.comm.test.activity.i.imp;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.valteza.comm.skin.SkinManager;
import com.valteza.comm.test.activity.i.Skin;

import java.util.List;

public abstract class SkinImp implements Skin {

	public static final Uri URI = Uri.parse("content://valteza_skin/");
	ContentObserver contentObserver;

	Context context;

	public SkinImp(Context context) {
		super();
		this.context = context;
		contentObserver = new ContentObserver(new Handler() {
		}) {

			@Override
			public void onChange(boolean selfChange) {
				onChanged();
			}
		};
		// false means only notifications for exactly this URI reach the observer.
		context.getContentResolver().registerContentObserver(URI, false, contentObserver);
	}

	@Override
	public Context getContext() {
		return SkinManager.Instance().getSkinContext();
	}

	@Override
	public List<SkinManager.SkinInfo> getSkins() {
		return SkinManager.Instance().getSkins();
	}

	@Override
	public void setSkin(SkinManager.SkinInfo skinInfo) {
		// Notifies only when SkinManager reports that the skin was set, and then every instance,
		// this one included, gets onChanged().
		if (SkinManager.Instance().setSkin(skinInfo)) {
			context.getContentResolver().notifyChange(URI, null);
		}
	}

	/**
	 * Must be called to unregister the observer that the constructor registered.
	 */
	public void onDestroy() {
		context.getContentResolver().unregisterContentObserver(contentObserver);
	}

}
