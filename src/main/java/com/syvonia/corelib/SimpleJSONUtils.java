package com.syvonia.corelib;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SimpleJSONUtils
{
    /**
     * The JSON object of the text, null when the text is not a JSON object.
     */
    public static JSONObject parsingJSON(String text)
    {
        Object value = parse(text);
        return value instanceof JSONObject ? (JSONObject)value : null;
    }

    /**
     * One DataMap for each object of a JSON array text, null when the text is not an array.
     */
    public static List<DataMap> castJSONArrayToListMap(String text)
    {
        Object value = parse(text);
        if(!(value instanceof JSONArray))
        {
            return null;
        }
        List<DataMap> list = new ArrayList<DataMap>();
        for(Object item : (JSONArray)value)
        {
            if(item instanceof JSONObject)
            {
                DataMap map = new DataMap();
                map.putAll((JSONObject)item);
                list.add(map);
            }
        }
        return list;
    }

    /**
     * The same text parsed as an org.json object for the plugin, null when it is not one.
     */
    public static org.json.JSONObject pgmp2PlugParsingJSON(String text)
    {
        try
        {
            return new org.json.JSONObject(text);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    private static Object parse(String text)
    {
        if(text == null || text.isEmpty())
        {
            return null;
        }
        try
        {
            return new JSONParser().parse(text);
        }
        catch(Exception e)
        {
            return null;
        }
    }
}
