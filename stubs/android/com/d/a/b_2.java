// Stand-in for the image picker library that the app names under shrunk names (com.d.a; not served):
// b_2.a(context) is the folder the picked images are written to.
package com.d.a;

import android.content.Context;

import java.io.File;

public class b_2 {
    private b_2() {
    }

    public static File a(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File images = new File(dir, "picked");
        images.mkdirs();
        return images;
    }
}
