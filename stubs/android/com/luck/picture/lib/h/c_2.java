// Stand-in for PictureSelector's image compressor (com.luck.picture.lib, its Luban builder under the
// shrunk name c_2; the served PictureSelector has another API). It re-encodes each image as JPEG
// into the target folder; a file it cannot decode is handed back as it is.
package com.luck.picture.lib.h;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final Context context;
    private String targetDir;
    private int quality = 80;
    private final List<String> paths = new ArrayList<>();

    private c_2(Context context) {
        this.context = context;
    }

    /** with(context) */
    public static c_2 d(Context context) {
        return new c_2(context);
    }

    /** setTargetDir(dir) */
    public c_2 c(String dir) {
        this.targetDir = dir;
        return this;
    }

    /** The JPEG quality, 0 to 100. */
    public c_2 a(int quality) {
        this.quality = Math.max(0, Math.min(100, quality));
        return this;
    }

    /** load(path) */
    public c_2 b(String path) {
        paths.add(path);
        return this;
    }

    /** get(): the compressed files, in load order. */
    public List<File> a() throws IOException {
        File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        List<File> out = new ArrayList<>();
        for (String path : paths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                out.add(new File(path));
                continue;
            }
            File target = new File(dir, System.nanoTime() + ".jpg");
            try (OutputStream os = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            } finally {
                bitmap.recycle();
            }
            out.add(target);
        }
        return out;
    }
}
