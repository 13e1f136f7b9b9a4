package com.sytavik.accountkit.crypto;

import java.security.MessageDigest;

public class DigestUtils {

    /**
     * MD5 of the bytes (the request and reply sign), or null when it can't be computed.
     */
    public static byte[] md5(byte[] data) {
        return hash("MD5", data);
    }

    /**
     * SHA-1 of the bytes, for device ids.
     */
    public static byte[] digest(byte[] data) {
        return hash("SHA-1", data);
    }

    private static byte[] hash(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
