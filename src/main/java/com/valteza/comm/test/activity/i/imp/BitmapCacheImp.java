/*
 * Shows images through the Universal Image Loader singleton. When all three placeholder ids are
 * positive, it builds DisplayImageOptions with memory and disk caching and EXIF handling. These
 * options are stored per id combination, so repeat calls reuse one object; otherwise the loader's
 * default options apply. The single instance is created on the first getInstance call.
 */
package com.valteza.comm.test.activity.i.imp;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valteza.comm.test.activity.i.BitmapCache;

import java.util.HashMap;
import java.util.Map;

public class BitmapCacheImp implements BitmapCache {
	private static BitmapCacheImp	bitmapCacheImp;
	ImageLoader						imageLoader					= ImageLoader.getInstance();
	Map<String, DisplayImageOptions>	displayImageOptionsMap = new HashMap<String, DisplayImageOptions>();

	private BitmapCacheImp() {}

	public static BitmapCacheImp getInstance() {
		if (bitmapCacheImp == null) {
			bitmapCacheImp = new BitmapCacheImp();
		}
		return bitmapCacheImp;
	}

	@Override
	public void displayImage(String url, ImageView imageView, int loadingResId, int emptyUriResId, int failUriResId) {
		// All three ids must be positive; if any one is 0 or negative, for example when no failure
		// image is given, the loader's defaults are used instead.
		if (loadingResId > 0 && emptyUriResId > 0 && failUriResId > 0) {
			String key = getKey(loadingResId,  emptyUriResId, failUriResId);
			DisplayImageOptions defaultDisplayImageOptions = null;
			// Options are immutable once built, so one object serves every view that uses the same
			// three placeholders.
			if (displayImageOptionsMap.containsKey(key)) {
				defaultDisplayImageOptions = displayImageOptionsMap.get(key);
			} else {
				defaultDisplayImageOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(loadingResId)// 下载图片的过程中的展示
						.showImageForEmptyUri(emptyUriResId)// 当url为空的时候展示
						.showImageOnFail(failUriResId)// 当下载失败的时候展示
						.cacheInMemory(true)// 放入内存中缓存
						.cacheOnDisc(true)// 放入文件中缓存
						.considerExifParams(true) // 获取图片的元数据
						.build();// 构建完成
				displayImageOptionsMap.put(key, defaultDisplayImageOptions);
			}
			imageLoader.displayImage(url, imageView, defaultDisplayImageOptions);
		} else {
			imageLoader.displayImage(url, imageView);
		}

	}
	private String getKey(int loadingResId, int emptyUriResId, int failUriResId) {
		// Joins the ids with underscores, so 10, 20 and 30 give "10_20_30"; because of the
		// separator, two different combinations can never give the same key.
		return new StringBuilder().append(loadingResId).append("_").append(emptyUriResId).append("_").append(failUriResId).toString();
	}

}
