/*
 * Base class for converters between a Java type and JSON streams; subclasses supply write and
 * read.
 */
package org.synebex.advert;

import java.io.IOException;

public abstract class TypeAdapter<T>
{
    public abstract void write(JsonWriter jsonWriter, T value) throws IOException;

    public abstract T read(JsonReader jsonReader) throws IOException;

    /**
     * Writes the value into a JsonTreeWriter and returns the tree it built. Any IOException is
     * rethrown as an unchecked JsonIOException.
     */
    public final JsonElement toJsonTree(T value)
    {
        try
        {
            JsonTreeWriter jsontreewriter = new JsonTreeWriter();
            write(jsontreewriter, value);
            return jsontreewriter.get();
        } catch (IOException ioexception)
        {
            throw new JsonIOException(ioexception);
        }
    }
}
