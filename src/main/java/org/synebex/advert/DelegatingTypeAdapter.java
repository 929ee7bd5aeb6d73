/*
 * Adapter that forwards every read and write to a delegate supplied later. This lets it be handed
 * out before the real adapter exists.
 */
package org.synebex.advert;

import java.io.IOException;

class DelegatingTypeAdapter<T> extends TypeAdapter<T>
{
    private TypeAdapter<T> delegate;

    /**
     * May be called only once; a second call throws AssertionError.
     */
    public void setDelegate(TypeAdapter<T> typeAdapter)
    {
        if (delegate != null)
        {
            throw new AssertionError();
        }
        delegate = typeAdapter;
    }

    @Override
    public void write(JsonWriter jsonWriter, T value) throws IOException
    {
        // Writing or reading before setDelegate has been called throws IllegalStateException.
        if (delegate == null)
        {
            throw new IllegalStateException();
        }
        delegate.write(jsonWriter, value);
    }

    @Override
    public T read(JsonReader jsonReader) throws IOException
    {
        if (delegate == null)
        {
            throw new IllegalStateException();
        }
        return delegate.read(jsonReader);
    }
}
