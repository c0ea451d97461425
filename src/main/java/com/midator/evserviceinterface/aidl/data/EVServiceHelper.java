/*
 * Offers static helpers for the parcelable types: random keys drawn from a fixed symbol pool,
 * null-tolerant trimming, and hex encoding and decoding so byte arrays can travel as strings. For
 * non-null input, data2string and string2data undo each other.
 */
package com.midator.evserviceinterface.aidl.data;

import java.security.SecureRandom;

public class EVServiceHelper {

    public static final String ALPHA_SYMBOLS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String NUMERIC_SYMBOLS = "0123456789";
    public static final String SPECIAL_SYMBOLS = "!@#$%^&*()_+`-={}|[]:;'<>?,.";

    /**
     * Every generate call shares this single SecureRandom.
     */
    private static SecureRandom random = new SecureRandom();

    public static String generate(int length) {
        StringBuilder key = new StringBuilder();
        // The pool holds 52 letters, 10 digits and 28 special characters, 90 symbols in all, and
        // each pick is uniform over it.
        String keySymbols = ALPHA_SYMBOLS + NUMERIC_SYMBOLS + SPECIAL_SYMBOLS;
        for (int i = 0; i < length; i++) {
            char ch = keySymbols.charAt(random.nextInt(keySymbols.length()));
            key.append(ch);
        }
        return key.toString();
    }

    public static String trim2empty(String src) {
        return (src!=null) ? src.trim() : "";
    }

    public static byte[] string2data(String s) {
        final byte[] data;
        if (s==null) {
            data = new byte[0];
        } else {
            // Two hex digits make one byte, so "0AFF" yields two bytes; a final odd digit is
            // dropped, and a non-hex pair throws NumberFormatException.
            data = new byte[s.length() / 2];
            for (int i = 0; i < data.length; i++) {
                // parseInt gives 0 to 255 and the cast wraps the value, so "FF" becomes -1.
                data[i] = (byte) Integer.parseInt("" + s.charAt(i * 2) + s.charAt(i * 2 + 1), 16);
            }
        }
        return data;
    }

    public static String data2string(byte[] data) {
        final String output;
        if (data==null) {
            output = "";
        } else {
            if (data.length==0) {
                output = "";
            } else {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < data.length; i++) {
                    // %02X gives two uppercase digits per byte, so -1 becomes "FF" and 10 becomes
                    // "0A".
                    s.append(String.format("%02X",data[i]));
                }
                output = s.toString();
            }
        }
        return output;
    }

}
