/*
 * Supplies an adapter for the given type token, using the given parser.
 */
package org.synebex.advert;

public interface TypeAdapterFactory
{
    public abstract <T> TypeAdapter<T> create(JsonParser gson, TypeToken<T> type);
}
