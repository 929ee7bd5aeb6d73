package org.synebex.advert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Streams the response body into the file given at construction. The callbacks receive that file,
 * never the bytes.
 */
public abstract class FileAsyncHttpResponseHandler extends
		AsyncHttpResponseHandler {

	public abstract void onFileSuccess(int statusCode, Header[] headers,
			File response);

	public abstract void onFileFailure(int statusCode, Header[] headers,
			Throwable throwable, File file);

	private File outputFile;

	public FileAsyncHttpResponseHandler(File file) {
		super();
		// Checked only when assertions are enabled.
		assert (file != null); // file cannot be null
		this.outputFile = file;
	}

	protected File getTargetFile() {
		assert (outputFile != null);
		return outputFile;
	}

	/**
	 * Writes the response body to the target file, reporting progress.
	 * 
	 * @param entity
	 *            response entity
	 * @return always null, the data is stored in the target file
	 */
	@Override
	protected byte[] getResponseData(HttpEntity entity) throws IOException {
		byte[] responseBody = null;
		if (entity != null) {
			InputStream instream = entity.getContent();
			// This is -1 when the length is unknown, and that -1 is passed through to the progress
			// messages.
			long contentLength = entity.getContentLength();
			// Opening the stream creates or truncates the target file even if the entity has no
			// content stream.
			FileOutputStream buffer = new FileOutputStream(getTargetFile());
			if (instream != null) {
				try {
					byte[] tmp = new byte[4096];
					int l, count = 0;
					// do not send messages if request has been cancelled
					while ((l = instream.read(tmp)) != -1
							&& !Thread.currentThread().isInterrupted()) {
						// Running byte total. For example, two 4096-byte reads followed by 100
						// report 4096, 8192, then 8292.
						count += l;
						buffer.write(tmp, 0, l);
						sendProgressMessage(count, (int) (contentLength));
					}
				} finally {
					instream.close();
					buffer.flush();
					buffer.close();
				}
			}
		}
		return responseBody;
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		onFileFailure(statusCode, headers, error, getTargetFile());
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		onFileSuccess(statusCode, headers, getTargetFile());
	}
}
