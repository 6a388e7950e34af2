/*
 * Runs one HTTP request on an AsyncTask background thread, chosen by a type code from
 * AndroidConstants: a connection check, a GET read, a JSON POST or a bitmap download. The
 * constructor stores trimmed inputs, and doInBackground performs the request and writes its
 * outcome into the public callBack fields. It returns "y" when no exception escaped and "n"
 * otherwise. SubHttpURLObj executes the task, waits on that result, then reads the callBack field
 * matching the type.
 */
package com.syvonia.androidLibs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.syvonia.corelib.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SubAsyncTaskObj extends AsyncTask<Void, Integer, String> 
{
    /**
     * Request type code compared against the AndroidConstants values; a value matching none of
     * them performs no request step and still reports "y".
     */
    private int type = 0;
    private String fullUrl = null;
    /**
     * Timeout in milliseconds, applied only as the connect timeout, so reading the response is not
     * bounded by it here.
     */
    private int timeout = 0;
    private String userAgent = null;
    private String data = null;
    
    /**
     * Outputs written by doInBackground and read by the caller after the task completes; only the
     * field for the chosen type is set.
     */
    public boolean callBackIsConnection = false;
    public String callBackResponseData = null;
    public Bitmap callBackBitmap = null;
    
    public SubAsyncTaskObj(int argType, String argFullUrl, int argTimeout, String argUserAgent, String argData)
    {
        type = argType;
        // Only non-empty strings are trimmed; null and empty pass through unchanged, and a null or
        // empty URL later skips the request.
        fullUrl = (argFullUrl != null && argFullUrl.isEmpty() == false) ? argFullUrl.trim() : argFullUrl;
        timeout = argTimeout;
        userAgent = argUserAgent != null && argUserAgent.isEmpty() == false ? argUserAgent.trim() : argUserAgent;
        data = argData != null && argData.isEmpty() == false ? argData.trim() : argData;
    }
    
    
    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(Void... params) 
    {
        // Stays "n" when the task was cancelled, the URL is missing, or an exception reaches the
        // outer catch.
        String doInBackgroundValue = "n";
        
        if(isCancelled() == false && fullUrl != null && fullUrl.isEmpty() == false)
        {
            try
            {
                URL connectionUrl = new URL(fullUrl);
                HttpURLConnection connection = (HttpURLConnection)connectionUrl.openConnection();
                
                int responseCode = 0;
                
                connection.setConnectTimeout(timeout);
                connection.setRequestProperty("User-Agent", userAgent);
                
                // The connection check sends a POST with no body and treats only HTTP 200 as
                // reachable; any other status sets false, yet the task still returns "y".
                if(type == AndroidConstants.AsyncTask_CHECK_CONNECTION)
                {
                    // just check is alive or not.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.connect();
                    
                    responseCode = connection.getResponseCode();
                    if(responseCode == HttpURLConnection.HTTP_OK)
                    {
                        callBackIsConnection = true;
                    }
                    else
                    {
                        callBackIsConnection = false;
                    }
                }
                else if(type == AndroidConstants.AsyncTask_READ)
                {
                    // No output: with output enabled the platform connection sends a GET as a POST.
                    connection.setDoOutput(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.connect();
                    
                    // Reset before the status check so that a non-200 answer leaves an empty
                    // string rather than null.
                    callBackResponseData = "";
                    responseCode = connection.getResponseCode();
                    if(responseCode == HttpURLConnection.HTTP_OK)
                    {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        StringBuffer sb = new StringBuffer();
                        String line;
                        try
                        {
                            // readLine drops line terminators, so a body "a\nb" becomes "ab".
                            while((line = rd.readLine()) != null)
                            {
                                sb.append(line);
                            }
                        }
                        finally
                        {
                            rd.close();
                        }
                        callBackResponseData = sb.toString();
                    }
                }
                else if(type == AndroidConstants.AsyncTask_SEND_POST_BODY)
                {
                    // A failure inside this try is logged and swallowed, so the task still returns
                    // "y" with whatever callBackResponseData held then: null if it failed before
                    // the reset below.
                    DataOutputStream outputStream = null;

                    try
                    {
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setUseCaches(false);
                        connection.setRequestProperty("Content-Type", "Application/json");
                        connection.setRequestProperty("Accept-Charset", "UTF-8");
                        connection.connect();
                        
                        outputStream = new DataOutputStream(connection.getOutputStream());
                        // A null body sends an empty POST; the UTF-8 bytes match the declared
                        // charset.
                        if(data != null)
                        {
                            // for post
                            byte[] utf8byteArray = data.getBytes("UTF-8");
                            outputStream.write(utf8byteArray);
                        }
                        outputStream.flush();
                        
                        callBackResponseData = "";
                        responseCode = connection.getResponseCode();
                        if(responseCode == HttpURLConnection.HTTP_OK)
                        {
                            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                            StringBuffer sb = new StringBuffer();
                            String line;
                            while((line = rd.readLine()) != null)
                            {
                                sb.append(line);
                            }
                            rd.close();
                            callBackResponseData = sb.toString();
                        }
                        else
                        {
                            // Non-200 statuses are reported as the string "-3" instead of a body.
                            callBackResponseData = "-3";
                        }
                    }
                    catch(Exception e)
                    {
                        Log.d("SMMP", "error : "+Utils.printStackTraceToString(e));
                    }
                    finally
                    {
                        // An exception from close is not caught here and reaches the outer catch,
                        // turning the result into "n".
                        if(outputStream != null)
                        {
                            outputStream.close();
                        }
                    }
                }
                else if(type == AndroidConstants.AsyncTask_BITMAP)
                {
                    // There is no status check: getInputStream throws for error statuses, sending
                    // control to the outer catch, and decodeStream returns null for bytes that are
                    // not an image, giving a null bitmap with result "y".
                    InputStream  inputStream = null;
                    BufferedInputStream bufferedInputStream = null;
                    inputStream = connection.getInputStream();
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    callBackBitmap = BitmapFactory.decodeStream(bufferedInputStream);
                    bufferedInputStream.close();
                    inputStream.close();
                }
                
                // Reached for every type once its branch finishes without an escaping exception,
                // whatever the HTTP status, so callers must inspect the callBack fields.
                doInBackgroundValue = "y";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                doInBackgroundValue = "n";
            }
        }
        
        return doInBackgroundValue;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) 
    {
    }
    
    @Override
    protected void onPostExecute(String result) 
    {
        cancel(true);
    }
    
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }
}
