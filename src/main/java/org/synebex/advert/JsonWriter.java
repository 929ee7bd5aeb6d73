package org.synebex.advert;

import java.io.Writer;

public class JsonWriter extends com.google.gson.stream.JsonWriter {

	public JsonWriter(Writer out) {
		super(out);
	}
}
