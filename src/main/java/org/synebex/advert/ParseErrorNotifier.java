/*
 * Runnable posted by ResponseParseTask when parsing throws. It calls the handler's five-argument
 * onFailure with the original status, headers, raw content and thrown error, and a null parsed
 * response.
 */
package org.synebex.advert;

import org.apache.http.Header;

class ParseErrorNotifier implements Runnable {
	final ResponseParseTask parentTask;

	private final int statusCode;
	private final String content;
	private final Throwable error;
	private final Header[] responseHeaders;

	ParseErrorNotifier(ResponseParseTask parentTask, int statusCode,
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
