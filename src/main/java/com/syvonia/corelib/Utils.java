/*
 * Static helpers for UTF-8 URL encoding and decoding, for turning a stack trace into text, and for
 * bounds checks on arrays and DataMap lists. The bounds checks return false for null or
 * out-of-range input instead of throwing.
 */
package com.syvonia.corelib;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class Utils
{
    /**
     * UTF-8 URL encoding; null stays null.
     */
    public static String urlEncode(String text)
    {
        if(text == null)
        {
            return null;
        }
        try
        {
            // Spaces become "+" and non-ASCII characters become percent escapes of their UTF-8
            // bytes; for example "a b" becomes "a+b".
            return URLEncoder.encode(text, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            return text;
        }
    }

    /**
     * UTF-8 URL decoding; null stays null.
     */
    public static String urlDecode(String text)
    {
        if(text == null)
        {
            return null;
        }
        try
        {
            // URLDecoder throws IllegalArgumentException on a malformed escape such as "%zz". Only
            // the encoding exception is caught here, so that exception reaches the caller.
            return URLDecoder.decode(text, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            return text;
        }
    }

    public static String printStackTraceToString(Throwable e)
    {
        StringWriter sw = new StringWriter();
        // The PrintWriter writes straight into sw, so the returned text is the full trace,
        // including causes.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    // index 가 배열(리스트) 안에 있는지 확인.
    public static boolean isExistsKeyInInts(int[] arr, int index)
    {
        // For an array of length 3, indexes 0, 1 and 2 give true; 3 and -1 give false.
        return arr != null && index >= 0 && index < arr.length;
    }

    public static boolean isExistsKeyInStrings(String[] arr, int index)
    {
        return arr != null && index >= 0 && index < arr.length;
    }

    public static boolean isExistsKeyInListDataMap(List<DataMap> list, int index)
    {
        // Uses size(), so it applies the same range rule as the array checks to a list.
        return list != null && index >= 0 && index < list.size();
    }
}
