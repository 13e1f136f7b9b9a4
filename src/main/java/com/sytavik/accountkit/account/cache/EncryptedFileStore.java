/*
 * Stores a string in a file as UTF-8 bytes encrypted by AesCipher, keyed with the bytes of a fixed
 * constant, and reads it back the same way. Reads return null on any failure. Writes go to a
 * temporary file that is then renamed over the target.
 */
package com.sytavik.accountkit.account.cache;

import com.sytavik.accountkit.crypto.AesCipher;
import com.sytavik.accountkit.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EncryptedFileStore {

    private static final String CIPHER_KEY = "YOUR_16_BYTE_KEY";
    private AesCipher cipher;

    public EncryptedFileStore() {
        cipher = new AesCipher(CIPHER_KEY.getBytes());
    }

    private byte[] encrypt(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("utf-8");
            return cipher.encrypt(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a missing path or a directory, an I/O error or a failed decryption. The
     * whole file is read into memory before it is decrypted.
     */
    public String readEncryptedFile(String path) {
        File file = new File(path);
        if (!file.exists() || file.isDirectory()) {
            return null;
        }

        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = StreamUtils.readFully(in);
            in.close();
            return decryptToString(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String decryptToString(byte[] data) {
        try {
            byte[] bytes = cipher.decrypt(data);
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void writeEncryptedFile(String content, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A null result means encoding or encryption failed, and nothing is written.
        byte[] encrypted = encrypt(content);
        if (encrypted == null) {
            return;
        }

        // Writing to path.tmp first leaves the old file intact if the write fails. If the rename
        // fails, the target is deleted and the rename retried once, and on any error the temp file
        // is removed.
        File target = new File(path);
        File temp = new File(path + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(encrypted);
            } finally {
                out.close();
            }
            if (!temp.renameTo(target)) {
                target.delete();
                if (!temp.renameTo(target)) {
                    throw new IOException("Could not replace " + path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
        }
    }
}
