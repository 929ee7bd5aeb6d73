package org.synebex.advert;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * loopj's handler whose response body is read through an overridable getResponseData.
 */
public abstract class AsyncHttpResponseHandler extends
		com.loopj.android.http.AsyncHttpResponseHandler {

	protected byte[] getResponseData(HttpEntity entity) throws IOException {
		return entity == null ? null : EntityUtils.toByteArray(entity);
	}

	@Override
	public void sendResponseMessage(HttpResponse response) throws IOException {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		StatusLine status = response.getStatusLine();
		byte[] body = getResponseData(response.getEntity());
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), body,
					new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), body);
		}
	}
}
