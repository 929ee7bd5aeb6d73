/*
 * Unchecked base exception for JSON errors, with constructors for a message, a cause, or both.
 * JsonIOException and JsonSyntaxException extend it.
 */
package org.synebex.advert;

public class JsonException extends RuntimeException
{

    static final long serialVersionUID = -4086729973971783390L;

    public JsonException(String message)
    {
        super(message);
    }

    public JsonException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public JsonException(Throwable cause)
    {
        super(cause);
    }
}
