package org.synebex.advert;

import org.apache.http.Header;

/**
 * Parses a failure body off the calling thread and posts exactly one notifier back through the
 * handler.
 */
class FailureParseTask implements Runnable {
	final BaseJsonResponseHandler handler;
	private final String content;
	private final int statusCode;
	private final Header[] responseHeaders;
	private final Throwable error;

	FailureParseTask(BaseJsonResponseHandler handler, String content,
			int statusCode, Header[] responseHeaders, Throwable error) {
		this.handler = handler;
		this.content = content;
		this.statusCode = statusCode;
		this.responseHeaders = responseHeaders;
		this.error = error;
	}

	@Override
	public void run() {
		try {
			Object parsed = this.handler.parseResponse(this.content, true);
			this.handler.postRunnable(new ParsedFailureNotifier(this, this.statusCode,
					this.responseHeaders, this.error, this.content, parsed));
		} catch (Throwable t) {
			this.handler.postRunnable(new RawFailureNotifier(this, this.statusCode,
					this.responseHeaders, this.error, this.content));
		}
	}
}
