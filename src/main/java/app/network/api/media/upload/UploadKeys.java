package app.network.api.media.upload;

import android.util.Pair;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The key pair of a new segmented upload: a fresh upload id, which the file host uses to put the
 * segments of one file together, and its MD5 signature.
 */
public final class UploadKeys {
    private UploadKeys() {
    }

    /** Null when the platform has no MD5. */
    public static Pair<String, String> get() {
        String id = UUID.randomUUID().toString().replace("-", "");
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            return new Pair<>(id, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
