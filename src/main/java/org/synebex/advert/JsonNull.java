/*
 * Represents JSON null. All instances are equal and share one hash code, so INSTANCE can stand for
 * every null.
 */
package org.synebex.advert;

public final class JsonNull extends JsonElement
{
    public static final JsonNull INSTANCE = new JsonNull();

    @Deprecated
    public JsonNull()
    {
    }

    @Override
    public boolean equals(Object obj)
    {
        return (this == obj) || (obj instanceof JsonNull);
    }

    @Override
    public int hashCode()
    {
        return getClass().hashCode();
    }
}
