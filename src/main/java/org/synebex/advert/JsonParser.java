package org.synebex.advert;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The SDK's JSON converter; the work is Gson's.
 */
public final class JsonParser {
	private final Gson gson = new Gson();

	public String toJson(Object src) {
		return gson.toJson(src);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}

	/** Rejects NaN and infinities, which JSON cannot hold. */
	static void checkValidFloatingPoint(JsonParser parser, double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification.");
		}
	}
}
