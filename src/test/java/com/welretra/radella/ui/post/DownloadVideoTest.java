/*
 * Seeds a video post on the server and opens it in PostBrowserActivity. The test taps share and
 * then the popup's download item, and checks that DownloadVideoActivity finishes with the success
 * toast and that exactly the post's bytes reach the gallery. Gallery is a ContentProvider
 * registered under MediaStore.AUTHORITY. It records each insert by display name against a file in
 * the cache directory, so openFile hands the saver that file and the test can read it back. A
 * mounted primary storage volume is added to StorageManager's shadow before the download runs.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.home.ChatRoomTabTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import stubs.server.Store;

/** The post browser's share menu offers a video post's download, which saves the video in the device's gallery. */
@RunWith(ImAppRunner.class)
public class DownloadVideoTest {

    /** The device's media store: the files written into it, by name. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test reads what the provider instance recorded. The test clears it before
         * each run, and LinkedHashMap keeps entries in insertion order.
         */
        static final Map<String, File> saved = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The display name is the key, so a second insert with the same name replaces the
            // first file's entry.
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            saved.put(name, new File(getContext().getCacheDir(), "gallery-" + name));
            // The returned uri ends with the name, which openFile and delete read back as its last
            // path segment.
            return uri.buildUpon().appendPath(name).build();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A write mode such as "w" parses to flags that include create, so the cache file is
            // made on the first open for writing.
            return ParcelFileDescriptor.open(saved.get(uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row for any update and changes nothing.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Returns 1 when a file of that name was recorded, 0 otherwise.
            return saved.remove(uri.getLastPathSegment()) == null ? 0 : 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is typed as video/mp4.
            return "video/mp4";
        }
    }

    @Test
    public void downloadVideoSavesThePostsVideo() throws Exception {
        FeedTestSupport.signIn();
        // Grants permissions, so the app's storage access is not stopped by a permission request.
        AppTests.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        // A mounted primary volume at the app's external files directory, so the saver finds
        // mounted primary storage.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                app.getExternalFilesDir(null), "Phone", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        Gallery.saved.clear();
        // Registering under MediaStore.AUTHORITY sends the content resolver's media store calls to
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        byte[] clip = new byte[30000];
        // 30000 bytes cycling through 0 to 250, so a copy that is cut short or out of order
        // differs from the clip.
        for (int i = 0; i < clip.length; i++) clip[i] = (byte) (i % 251);
        Store.Post post = FeedTestSupport.seedPost("feed5 waves on the rocks");
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            // Type 1 makes the post a video post. Its images field then lists the single mp4 path,
            // which store.files serves with the clip's bytes.
            post.type = 1;
            FeedTestSupport.setField(post, "images", FeedTestSupport.json("[{\"url\":\"/files/" + post.id + ".mp4\"}]"));
            store.files.put("/files/" + post.id + ".mp4", clip);
        }

        PostBrowserActivity browser = FeedTestSupport.openBrowser(post);
        // The browser fills in after the server answers, so the test waits for the share button.
        FeedTestSupport.waitFor(() -> browser.findViewById(R.id.share_btn) != null);
        browser.findViewById(R.id.share_btn).performClick();
        // The share menu opens as a popup window, read from the application's shadow.
        FeedTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        View download = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.download_item);
        AppTests.assertOnScreen(download);
        download.performClick();

        // The download screen was started by the tap and is built here from that start.
        DownloadVideoActivity saver = ChatRoomTabTest.started(DownloadVideoActivity.class);
        // its progress and cancel button show while the video comes
        AppTests.assertOnScreen(saver.findViewById(R.id.cancel));
        FeedTestSupport.waitFor(saver::isFinishing);
        assertEquals(app.getString(R.string.download_video_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Gallery.saved.size());
        // The single saved file must hold the clip's bytes exactly.
        assertArrayEquals(clip, Files.readAllBytes(Gallery.saved.values().iterator().next().toPath()));
    }
}
