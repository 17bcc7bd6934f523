/*
 * Turns text into its MD5 digest, written as lowercase hex.
 */
package com.velvibex.baselib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5U {
    private MD5U() {
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits; null stays null.
     */
    public static String encrypt(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // & 0xFF turns the signed byte into 0..255, so -1 prints as "ff"; %02x pads 10 to
                // "0a", which keeps the result at 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
