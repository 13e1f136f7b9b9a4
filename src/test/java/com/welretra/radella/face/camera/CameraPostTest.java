package com.welretra.radella.face.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.base.TabArgs;
import com.welretra.radella.ui.home.ChatRoomTabTest;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.server.Store;

/** The main bar's Post button: a photo taken on the camera screen goes to the publisher, is posted with its text and shows in the open feed. */
@RunWith(ImAppRunner.class)
public class CameraPostTest {

    @Test
    public void aPhotoFromThePostButtonIsPostedAndShowsInTheFeed() throws Exception {
        FeedTestSupport.signIn();
        // a device with a camera and a camera app
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        packages.addActivityIfNotPresent(cameraApp);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory("android.intent.category.DEFAULT");
        packages.addIntentFilterForActivity(cameraApp, filter);

        Intent home = new Intent(RuntimeEnvironment.getApplication(), WelretraActivity.class)
                .putExtras(TabArgs.create().setTab(WelretraActivity.TAB_FOLLOW_RAW_INDEX).getBundle());
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class, home).setup().get();
        // the home tab's Follow page stays open under the post
        TabLayout tabs = main.findViewById(R.id.tabs);
        FeedTestSupport.waitFor(() -> tabs.getTabCount() > 0);
        tabs.getTabAt(0).select();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(2, true);
        CameraActivity camera = ChatRoomTabTest.started(CameraActivity.class);
        camera.findViewById(R.id.camera_capture).performClick();
        ShadowActivity.IntentForResult toCameraApp = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCameraApp.intent.getAction());
        // the camera app writes the photo where it was asked to
        Uri output = toCameraApp.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(new File(camera.getExternalFilesDir(null), "camera"), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far, the camera app's capture among them
        }
        shadowOf(camera).receiveResult(toCameraApp.intent, Activity.RESULT_OK, null);

        PublishPostActivity publisher = ChatRoomTabTest.started(PublishPostActivity.class);
        ((EditText) publisher.findViewById(R.id.content)).setText("kites over the pier");
        publisher.findViewById(R.id.publish).performClick();
        Store store = FeedTestSupport.server().store;
        FeedTestSupport.waitFor(() -> {
            synchronized (store) {
                return store.posts.values().stream().anyMatch(p -> p.content.equals("kites over the pier")
                        && pictures(p).contains("/files/"));
            }
        });

        // the same main screen's Follow page shows it, with no pull
        View root = main.getWindow().getDecorView();
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "kites over the pier"));
        AppTests.assertOnScreen(FeedTestSupport.shownText(root, "kites over the pier"));
    }

    /** The post's pictures as the stand-in keeps them (its JSON classes are the runner's, so read by reflection). */
    private static String pictures(Store.Post post) {
        try {
            return String.valueOf(Store.Post.class.getField("images").get(post));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
