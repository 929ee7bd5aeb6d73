/*
 * An ordered, iterable list of JSON elements, with null entries stored as JsonNull.INSTANCE. The
 * scalar getters treat an array of exactly one element as that element, and throw for any other
 * size.
 */
package org.synebex.advert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JsonArray extends JsonElement implements Iterable<JsonElement>
{
    private final List<JsonElement> elements;

    public JsonArray()
    {
        elements = new ArrayList<JsonElement>();
    }

    public void add(JsonElement jsonElement)
    {
        // Substituting JsonNull keeps every stored entry non-null, so iteration and the getters
        // below never meet a null.
        if (jsonElement == null)
        {
            jsonElement = JsonNull.INSTANCE;
        }
        elements.add(jsonElement);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality and hashCode both follow the backing list, so arrays holding equal elements in
        // the same order are equal.
        return obj == this || (obj instanceof JsonArray) && ((JsonArray) obj).elements.equals(elements);
    }

    @Override
    public int hashCode()
    {
        return elements.hashCode();
    }

    @Override
    public Iterator<JsonElement> iterator()
    {
        // The iterator comes straight from the backing list, so removing through it changes this
        // array.
        return elements.iterator();
    }

    @Override
    public Number getAsNumber()
    {
        // For example, [5] returns 5, while an empty array or [1, 2] throws IllegalStateException.
        // The other scalar getters follow the same one-element rule.
        if (elements.size() == 1)
        {
            return elements.get(0).getAsNumber();
        } else
        {
            throw new IllegalStateException();
        }
    }

    @Override
    public String getAsString()
    {
        if (elements.size() == 1)
        {
            return elements.get(0).getAsString();
        } else
        {
            throw new IllegalStateException();
        }
    }

    @Override
    public double getAsDouble()
    {
        if (elements.size() == 1)
        {
            return elements.get(0).getAsDouble();
        } else
        {
            throw new IllegalStateException();
        }
    }

    @Override
    public long getAsLong()
    {
        if (elements.size() == 1)
        {
            return elements.get(0).getAsLong();
        } else
        {
            throw new IllegalStateException();
        }
    }

    @Override
    public int getAsInt()
    {
        if (elements.size() == 1)
        {
            return elements.get(0).getAsInt();
        } else
        {
            throw new IllegalStateException();
        }
    }

    @Override
    public boolean getAsBoolean()
    {
        if (elements.size() == 1)
        {
            return elements.get(0).getAsBoolean();
        } else
        {
            throw new IllegalStateException();
        }
    }
}
