package org.synebex.advert;

import java.util.Base64;

/**
 * Flags as android.util.Base64 (8 URL_SAFE); white space in the input is skipped.
 */
class Base64Decoder extends Base64Coder {
	private final Base64.Decoder decoder;
	private final StringBuilder pending = new StringBuilder();

	Base64Decoder(int flags, byte[] output) {
		this.output = output;
		decoder = (flags & 8) != 0 ? Base64.getUrlDecoder() : Base64.getDecoder();
	}

	@Override
	public int maxOutputSize(int len) {
		return (pending.length() + len) * 3 / 4 + 3;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		for (int i = offset; i < offset + len; i++) {
			if (input[i] > ' ') {
				pending.append((char) input[i]);
			}
		}
		int n = finish ? pending.length() : pending.length() - pending.length() % 4;
		try {
			byte[] bytes = decoder.decode(pending.substring(0, n));
			System.arraycopy(bytes, 0, output, 0, bytes.length);
			outputLength = bytes.length;
		} catch (IllegalArgumentException e) {
			return false;
		}
		pending.delete(0, n);
		return true;
	}
}
