package org.synebex.advert;

import org.apache.http.Header;

/**
 * Parses a text response into JSON_TYPE on a separate thread. It then passes both the raw string
 * and the parsed value to the four-argument callbacks.
 */
public abstract class BaseJsonResponseHandler<JSON_TYPE> extends
		TextHttpResponseHandler {

	private static final String LOG_TAG = "BaseJsonHttpResponseHandler";

	public BaseJsonResponseHandler() {
		// The response text encoding defaults to UTF-8.
		this("UTF-8");
	}

	public BaseJsonResponseHandler(String encoding) {
		super(encoding);
	}

	/**
	 * Called when the request failed.
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            return headers, if any
	 * @param throwable
	 *            throwable describing the way async call failed
	 * @param rawJsonData
	 *            raw String response returned by server
	 * @param response
	 *            parsed json as a java object, or null if rawJsonData couldn't
	 *            be parsed
	 */
	public abstract void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData, JSON_TYPE response);

	/**
	 * Called when the request succeeded.
	 * 
	 * @param statusCode
	 *            the status code of the response
	 * @param headers
	 *            return headers, if any
	 * @param rawJsonResponse
	 *            string response of request
	 * @param response
	 *            parsed result of request String response, or null for
	 *            status 204
	 */
	public abstract void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, JSON_TYPE response);

	@Override
	public final void onFailure(final int statusCode, final Header[] headers,
			final String responseString, final Throwable throwable) {
		// Without a response string there is nothing to parse
		if (responseString != null) {
			// Each response gets a new parse thread. The result reaches onFailure through the
			// task's notifiers.
			new Thread(new FailureParseTask(BaseJsonResponseHandler.this,
					responseString, statusCode, headers, throwable)).start();
		} else {
			// Called directly on the calling thread, with no parse thread started.
			onFailure(statusCode, headers, throwable, null, null);
		}
	}

	/**
	 * May throw anything. A throw while parsing a success is reported through onFailure with a
	 * null parsed value.
	 */
	protected abstract JSON_TYPE parseResponse(String rawJsonData,
			boolean isFailure) throws Throwable;

	@Override
	public final void onSuccess(final int statusCode, final Header[] headers,
			final String responseString) {

		// HTTP status code 204 means "No Content", so
		// parseResponse() is not called and null is passed on
		if (statusCode != 204) {
			new Thread(new ResponseParseTask(BaseJsonResponseHandler.this,
					responseString, statusCode, headers)).start();
		} else {
			onSuccess(statusCode, headers, null, null);
		}
	}
}
