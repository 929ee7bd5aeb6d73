package org.synebex.advert;

import java.io.StringWriter;
import java.util.Map;

/**
 * Writes JSON text, then get() returns it as a tree of this package's JsonElements.
 */
final class JsonTreeWriter extends JsonWriter {
	private final StringWriter out;

	JsonTreeWriter() {
		this(new StringWriter());
	}

	private JsonTreeWriter(StringWriter out) {
		super(out);
		this.out = out;
	}

	JsonElement get() {
		return convert(com.google.gson.JsonParser.parseString(out.toString()));
	}

	private static JsonElement convert(com.google.gson.JsonElement e) {
		if (e.isJsonArray()) {
			JsonArray array = new JsonArray();
			for (com.google.gson.JsonElement item : e.getAsJsonArray()) {
				array.add(convert(item));
			}
			return array;
		}
		if (e.isJsonObject()) {
			JsonObject object = new JsonObject();
			for (Map.Entry<String, com.google.gson.JsonElement> member : e.getAsJsonObject().entrySet()) {
				object.add(member.getKey(), convert(member.getValue()));
			}
			return object;
		}
		if (e.isJsonNull()) {
			return JsonNull.INSTANCE;
		}
		com.google.gson.JsonPrimitive p = e.getAsJsonPrimitive();
		return p.isBoolean() ? new JsonPrimitive(p.getAsBoolean())
				: p.isNumber() ? new JsonPrimitive(p.getAsNumber()) : new JsonPrimitive(p.getAsString());
	}
}
