/*
 * Hashes text as UTF-8 with MD5 and returns the hex digest.
 */
package com.evtatix.ad.common;

import java.security.MessageDigest;

public class MD5Utils {
    /**
     * 32 位小写十六进制 MD5
     */
    public static String GetMD5Code(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // b & 0xff reads the byte as unsigned and %02x zero-pads it, so each byte gives
                // two characters, 32 in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // On any failure the input text itself is returned instead of a digest.
            return text;
        }
    }
}
