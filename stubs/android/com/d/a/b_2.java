// Stand-in for a shrunk image-picker library (com.d.a, not served): the folder its pictures go to.
package com.d.a;

import android.content.Context;

import java.io.File;

public class b_2 {
    public static File a(Context context) {
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "pictures");
        dir.mkdirs();
        return dir;
    }
}
