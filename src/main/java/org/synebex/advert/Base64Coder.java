package org.synebex.advert;

/**
 * A streaming base64 coder: process() writes output[0..outputLength) for each chunk of input.
 */
abstract class Base64Coder {
	public byte[] output;
	public int outputLength;

	/** @return false if the input is not valid base64 */
	public abstract boolean process(byte[] input, int offset, int len, boolean finish);

	public abstract int maxOutputSize(int len);
}
