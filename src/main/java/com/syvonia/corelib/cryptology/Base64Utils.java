package com.syvonia.corelib.cryptology;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils
{
    /**
     * UTF-8 text to Base64 text (no line breaks).
     */
    public static String encodeText(String text)
    {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Base64 text back to the UTF-8 text.
     */
    public static String decodeText(String text)
    {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
