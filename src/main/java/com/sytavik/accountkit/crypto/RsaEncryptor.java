/*
 * Encrypts bytes with an RSA public key using PKCS#1 v1.5 padding, reached only through the static
 * encrypt method. Each call builds a fresh instance, whose constructor parses a base-16 modulus
 * and the fixed exponent into a key. The modulus comes from the system property
 * welretra.backend.rsa, or the built-in value when that property is unset. Exceptions from key
 * building and encryption are printed and turned into null.
 */
package com.sytavik.accountkit.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    private static String transformation = "RSA/ECB/PKCS1Padding";
    private static String algorithm = "RSA";

    private static final String PUBLIC_EXPONENT =
            "010001";
    private static final String MODULUS =
            "977c3c387d69180b7d669f08ecc55281329ea26620ef8abe95127b6de2be0151" +
                    "42818b522014bef9833c22d37dec7db88924507bb24305d3f566453436fe2bdd";
    private RSAPublicKey publicKey;

    private RsaEncryptor() {
        initPublicKey();
    }

    private void initPublicKey() {
        // The property is read again on every encrypt call, so changing it affects later calls;
        // its value must be a base-16 modulus string.
        publicKey = RsaEncryptor.buildPublicKey(System.getProperty("welretra.backend.rsa", MODULUS), PUBLIC_EXPONENT);
    }

    public static byte[] encrypt(byte[] data) {
        return new RsaEncryptor().encryptWithKey(data);
    }

    /**
     * Both strings are parsed base 16; an invalid digit throws NumberFormatException here, outside
     * the try block below, so it propagates out of encrypt.
     */
    private static RSAPublicKey buildPublicKey(String moStr, String exStr) {
        BigInteger mo = new BigInteger(moStr, 16);
        BigInteger ex = new BigInteger(exStr, 16);

        return buildPublicKey(mo, ex);
    }

    private static RSAPublicKey buildPublicKey(
            BigInteger modulus, BigInteger publicExponent) {
        try {
            KeyFactory factory = KeyFactory.getInstance(algorithm);
            RSAPublicKeySpec publicKeySpec =
                    new RSAPublicKeySpec(modulus, publicExponent);
            return (RSAPublicKey) factory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null publicKey makes init throw, and the catch returns null; with PKCS#1 padding, input
     * longer than the modulus byte length minus 11 also fails and returns null.
     */
    public byte[] encryptWithKey(byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);

            // Encrypt the data with the public key
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
