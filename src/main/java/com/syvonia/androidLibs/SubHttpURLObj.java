/*
 * Gives callers blocking wrappers around SubAsyncTaskObj. Each method builds a task of one type,
 * executes it, waits up to the timeout for its "y" or "n" result, and returns the matching
 * callBack field. The same timeout bounds both the connection attempt and the wait. On "n" the
 * result is false or null, and on an exception from execute or get the string methods return an
 * empty string.
 */
package com.syvonia.androidLibs;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

public class SubHttpURLObj
{
    public boolean isConnected(String url, int timeout)
    {
        boolean bValue = false;
        
        SubAsyncTaskObj subAsyncTaskObj = null;
        try
        {
            subAsyncTaskObj = new SubAsyncTaskObj(AndroidConstants.AsyncTask_CHECK_CONNECTION, url, timeout, null, null);
            // get blocks the calling thread until doInBackground finishes or timeout milliseconds
            // pass; a timeout throws TimeoutException, which is caught below, leaving false.
            String doInBackgroundValue = subAsyncTaskObj.execute().get(timeout, TimeUnit.MILLISECONDS);
            if(doInBackgroundValue != null && doInBackgroundValue.equals("y"))
            {
                bValue = subAsyncTaskObj.callBackIsConnection;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Clears the task's public outputs after the value has been copied into the local
            // result.
            subAsyncTaskObj.callBackResponseData = null;
            subAsyncTaskObj.callBackBitmap = null;
        }
        
        return bValue;
    }
    
    public String read(String url, int timeout, String userAgent)
    {
        String result = null;
        
        SubAsyncTaskObj subAsyncTaskObj = null;
        try
        {
            subAsyncTaskObj = new SubAsyncTaskObj(AndroidConstants.AsyncTask_READ, url, timeout, userAgent, null);
            String doInBackgroundValue = subAsyncTaskObj.execute().get(timeout, TimeUnit.MILLISECONDS);
            if(doInBackgroundValue != null && doInBackgroundValue.equals("y"))
            {
                result = subAsyncTaskObj.callBackResponseData;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // An empty string marks a wait failure such as a timeout, while null means the task
            // reported "n".
            result = "";
        }
        finally
        {
            subAsyncTaskObj.callBackResponseData = null;
            subAsyncTaskObj.callBackBitmap = null;
        }
        
        return result;
    }
    
    public String sendPostBody(String url, int timeout, String userAgent, String data)
    {
        String result = null;
        
        SubAsyncTaskObj subAsyncTaskObj = null;
        try
        {
            subAsyncTaskObj = new SubAsyncTaskObj(AndroidConstants.AsyncTask_SEND_POST_BODY, url, timeout, userAgent, data);
            String doInBackgroundValue = subAsyncTaskObj.execute().get(timeout, TimeUnit.MILLISECONDS);
            if(doInBackgroundValue != null && doInBackgroundValue.equals("y"))
            {
                // This can be the response body, "" for an empty body, "-3" for a non-200 status,
                // or null if the POST branch swallowed an exception before the response was reset.
                result = subAsyncTaskObj.callBackResponseData;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            result = "";
        }
        finally
        {
            subAsyncTaskObj.callBackResponseData = null;
            subAsyncTaskObj.callBackBitmap = null;
        }
        
        return result;
    }
    
    public Bitmap getBitmap(String fullUrl, int timeout)
    {
        Bitmap result = null;
        
        SubAsyncTaskObj subAsyncTaskObj = null;
        try
        {
            subAsyncTaskObj = new SubAsyncTaskObj(AndroidConstants.AsyncTask_BITMAP, fullUrl, timeout, null, null);
            String doInBackgroundValue = subAsyncTaskObj.execute().get(timeout, TimeUnit.MILLISECONDS);
            if(doInBackgroundValue != null && doInBackgroundValue.equals("y"))
            {
                // Null when the bytes could not be decoded as an image, even though the task
                // reported "y".
                result = subAsyncTaskObj.callBackBitmap;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            result = null;
        }
        finally
        {
            subAsyncTaskObj.callBackResponseData = null;
            subAsyncTaskObj.callBackBitmap = null;
        }
        
        return result;
    }
}
