/*
 * Parses a successful response body on the thread that runs it, by calling parseResponse(content,
 * false). On success it posts a SuccessNotifier with the result; if parsing throws, it posts a
 * ParseErrorNotifier with the error. Both go through the handler's postRunnable.
 */
package org.synebex.advert;

import android.util.Log;

import org.apache.http.Header;

class ResponseParseTask implements Runnable {
	final BaseJsonResponseHandler handler;
	private final int statusCode;
	private final Header[] responseHeaders;
	private final String content;

	ResponseParseTask(BaseJsonResponseHandler handler, String content,
			int statusCode, Header[] responseHeaders) {
		this.handler = handler;
		this.content = content;
		this.statusCode = statusCode;
		this.responseHeaders = responseHeaders;
	}

	@Override
	public void run() {
		try {
			final Object jsonResponse = this.handler.parseResponse(
					this.content, false);
			this.handler.postRunnable(new SuccessNotifier(this, this.statusCode,
					this.responseHeaders, this.content, jsonResponse));
		} catch (Throwable t) {
			// Any Throwable, not only parse errors, is logged at debug level before it becomes a
			// failure callback.
			Log.d("BaseJsonHttpResponseHandler", "parseResponse thrown an problem", t);
			this.handler.postRunnable(new ParseErrorNotifier(this, this.statusCode,
					this.responseHeaders, t, this.content));
		}
	}
}
