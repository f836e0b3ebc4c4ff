package com.xiaomi.shop.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 for the statistics uploads.
 */
public class Coder {

    /**
     * Standard Base64 on one line.
     */
    public static String encodeBase64(byte[] data) {
        // NO_WRAP drops the line breaks Base64.DEFAULT would insert every 76 characters, so the
        // result stays on one line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Base64 of the UTF-8 bytes of data.
     */
    public static String encodeBase64(String data) {
        try {
            return encodeBase64(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this catch is not reached in practice.
            throw new RuntimeException(e);
        }
    }
}
