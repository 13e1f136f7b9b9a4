package com.sytavik.accountkit.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 * <p>使用CBC模式，PKCS5Padding填充，IV向量取自Key的前16字节.<br>
 * <b>Key的长度不能少于16字节！</b>
 */
public final class AesCipher {

    private static String transformation = "AES/CBC/PKCS5Padding";
    public final static int IV_LENGTH = 16;
    private SecretKey key;

    private IvParameterSpec iv;

    /**
     * Construct an AesCipher with user key.
     * @param key
     */
    public AesCipher(byte[] key) {
        initKey(key);
    }

    /**
     * Build initial vector.
     * @param keyData
     * @return IvParameterSpec may be null, and you should check it.
     */
    private synchronized IvParameterSpec buildIv(byte[] keyData) {
        if (iv != null) {
            return iv;
        }

        if (keyData.length < IV_LENGTH) {
            return null;
        }

        byte[] ivRaw = new byte[IV_LENGTH];
        System.arraycopy(keyData, 0, ivRaw, 0, ivRaw.length);
        iv = new IvParameterSpec(ivRaw);

        return iv;
    }

    /**
     * Init AES key.
     * @param key user key.
     */
    private void initKey(byte[] key) {
        //使用AES算法
        this.key = new SecretKeySpec(key, "AES");
    }

    /**
     * Decrypt data bytes
     * @param data buffer
     * @param offset data offset
     * @param length data length
     * @return plain bytes
     */
    public byte[] decrypt(byte[] data, int offset, int length) {
        return decryptWith(key.getEncoded(), data, offset, length);
    }

    public String decryptToString(byte[] data, int offset, int length) {
        try {
            byte[] plainData = decrypt(data, offset, length);
            return new String(plainData, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encrypt data bytes
     * @param data buffer
     * @param offset offset
     * @param length length
     * @return crypto bytes
     */
    public byte[] encrypt(byte[] data, int offset, int length) {
        return encryptWith(key.getEncoded(), data, offset, length);
    }

    public byte[] decrypt(byte[] data) {
        return decrypt(data, 0, data.length);
    }

    public byte[] encrypt(byte[] data) {
        return encryptWith(key.getEncoded(), data, 0, data.length);
    }
    
    public Cipher getDecryptCipher(){
    	Cipher cipher=null;
    	try {
			IvParameterSpec iv = this.buildIv(key.getEncoded()); 
			cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
		} catch(NoSuchAlgorithmException | InvalidAlgorithmParameterException |NoSuchPaddingException| InvalidKeyException e){
            e.printStackTrace();
        }
    	
    	return cipher;
    }

    public String decryptToString(byte[] data) {
        return decryptToString(data, 0, data.length);
    }

    public static byte[] generateKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);

            SecretKey key= keyGenerator.generateKey();
            return key.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypt data with user key.
     * @param key user key.
     * @param data cypto data.
     * @return plain data.
     */
    private byte[] decryptWith(byte[] key, byte[] data, int offset, int length) {
        try {
            IvParameterSpec iv = buildIv(key);
            Cipher cipher = Cipher.getInstance(transformation);

            cipher.init(Cipher.DECRYPT_MODE, this.key, iv);
            return cipher.doFinal(data, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encrypt data with user key.
     * @param key user key.
     * @param data plain data.
     * @param offset data offset
     * @param length data length
     * @return crypto data.
     */
    private byte[] encryptWith(byte[] key, byte[] data, int offset, int length) {
        try {
            IvParameterSpec iv = buildIv(key);
            Cipher cipher = Cipher.getInstance(transformation);

            cipher.init(Cipher.ENCRYPT_MODE, this.key, iv);
            return cipher.doFinal(data, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
