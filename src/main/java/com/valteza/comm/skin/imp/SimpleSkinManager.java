/*
 * Finds skin packages installed beside the app, keeps the selected skin, and saves that choice in
 * SharedPreferences. The constructor scans installed applications on a background thread, then on
 * the main thread publishes the list and restores the saved skin. Until that callback runs,
 * getSkins returns an empty list and getSkinContext returns null. saveSkin and readSkin both use
 * getLocalClassName as the preferences file name, so they share one file.
 */
package com.valteza.comm.skin.imp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Base64;

import com.valteza.comm.skin.SkinManager;
import com.valteza.comm.util.IO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤换肤管理
 * 
 * 
 */
public class SimpleSkinManager extends SkinManager {

	private static final String KEY = "SkinInfo";

	// 换肤列表
	List<SkinInfo> skinInfos = new ArrayList<SkinInfo>();
	// 当前使用的皮肤
	SkinInfo skinInfo;

	Context context;

	/**
	 * 创建皮肤管理
	 * 
	 * @param context
	 */
	public SimpleSkinManager(Context context) {
		this.context = context;
		new AsyncTask<Void, Void, List<SkinInfo>>() {
			@Override
			protected List<SkinInfo> doInBackground(Void... params) {
				List<SkinInfo> skinInfos = new ArrayList<>();
				String myApkName = SimpleSkinManager.this.context.getApplicationInfo().packageName;
				List<ApplicationInfo> installedPackages = SimpleSkinManager.this.context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
				for (ApplicationInfo installedPackage : installedPackages) {
					// 皮肤包名以本应用包名为前缀
					if(installedPackage.packageName.startsWith(myApkName) && !installedPackage.packageName.equals(myApkName)){
						SkinInfo skinInfo = new SkinInfo();
						skinInfo.name = installedPackage.packageName;
						skinInfos.add(skinInfo);
					}
				}
				return skinInfos;
			}

			@Override
			protected void onPostExecute(List<SkinInfo> skinInfos) {
				// Runs on the main thread after the scan and replaces the initial empty list; the
				// saved skin is restored only at this point.
				SimpleSkinManager.this.skinInfos = skinInfos;
				SimpleSkinManager.this.skinInfo = readSkin();
			}
		}.execute();
	}

	@Override
	public List<SkinInfo> getSkins() {
		return this.skinInfos;
	}

	@Override
	public boolean setSkin(SkinInfo skin) {
		// 是否是相同皮肤
		if (this.skinInfo != null || skin != null) {
			if (this.skinInfo == null || !this.skinInfo.equals(skin)) {
				this.skinInfo = skin;
				saveSkin(this.skinInfo);
				return true;
			}
		}
		return false;
	}

	@Override
	public Context getSkinContext() {
		try {
			if (this.skinInfo != null) {
				Context context = this.context.createPackageContext(
						this.skinInfo.name,
						Context.CONTEXT_IGNORE_SECURITY);
				return context;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void saveSkin(SkinInfo skin) {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);

			oos.writeObject(skin);
			oos.flush();

			// Base64 turns the serialized bytes into a string that can be stored as a preference.
			String strObj = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
			SharedPreferences share = this.context
					.getSharedPreferences(getLocalClassName(), Context.MODE_PRIVATE);

			share.edit().putString(KEY, strObj).commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IO.close(oos);
			IO.close(bos);
		}
	}

	private SkinInfo readSkin() {
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		SkinInfo value = null;
		try {
			SharedPreferences share = this.context
					.getSharedPreferences(getLocalClassName(), Context.MODE_PRIVATE);
			String strObj = share.getString(KEY, "");
			// An empty string means nothing has been saved yet; decoding and class errors are
			// printed and leave the result null.
			if (!"".equals(strObj)) {
				bis = new ByteArrayInputStream(Base64.decode(strObj, Base64.DEFAULT));
				ois = new ObjectInputStream(bis);

				value = (SkinInfo) ois.readObject();
				ois.close();
				bis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			IO.close(ois);
			IO.close(bis);
		}
		return value;
	}

	public String getLocalClassName() {
		final String pkg = context.getPackageName();
		String cls = SimpleSkinManager.class.getName();
		final int packageLen = pkg.length();
		// With package p.q, the class p.q.skin.X yields skin.X, while p.qr.X is returned whole
		// because the character after the prefix is not a dot.
		if (!cls.startsWith(pkg) || cls.length() <= packageLen
				|| cls.charAt(packageLen) != '.') {
			return cls;
		}
		return cls.substring(packageLen + 1);
	}
}
