package app.network.api.media.upload;

import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * The key pair of a new chunked upload: an id that joins its segments on the file host (the
 * "uploadid" header) and the signature sent with it (the "uploadsign" header), the MD5 of the id.
 */
public class UploadKeys {
    private UploadKeys() {
    }

    /** A fresh pair each call, or null when no digest is available. */
    public static Pair<String, String> get() {
        String id = UUID.randomUUID().toString().replace("-", "");
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b));
            }
            return new Pair<>(id, sign.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
