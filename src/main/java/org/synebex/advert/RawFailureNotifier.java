/*
 * Runnable that reports a failure to a FailureParseTask's handler with the raw content and the
 * original error, but a null parsed response, through the five-argument onFailure.
 */
package org.synebex.advert;

import org.apache.http.Header;

class RawFailureNotifier implements Runnable {
	final FailureParseTask parentTask;

	private final int statusCode;
	private final String content;
	private final Throwable error;
	private final Header[] responseHeaders;

	RawFailureNotifier(FailureParseTask parentTask, int statusCode,
			Header[] responseHeaders, Throwable error, String content) {
		this.parentTask = parentTask;
		this.statusCode = statusCode;
		this.responseHeaders = responseHeaders;
		this.error = error;
		this.content = content;
	}

	@Override
	public void run() {
		this.parentTask.handler.onFailure(this.statusCode, this.responseHeaders,
				this.error, this.content, null);
	}
}
