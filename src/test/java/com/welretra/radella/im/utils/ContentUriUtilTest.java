/*
 * Writes an empty file into the app cache and asks ContentUriUtil for its content URI, checking
 * the scheme, the file provider's authority and the path under it. It then checks that getPath
 * turns a file URI back into the file's absolute path.
 */
package com.welretra.radella.im.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat file is opened by other apps through the app's file provider. */
@RunWith(RobolectricTestRunner.class)
public class ContentUriUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aCachedFileGetsAProviderUriAndBack() throws Exception {
        File file = new File(context.getCacheDir(), "voice.amr");
        // The file is created on disk, so the URI is made for a file that exists.
        file.createNewFile();

        Uri uri = ContentUriUtil.getUriForFile(context, file);

        assertEquals("content", uri.getScheme());
        assertEquals("com.welretra.radella.fileprovider", uri.getAuthority());
        // A file in the cache directory appears under the "cache" segment of the provider's path.
        assertEquals("/cache/voice.amr", uri.getPath());
        assertEquals(file.getAbsolutePath(), ContentUriUtil.getPath(context, Uri.fromFile(file)));
    }
}
