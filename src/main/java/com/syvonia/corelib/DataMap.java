package com.syvonia.corelib;

import java.util.HashMap;

/**
 * Key/value map of an API answer. Values keep the type the JSON parser gave them; the getters read
 * them as text or as a number.
 */
public class DataMap extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    /**
     * The value's text, "" when the key is absent or its value is null.
     */
    public String getString(String key)
    {
        Object value = get(key);
        return value != null ? value.toString() : "";
    }

    /**
     * The value parsed as a whole number, 0 when absent or not a number.
     */
    public int getInt(String key)
    {
        try
        {
            return Integer.parseInt(getString(key).trim());
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }
}
