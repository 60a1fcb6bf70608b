/*
 * Stand-in for the analytics library's Base64 (not served): standard Base64 text without line
 * breaks, through android.util.Base64.
 */
package com.welritro.analytics;

public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
