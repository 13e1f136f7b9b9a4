/*
 * Replaces the media store with VideoStore, a content provider that returns a fixed list of paths,
 * so VideoFolderActivity's grid shows exactly those videos. The first test picks the second video,
 * writes text in PublishPostActivity, and publishes. It then finds the queued operation in
 * PostPublishManager by its text and checks that it is a video post with that path and type 2. The
 * second test writes a real file, publishes it, and waits for the folder screen to finish. It then
 * opens the main activity, selects the home tabs' videos page, and waits until the post's text
 * appears on screen.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.ui.base.TabArgs;
import com.welretra.radella.ui.home.HomeTabFragment;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** A video picked from the device's videos opens the publisher, which queues it as a video post; once posted, the folder closes and the video shows on the videos page. */
@RunWith(ImAppRunner.class)
public class VideoFolderActivityTest {

    /** The device's media store: the paths of its videos, newest first. */
    public static class VideoStore extends ContentProvider {
        /**
         * The field is static, so each test can set the paths before the provider is built without
         * holding the provider instance.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A query on any other URI fails the test, which ties the folder screen to external
            // video content.
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, uri);
            // Each row holds one value, so addRow throws for a projection with any other number of
            // columns whenever paths is non-empty.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows keep the array's order, so the first path is treated as the newest.
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not expected here, and any attempt throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Searches the view tree depth-first and returns the first RecyclerView it finds, or null if
     * there is none; this is how the grid is found without an id.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPickedVideoIsQueuedAsAVideoPost() {
        FeedTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        VideoStore.paths = new String[]{"/sdcard/DCIM/boats.mp4", "/sdcard/DCIM/harbour.mp4"};
        // Registering under the media store authority makes resolver queries for MediaStore URIs
        // reach VideoStore.
        Robolectric.buildContentProvider(VideoStore.class).create(MediaStore.AUTHORITY);
        // as the capture screen's folder button starts it
        VideoFolderActivity folder = Robolectric.buildActivity(VideoFolderActivity.class,
                new Intent().setClass(app, VideoFolderActivity.class)).setup().get();
        RecyclerView grid = list(folder.getWindow().getDecorView());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Measuring and laying out inside a fixed 600 by 800 box makes the grid bind its view
        // holders, since findViewHolderForAdapterPosition returns null for positions that have not
        // been laid out.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 800);
        // Position 1 is the second path, harbour.mp4.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        PublishPostActivity publisher = FeedTestSupport.startedActivity(PublishPostActivity.class);
        ((EditText) publisher.findViewById(R.id.content)).setText("the harbour at dusk");
        publisher.findViewById(R.id.publish).performClick();
        FeedTestSupport.waitFor(() -> queued("the harbour at dusk") != null);
        PostOperation operation = queued("the harbour at dusk");
        assertTrue(operation.isVideo());
        assertEquals("/sdcard/DCIM/harbour.mp4", operation.getFirstContent());
        assertEquals(2, operation.getPublishPostParam().type);
    }

    @Test
    public void aPostedVideoClosesTheFolderAndShowsOnTheHomeTabsVideosPage() throws Exception {
        FeedTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        java.io.File clip = new java.io.File(app.getCacheDir(), "dock.mp4");
        // Writes 4096 zero bytes so the file exists on disk, whereas the first test's paths are
        // never written.
        java.nio.file.Files.write(clip.toPath(), new byte[4096]);
        VideoStore.paths = new String[]{clip.getPath()};
        Robolectric.buildContentProvider(VideoStore.class).create(MediaStore.AUTHORITY);
        VideoFolderActivity folder = Robolectric.buildActivity(VideoFolderActivity.class,
                new Intent().setClass(app, VideoFolderActivity.class)).setup().get();
        RecyclerView grid = list(folder.getWindow().getDecorView());
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        PublishPostActivity publisher = FeedTestSupport.startedActivity(PublishPostActivity.class);
        ((EditText) publisher.findViewById(R.id.content)).setText("ferry at the dock");
        publisher.findViewById(R.id.publish).performClick();
        // the capture screen closes once the upload queue has posted it
        FeedTestSupport.waitFor(folder::isFinishing);

        // The TabArgs extras open the main activity on the follow tab, and the videos page is then
        // chosen through the TAB_RECOMMEND index.
        Intent intent = new Intent(app, WelretraActivity.class)
                .putExtras(TabArgs.create().setTab(WelretraActivity.TAB_FOLLOW_RAW_INDEX).getBundle());
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class, intent).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tabs are added after setup, so the test waits until the index exists before selecting
        // it.
        FeedTestSupport.waitFor(() -> tabs.getTabCount() > HomeTabFragment.TAB_RECOMMEND);
        tabs.getTabAt(HomeTabFragment.TAB_RECOMMEND).select();
        View root = main.getWindow().getDecorView();
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "ferry at the dock"));
        AppTests.assertOnScreen(FeedTestSupport.shownText(root, "ferry at the dock"));
    }

    /**
     * Returns the first operation in the publish manager whose params carry exactly this content,
     * or null; waitFor polls it until the publish click has queued one.
     */
    private static PostOperation queued(String content) {
        for (PostOperation operation : PostPublishManager.getInstance().getOperations()) {
            if (content.equals(operation.getPublishPostParam().content)) return operation;
        }
        return null;
    }
}
