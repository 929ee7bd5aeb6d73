/*
 * Reads JSON numbers as longs and writes any Number as a JSON string of its toString form, with
 * null mapped to JSON null in both directions.
 */
package org.synebex.advert;

import java.io.IOException;

class LongTypeAdapter extends TypeAdapter<Number> {
    final JsonParser parent;

    LongTypeAdapter(JsonParser parent) {
      this.parent = parent;
    }
    public void writeLong(JsonWriter out, Number value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        // Written as a string, so 12345L becomes the string "12345" rather than a bare number.
        out.value(value.toString());
      }
    }
	@Override
	public void write(JsonWriter out, Number value) throws IOException {
		writeLong(out, value);
	}
	@Override
	public Number read(JsonReader in) throws IOException {
		return readLong(in);
	}
	public Number readLong(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
          in.nextNull();
          return null;
        }

        return in.nextLong();
      }
  }
