package org.synebex.advert;

/**
 * loopj's text handler, with postRunnable reachable from this package.
 */
public abstract class TextHttpResponseHandler extends
		com.loopj.android.http.TextHttpResponseHandler {

	public TextHttpResponseHandler(String encoding) {
		super(encoding);
	}

	@Override
	protected void postRunnable(Runnable runnable) {
		super.postRunnable(runnable);
	}
}
