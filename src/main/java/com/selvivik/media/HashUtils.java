/*
 * Turns byte arrays into hexadecimal text and computes MD5 digests of strings and of file
 * contents. digest hashes a string's bytes, formats them through toHexDigits and upper-cases the
 * result. getFileMD5 streams a file through MD5 and formats the result in lowercase through
 * bytesToHexString. Either hash method prints any exception and returns null.
 */
package com.selvivik.media;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class HashUtils {

    /**
     * Each byte becomes two characters by indexing the digit table with its high and low nibble.
     * For byte -1, both nibbles are 15, which gives "ff". Null input returns null.
     */
    private static String toHexDigits(byte[] bytes) {
        if (bytes == null)
            return null;
        else {
            String str = "0123456789abcdef";
            StringBuilder builder = new StringBuilder(2 * bytes.length);
            int i = bytes.length;
            for (int j = 0; j < i; j++) {
                int n = bytes[j];
                builder.append(str.charAt((n & 0xF0) >> 4));
                builder.append(str.charAt(n & 0xF));
            }
            return builder.toString();
        }
    }

    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes "ff". A value
            // under 16, such as 10, yields the single digit "a" and gets a leading 0 to become
            // "0a".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static String digest(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            // getBytes() encodes with the platform default charset, so for non-ASCII text the hash
            // depends on that charset.
            messageDigest.update(s.getBytes());
            return toHexDigits(messageDigest.digest()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        byte[] buffer = new byte[1024];
        MessageDigest digest;
        try {
            int len = 0;
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                while (true) {
                    // Each pass reads up to 1024 bytes and feeds only the len bytes actually read.
                    // A return of -1 marks the end of the stream.
                    len = in.read(buffer, 0, 1024);
                    if (len == -1) break;
                    digest.update(buffer, 0, len);
                }
            } finally {
                // Closing in finally releases the stream even when a read throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest());
    }

}
