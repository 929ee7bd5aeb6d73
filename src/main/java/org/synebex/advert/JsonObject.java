/*
 * A JSON object that maps property names to elements in a LinkedTreeMap, with null values stored
 * as JsonNull.INSTANCE.
 */
package org.synebex.advert;

import java.util.Map;
import java.util.Set;

public final class JsonObject extends JsonElement
{
    private final LinkedTreeMap<String, JsonElement> members;

    public JsonObject()
    {
        members = new LinkedTreeMap<String, JsonElement>();
    }

    public void add(String property, JsonElement value)
    {
        if (value == null)
        {
            value = JsonNull.INSTANCE;
        }
        members.put(property, value);
    }

    public Set<Map.Entry<String, JsonElement>> entrySet()
    {
        return members.entrySet();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality and hashCode follow the member map, so objects with equal members are equal.
        return (obj == this) || (obj instanceof JsonObject) && (((JsonObject) obj).members.equals(members));
    }

    @Override
    public int hashCode()
    {
        return members.hashCode();
    }
}
