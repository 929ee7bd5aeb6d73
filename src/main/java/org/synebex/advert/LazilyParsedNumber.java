package org.synebex.advert;

/**
 * A number kept as its text and parsed when read (by Gson's LazilyParsedNumber).
 */
final class LazilyParsedNumber extends Number {
	private final Number value;

	LazilyParsedNumber(String value) {
		this.value = new com.google.gson.internal.LazilyParsedNumber(value);
	}

	@Override
	public int intValue() {
		return value.intValue();
	}

	@Override
	public long longValue() {
		return value.longValue();
	}

	@Override
	public float floatValue() {
		return value.floatValue();
	}

	@Override
	public double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
