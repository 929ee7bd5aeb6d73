/*
 * Unchecked JSON exception that wraps I/O failures. TypeAdapter.toJsonTree wraps any IOException
 * in it.
 */
package org.synebex.advert;

public final class JsonIOException extends JsonException
{
    private static final long serialVersionUID = 1L;

    public JsonIOException(String message)
    {
        super(message);
    }

    public JsonIOException(Throwable cause)
    {
        super(cause);
    }
}
