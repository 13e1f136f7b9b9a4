/*
 * Covers how FaceBundleLoader treats prop bundle files in the prop directory. A file needs a
 * download when it is absent or its length differs from the listed filesize, and a wrong-size file
 * is deleted during that check. A filename that resolves outside the directory is neither fetched
 * nor counted as present, and createItem gives 0 for it. After initV3 with nothing else set up,
 * createItem also gives 0. The last test makes the stub backend serve a prop list and checks that
 * FacePropViewModel publishes it through LiveData.
 */
package com.welretra.radella.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sytavik.welretra.protocol.model.PropInfo;
import com.sytavik.welretra.protocol.model.PropListResult;
import com.welretra.radella.AppTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FaceBundleLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private PropInfo prop(String filename, long size) {
        PropInfo info = new PropInfo();
        info.filename = filename;
        info.filesize = size;
        return info;
    }

    private File write(String name, int bytes) throws IOException {
        // The name is appended to getPropDir as a string, so these paths rely on that directory
        // string ending in a separator.
        File file = new File(FaceConfig.getPropDir(context) + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void aDownloadedPropOfTheWrongSizeIsDroppedAndFetchedAgain() throws IOException {
        PropInfo missing = prop("cat.bundle", 10);
        // cat.bundle was never written, so a download is needed.
        assertTrue(FaceBundleLoader.needsDownload(context, missing));

        File whole = write("dog.bundle", 10);
        assertFalse(FaceBundleLoader.needsDownload(context, prop("dog.bundle", 10)));
        assertTrue(FaceBundleLoader.isDownloaded(context, prop("dog.bundle", 10)));

        File cut = write("fox.bundle", 4);
        // 4 bytes against a listed 10 means a download is needed, and the cut file is deleted; the
        // 10-byte dog.bundle is left in place.
        assertTrue(FaceBundleLoader.needsDownload(context, prop("fox.bundle", 10)));
        assertFalse(cut.exists());
        assertTrue(whole.exists());
    }

    @Test
    public void aPropNamedOutsideItsFolderIsNeitherFetchedNorRead() throws IOException {
        File outside = new File(new File(FaceConfig.getPropDir(context)).getParentFile(), "secret.bundle");
        outside.getParentFile().mkdirs();
        new FileOutputStream(outside).close();

        // "../" climbs one level to the empty file just created beside the prop folder. Its size 0
        // matches filesize 0, yet both checks answer false, so the path decides here, not the
        // size.
        PropInfo escaping = prop("../secret.bundle", 0);
        assertFalse(FaceBundleLoader.needsDownload(context, escaping));
        assertFalse(FaceBundleLoader.isDownloaded(context, escaping));
        assertEquals(0, FaceBundleLoader.createItem(context, escaping));
        // The file outside the folder survives, so needsDownload deletes nothing there.
        assertTrue(outside.exists());
    }

    @Test
    public void withoutALicenceNoFilterItemIsMade() throws IOException {
        write("ok.bundle", 8);
        // The bundle exists with the listed size, yet createItem still returns 0 after initV3.
        FaceBundleLoader.initV3(context);
        assertEquals(0, FaceBundleLoader.createItem(context, prop("ok.bundle", 8)));
    }

    @Test
    public void withNoPropListKeptTheServersListIsFetched() {
        PropListResult published = new PropListResult();
        published.versioncode = "2";
        published.config = Collections.singletonList(prop("cat.bundle", 10));
        // Sets the stub backend's reply on /api/common to a list with versioncode "2" and one
        // cat.bundle entry.
        BackendServer.start().on("/api/common", 98, c -> published);

        FacePropViewModel model = new FacePropViewModel(RuntimeEnvironment.getApplication());
        // Waits until the model has posted a list.
        AppTests.waitFor(() -> model.getPropListLiveData().getValue() != null);
        assertEquals("cat.bundle", model.getPropListLiveData().getValue().get(0).filename);
    }
}
