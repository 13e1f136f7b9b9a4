// Stand-in for a shrunk image-picker library (com.d.a, not served): picks an image from the
// device's gallery (ACTION_GET_CONTENT), scales it to fit the given size, writes it as a JPEG of the
// given quality into the given folder and hands the file's path to the callback. Members under the
// names the app calls: a(dir), a(width, height), a(quality), a(callback), a(activity) to pick,
// a(requestCode, resultCode, data) for the result, a/b(Bundle) to save/restore, and
// a(requestCode, permissions, results).
package com.d.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class g {

    /** The pick's outcome. */
    public interface a_2 {
        void a(String imagePath);

        void a();
    }

    private static final int REQUEST_PICK = 0x6d61;
    private static final String STATE_DIR = "com.d.a.g.dir";

    private final Activity activity;
    private String dir;
    private int maxWidth = 800;
    private int maxHeight = 800;
    private int quality = 90;
    private a_2 callback;

    public g(Activity activity) {
        this.activity = activity;
        this.dir = activity.getCacheDir().getPath();
    }

    public void a(String dir) {
        this.dir = dir;
    }

    public void a(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public void a(int quality) {
        this.quality = quality;
    }

    public void a(a_2 callback) {
        this.callback = callback;
    }

    /** Opens the gallery. */
    public void a(Activity from) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        from.startActivityForResult(pick, REQUEST_PICK);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || callback == null) {
            return;
        }
        String path = data == null || data.getData() == null ? null : save(data.getData());
        if (path == null) {
            callback.a();
        } else {
            callback.a(path);
        }
    }

    public void a(Bundle outState) {
        outState.putString(STATE_DIR, dir);
    }

    public void b(Bundle savedState) {
        if (savedState != null && savedState.getString(STATE_DIR) != null) {
            dir = savedState.getString(STATE_DIR);
        }
    }

    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    private String save(Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File folder = new File(dir);
            folder.mkdirs();
            File file = new File(folder, "picked_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
