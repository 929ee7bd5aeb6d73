/*
 * Encodes or decodes base64 on the way to a wrapped stream. Single-byte writes collect in a
 * 1024-byte buffer. Each array write first flushes that buffer, which keeps the bytes in order,
 * and then passes the array straight to the coder. close finishes the coder with an empty final
 * call, then closes the wrapped stream, or only flushes it when flag 0x10 is set.
 */
package org.synebex.advert;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that performs base64 encoding or decoding on the data written to it, writing the
 * resulting data to another OutputStream.
 */
public class Base64OutputStream extends FilterOutputStream {
	private final int flags;
	private final Base64Coder coder;

	private static byte[] EMPTY_BUFFER = new byte[0];

	public Base64OutputStream(OutputStream out, int flags) {
		this(out, flags, true);
	}

	public Base64OutputStream(OutputStream out, int flags, boolean encode) {
		super(out);
		this.flags = flags;
		if (encode)
			coder = new Base64Encoder(flags, null);
		else
			coder = new Base64Decoder(flags, null);
	}

	private byte[] buffer = null;
	private int bufferPos = 0;

	/**
	 * Reuses the coder's output array when it is large enough; otherwise allocates exactly the
	 * needed size.
	 */
	private byte[] ensureCapacity(byte[] in, int len) {
		if (in == null || in.length < len) {
			return new byte[len];
		} else {
			return in;
		}
	}

	private void processBytes(byte[] in, int off, int len, boolean finish)
			throws IOException {
		coder.output = ensureCapacity(coder.output, coder.maxOutputSize(len));
		if (!coder.process(in, off, len, finish)) {
			// Raised when the coder's process call returns false, meaning the input is not valid
			// base64.
			throw new Base64DecodeException("bad base-64");
		}
		out.write(coder.output, 0, coder.outputLength);
	}

	private void flushBuffer() throws IOException {
		if (bufferPos > 0) {
			processBytes(buffer, 0, bufferPos, false);
			bufferPos = 0;
		}
	}

	@Override
	public void close() throws IOException {
		// Keeps only the first IOException, and still tries to close or flush the wrapped stream
		// after the coder fails to finish.
		IOException thrown = null;
		try {
			flushBuffer();
			processBytes(EMPTY_BUFFER, 0, 0, true);
		} catch (IOException e) {
			thrown = e;
		}
		try {
			// flag 0x10: leave the underlying stream open
			if ((flags & 0x10) == 0) {
				out.close();
			} else {
				out.flush();
			}
		} catch (IOException e) {
			if (thrown == null) {
				thrown = e;
			}
		}
		if (thrown != null) {
			throw thrown;
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		if (buffer == null) {
			buffer = new byte[1024];
		}
		// Example: the 1025th single-byte write first sends the full 1024 bytes through the coder,
		// then stores the new byte at index 0.
		if (bufferPos >= buffer.length) {
			processBytes(buffer, 0, bufferPos, false);
			bufferPos = 0;
		}
		buffer[bufferPos++] = (byte) oneByte;
	}

	@Override
	public void write(byte[] buffer, int off, int len) throws IOException {
		// A zero-length write does nothing at all, not even flush pending single bytes.
		if (len > 0) {
			flushBuffer();
			processBytes(buffer, off, len, false);
		}
	}

}
