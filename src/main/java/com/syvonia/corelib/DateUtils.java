package com.syvonia.corelib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    /**
     * Now, formatted with the pattern (e.g. "yyyyMMdd").
     */
    public static String getDateFormat(String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * end - start in milliseconds, both given in the pattern; 0 when either cannot be read.
     */
    public static long getDifferenceMillis(String start, String end, String pattern)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            return format.parse(end).getTime() - format.parse(start).getTime();
        }
        catch(Exception e)
        {
            return 0;
        }
    }
}
