// Stand-in for the image picker library that the app names under shrunk names (com.d.a.g; not served):
// a(activity) asks the system for an image (ACTION_GET_CONTENT); a(requestCode, resultCode, data)
// writes the picked image, scaled to fit the size given and compressed at the quality given, as a
// JPEG file in the folder given, and hands its path to the callback (a() when nothing was picked).
package com.d.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class g {
    /** The picker's answers: the path of the picked image, or a() for none. */
    public interface a_2 {
        void a(String path);

        void a();
    }

    static final int REQUEST_PICK = 0x1d0;
    private static final String KEY_DIR = "com.d.a.g.dir";

    private final Activity activity;
    private String dir;
    private int width = 800;
    private int height = 800;
    private int quality = 90;
    private a_2 callback;

    public g(Activity activity) {
        this.activity = activity;
        dir = b_2.a(activity).getPath();
    }

    /** The folder the picked image is written to. */
    public void a(String dir) {
        this.dir = dir;
    }

    /** The largest size of the written image. */
    public void a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The JPEG quality of the written image. */
    public void a(int quality) {
        this.quality = quality;
    }

    public void a(a_2 callback) {
        this.callback = callback;
    }

    /** Opens the system's image chooser. */
    public void a(Activity from) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        from.startActivityForResult(intent, REQUEST_PICK);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || callback == null) {
            return;
        }
        Uri picked = data == null ? null : data.getData();
        String path = resultCode == Activity.RESULT_OK && picked != null ? write(picked) : null;
        if (path != null) {
            callback.a(path);
        } else {
            callback.a();
        }
    }

    /** No permission is asked for: the system chooser hands the image over. */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void a(Bundle outState) {
        outState.putString(KEY_DIR, dir);
    }

    public void b(Bundle savedState) {
        if (savedState != null && savedState.getString(KEY_DIR) != null) {
            dir = savedState.getString(KEY_DIR);
        }
    }

    private String write(Uri picked) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(picked)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= width
                    && bounds.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = activity.getContentResolver().openInputStream(picked)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            File folder = new File(dir);
            folder.mkdirs();
            File out = new File(folder, "image_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
            return out.getPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
