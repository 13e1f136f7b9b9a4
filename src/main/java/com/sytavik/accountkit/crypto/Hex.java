/*
 * Converts between byte arrays and lowercase hexadecimal strings with two digits per byte.
 */
package com.sytavik.accountkit.crypto;

public class Hex {
    private Hex() {}
    private static char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String toHex(byte[] data) {
        if(data == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(data.length * 2);
        for(int i = 0; i < data.length; ++i) {
            // Masking before the unsigned shift removes sign extension: byte 0xA7 (-89) gives
            // index 0xA ('a') here and 7 on the next line, so "a7".
            sb.append(digits[(data[i] & 0xF0) >>> 4]);
            sb.append(digits[data[i] & 0xF]);
        }
        return sb.toString();
    }

    /**
     * Odd-length input returns null; each pair is parsed base 16, so a non-hex pair throws
     * NumberFormatException, and "ff" becomes 255, cast to byte -1.
     */
    public static byte[] fromHex(String str) {
        char[] data = str.toCharArray();
        if(data.length % 2 != 0) {
            return null;
        }

        byte[] bytes = new byte[data.length / 2];
        for(int i = 0; i < data.length; i=i+2) {
            String s = new String(data, i, 2);
            bytes[i / 2] = (byte)Integer.parseInt(s, 16);
        }
        return bytes;
    }
}
