/*
 * Float counterpart of DoubleTypeAdapter: JSON null maps to Java null, values are validated as
 * floats through the parent before writing, and reads narrow a double.
 */
package org.synebex.advert;

import java.io.IOException;

class FloatTypeAdapter extends TypeAdapter<Number> {
    final JsonParser parent;

    FloatTypeAdapter(JsonParser parent) {
      this.parent = parent;
    }
    public void writeFloat(JsonWriter out, Number value) throws IOException {
      if (value == null) {
        out.nullValue();
      } else {
        float floatValue = value.floatValue();
        // Validated after conversion to float, so a finite double too large for float is checked
        // as infinity.
        JsonParser.checkValidFloatingPoint(parent, floatValue);
        out.value(value);
      }
    }

	@Override
	public void write(JsonWriter out, Number value) throws IOException {
		writeFloat( out,  value);
	}

	@Override
	public Number read(JsonReader in) throws IOException {
		return readFloat(in);
	}
	  public Float readFloat(JsonReader in) throws IOException {
	      if (in.peek() == JsonToken.NULL) {
	        in.nextNull();
	        return null;
	      }
	      // This is a narrowing cast: a value beyond float range becomes infinity, for example
	      // 1e40 reads as Float.POSITIVE_INFINITY.
	      return (float) in.nextDouble();
	    }
  }
