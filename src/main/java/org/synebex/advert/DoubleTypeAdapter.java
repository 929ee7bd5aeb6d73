/*
 * Reads and writes JSON numbers as doubles for JsonParser, mapping JSON null to Java null in both
 * directions and validating values through the parent parser before writing.
 */
package org.synebex.advert;

import java.io.IOException;

class DoubleTypeAdapter extends TypeAdapter<Number> {
    final JsonParser parent;

    DoubleTypeAdapter(JsonParser parent) {
      this.parent = parent;
    }
    public Double readDouble(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      return in.nextDouble();
    }
    public void writeDouble(JsonWriter out, Number value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        double doubleValue = value.doubleValue();
        // The value is checked as a double, but the original Number is what gets passed to the
        // writer.
        JsonParser.checkValidFloatingPoint(parent, doubleValue);
        out.value(value);
      }
    }

	@Override
	public void write(JsonWriter out, Number value) throws IOException {
		 writeDouble( out,  value);
	}

	@Override
	public Number read(JsonReader in) throws IOException {
		return readDouble(in);
	}
  }
