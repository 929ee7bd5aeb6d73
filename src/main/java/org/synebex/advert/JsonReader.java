package org.synebex.advert;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads JSON tokens through Gson's stream reader.
 */
public class JsonReader {
	private final com.google.gson.stream.JsonReader in;

	public JsonReader(Reader reader) {
		in = new com.google.gson.stream.JsonReader(reader);
	}

	public JsonToken peek() throws IOException {
		return JsonToken.valueOf(in.peek().name());
	}

	public void nextNull() throws IOException {
		in.nextNull();
	}

	public double nextDouble() throws IOException {
		return in.nextDouble();
	}

	public long nextLong() throws IOException {
		return in.nextLong();
	}
}
