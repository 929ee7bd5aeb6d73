/*
 * Runnable posted by ResponseParseTask after parsing succeeds. It calls the handler's
 * four-argument onSuccess with the status, headers, raw content and parsed object.
 */
package org.synebex.advert;

import org.apache.http.Header;

class SuccessNotifier implements Runnable {
	final ResponseParseTask parentTask;

	private final int statusCode;
	private final String content;
	private final Object parsedResponse;
	private final Header[] responseHeaders;

	SuccessNotifier(ResponseParseTask parentTask, int statusCode,
			Header[] responseHeaders, String content, Object parsedResponse) {
		this.parentTask = parentTask;
		this.statusCode = statusCode;
		this.responseHeaders = responseHeaders;
		this.content = content;
		this.parsedResponse = parsedResponse;
	}

	@Override
	public void run() {
		this.parentTask.handler.onSuccess(this.statusCode, this.responseHeaders,
				this.content, this.parsedResponse);
	}
}
