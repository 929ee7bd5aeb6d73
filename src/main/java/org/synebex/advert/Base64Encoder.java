package org.synebex.advert;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * Flags as android.util.Base64: 1 NO_PADDING, 2 NO_WRAP, 4 CRLF, 8 URL_SAFE. Wrapped output has
 * lines of 76 characters, each ended by a newline.
 */
class Base64Encoder extends Base64Coder {
	private final Base64.Encoder encoder;
	private final boolean wrap;
	private final byte[] newline;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	Base64Encoder(int flags, byte[] output) {
		this.output = output;
		Base64.Encoder e = (flags & 8) != 0 ? Base64.getUrlEncoder() : Base64.getEncoder();
		encoder = (flags & 1) != 0 ? e.withoutPadding() : e;
		wrap = (flags & 2) == 0;
		newline = ((flags & 4) != 0 ? "\r\n" : "\n").getBytes();
	}

	@Override
	public int maxOutputSize(int len) {
		return ((pending.size() + len) / 57 + 1) * 78;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		pending.write(input, offset, len);
		byte[] all = pending.toByteArray();
		// Only whole groups are coded before finish: lines of 57 bytes, or 3-byte groups unwrapped.
		int n = finish ? all.length : all.length - all.length % (wrap ? 57 : 3);
		int step = wrap ? 57 : Math.max(n, 1);
		outputLength = 0;
		for (int i = 0; i < n; i += step) {
			put(encoder.encode(Arrays.copyOfRange(all, i, Math.min(n, i + step))));
			if (wrap) {
				put(newline);
			}
		}
		pending.reset();
		pending.write(all, n, all.length - n);
		return true;
	}

	private void put(byte[] bytes) {
		System.arraycopy(bytes, 0, output, outputLength, bytes.length);
		outputLength += bytes.length;
	}
}
