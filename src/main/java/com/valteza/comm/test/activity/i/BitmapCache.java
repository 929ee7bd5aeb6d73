/*
 * One call that shows a url's image in an ImageView, with placeholder resource ids for the
 * loading, empty and failed states.
 */
package com.valteza.comm.test.activity.i;

import android.widget.ImageView;

public interface BitmapCache {
	static final String		BITMAPCACHE_SERVICE	= "bitmapcache_service";

	void displayImage(String url,ImageView imageView,int loadingResId, int emptyUriResId, int failUriResId) ;
}
