/*
 * Runnable that passes a failure to the handler of a FailureParseTask. It passes the status,
 * headers, original error and raw content, together with the parsed failure body as an untyped
 * Object, to the five-argument onFailure.
 */
package org.synebex.advert;

import org.apache.http.Header;

class ParsedFailureNotifier implements Runnable {
	final FailureParseTask parentTask;

	private final int statusCode;
	private final String content;
	private final Throwable error;
	private final Header[] responseHeaders;
	private final Object parsedResponse;

	ParsedFailureNotifier(FailureParseTask parentTask, int statusCode,
			Header[] responseHeaders, Throwable error, String content,
			Object parsedResponse) {
		this.parentTask = parentTask;
		this.statusCode = statusCode;
		this.responseHeaders = responseHeaders;
		this.error = error;
		this.content = content;
		this.parsedResponse = parsedResponse;
	}

	@Override
	public void run() {
		this.parentTask.handler.onFailure(this.statusCode, this.responseHeaders,
				this.error, this.content, this.parsedResponse);
	}
}
