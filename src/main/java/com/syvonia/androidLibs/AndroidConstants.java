/*
 * Holds the request-type codes that select what SubAsyncTaskObj does in the background, plus a
 * helper that writes a long string to the info log in pieces.
 */
package com.syvonia.androidLibs;

import android.util.Log;

public class AndroidConstants
{
    // async task 요청 type
    public static final int AsyncTask_CHECK_CONNECTION    = 1;
    public static final int AsyncTask_READ                = 11;
    public static final int AsyncTask_SEND_POST_BODY      = 22;
    
    public static final int AsyncTask_BITMAP              = 99;
    
    
    public static final int DOWNLOAD_FILE_COMPLETE_INDEX = 999999999;
    
    
    
    
    
    /**
     * Splits logData into 1000-character chunks, each logged with the tag, a comma and the title
     * in front: 2500 characters give chunks 0-1000, 1000-2000 and 2000-2500, and exactly 2000 adds
     * an empty third chunk.
     */
    static public void showVeryLongLog(String tagString, String titleString, String logData)
    {
        if(logData != null && logData.length() > 0)
        {
            int step = 1000;
            for(int i = 0; i <= logData.length() / step; i++)
            {
                int start = i * step;
                int end = (i+1) * step;
                if(end > logData.length())
                {
                    end = logData.length();
                }
                Log.i(tagString, tagString + ", "+titleString+ logData.substring(start, end));
            }
        }
    }
}
