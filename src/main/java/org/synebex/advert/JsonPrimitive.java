/*
 * Holds one JSON scalar: a Boolean, a Number or a String, with a Character stored as a
 * one-character string. The getters convert between these forms: strings are parsed when a number
 * or boolean is asked for, and numbers or booleans are printed when a string is asked for. equals
 * and hashCode compare integral numbers by their long value and other numbers by their double
 * value. This keeps the two consistent across Integer, Long and BigInteger values.
 */
package org.synebex.advert;

import java.math.BigInteger;

public final class JsonPrimitive extends JsonElement
{
    /**
     * Classes that setValue accepts besides String and Number. Both primitive types and their
     * wrappers are listed.
     */
    private static final Class<?>[] PRIMITIVE_TYPES = {Integer.TYPE, Long.TYPE, Short.TYPE, Float.TYPE, Double.TYPE, Byte.TYPE, Boolean.TYPE, Character.TYPE,
        Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class
    };
    private Object value;

    public JsonPrimitive(Boolean bool)
    {
        setValue(bool);
    }

    public JsonPrimitive(Number number)
    {
        setValue(number);
    }

    public JsonPrimitive(String s)
    {
        setValue(s);
    }

    /**
     * Integral means BigInteger, Long, Integer, Short or Byte. Float, Double and numeric strings
     * do not count.
     */
    private static boolean isIntegral(JsonPrimitive jsonprimitive)
    {
        if (jsonprimitive.value instanceof Number)
        {
            Number number = (Number) jsonprimitive.value;
            return (number instanceof BigInteger) || (number instanceof Long) || (number instanceof Integer) || (number instanceof Short) || (number instanceof Byte);
        } else
        {
            return false;
        }
    }

    /**
     * The isAssignableFrom loop lets a wrapper such as Boolean match its own entry. obj must be
     * non-null, because getClass is called on it.
     */
    private static boolean isPrimitiveOrString(Object obj)
    {
        if (obj instanceof String)
        {
            return true;
        }
        Class<?> type = obj.getClass();
        Class<?> types[] = PRIMITIVE_TYPES;
        int i = types.length;
        for (int j = 0; j < i; j++)
        {
            if (types[j].isAssignableFrom(type))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    Boolean getAsBooleanObject()
    {
        return (Boolean) value;
    }

    public boolean isBoolean()
    {
        return value instanceof Boolean;
    }

    public boolean isNumber()
    {
        return value instanceof Number;
    }

    public boolean isString()
    {
        return value instanceof String;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean flag = true;
        if (this != obj)
        {
            if (obj == null || getClass() != obj.getClass())
            {
                flag = false;
            } else
            {
                JsonPrimitive jsonprimitive = (JsonPrimitive) obj;
                if (value == null)
                {
                    return jsonprimitive.value == null;
                }
                // Integral pairs compare by long value, so Integer 5 equals Long 5. A BigInteger
                // outside the long range is reduced by longValue before the comparison.
                if (isIntegral(this) && isIntegral(jsonprimitive))
                {
                    return flag & (getAsNumber().longValue() == jsonprimitive.getAsNumber().longValue());
                }
                // Other numeric pairs compare by double value, so Integer 5 equals Double 5.0. Two
                // NaN values also count as equal here.
                if ((value instanceof Number) && (jsonprimitive.value instanceof Number))
                {
                    double d = getAsNumber().doubleValue();
                    double d1 = jsonprimitive.getAsNumber().doubleValue();
                    return (flag = (d == d1 ? true : (Double.isNaN(d) && Double.isNaN(d1))));
                } else
                {
                    // Strings and booleans compare with equals, so the string "5" never equals the
                    // number 5.
                    return flag & value.equals(jsonprimitive.value);
                }
            }
        }
        return flag;
    }

    @Override
    public int hashCode()
    {
        int i;
        if (value == null)
        {
            i = 31;
        } else
        {
            long l;
            // An integral value hashes as its long folded to an int with l ^ (l >>> 32). This
            // matches the long-based equality above.
            if (isIntegral(this))
            {
                l = getAsNumber().longValue();
                return (int) (l ^ l >>> 32);
            }
            // Other numbers fold the bit pattern of their double the same way, so 5.0 and 5.0f
            // hash alike.
            if (value instanceof Number)
            {
                l = Double.doubleToLongBits(getAsNumber().doubleValue());
                return (int) (l ^ l >>> 32);
            }
            i = value.hashCode();
        }
        return i;
    }

    @Override
    public Number getAsNumber()
    {
        // A string value is wrapped in LazilyParsedNumber, so "12" yields a number. A Boolean
        // value fails the cast.
        return value instanceof String ? new LazilyParsedNumber((String) value) : (Number) value;
    }

    void setValue(Object obj)
    {
        // A Character becomes a one-character String before the type check, so 'a' is stored as
        // "a".
        if (obj instanceof Character)
        {
            value = String.valueOf(((Character) obj).charValue());
            return;
        }
        boolean flag;
        if (!(obj instanceof Number) && !isPrimitiveOrString(obj))
        {
            flag = false;
        } else
        {
            flag = true;
        }
        // Any other type, such as a List, reaches checkArgument as false.
        Preconditions.checkArgument(flag);
        value = obj;
    }

    @Override
    public String getAsString()
    {
        if (isNumber())
        {
            return getAsNumber().toString();
        }
        if (isBoolean())
        {
            return getAsBooleanObject().toString();
        } else
        {
            return (String) value;
        }
    }

    @Override
    public double getAsDouble()
    {
        if (isNumber())
        {
            return getAsNumber().doubleValue();
        } else
        {
            // A non-number is parsed from getAsString, so "3.5" gives 3.5. A boolean gives "true",
            // which throws NumberFormatException.
            return Double.parseDouble(getAsString());
        }
    }

    @Override
    public long getAsLong()
    {
        if (isNumber())
        {
            return getAsNumber().longValue();
        } else
        {
            // For example, "42" gives 42, while "4.2" throws NumberFormatException.
            return Long.parseLong(getAsString());
        }
    }

    @Override
    public int getAsInt()
    {
        if (isNumber())
        {
            return getAsNumber().intValue();
        } else
        {
            return Integer.parseInt(getAsString());
        }
    }

    @Override
    public boolean getAsBoolean()
    {
        if (isBoolean())
        {
            return getAsBooleanObject().booleanValue();
        } else
        {
            // Boolean.parseBoolean is true only for "true" in any case, so the number 1 or the
            // string "yes" give false.
            return Boolean.parseBoolean(getAsString());
        }
    }
}
