/*
 * Tests CameraActivity in three situations. startForPhoto opens it with the intent
 * startPhotoCapture sends and checks that the intent carries MODE_PHOTO. Without a camera feature,
 * capture only shows the camera_unavailable toast. Closing finishes with RESULT_OK and an intent
 * marking the result as coming from the camera screen, with no path. The last test registers a
 * camera feature and an image-capture activity, creates the photo at the capture intent's output
 * uri and recreates the screen. It then delivers the result and expects PublishPostActivity to be
 * started with that photo's path.
 */
package com.welretra.radella.face.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.welretra.radella.R;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** The intent the picture selector builds for a photo, as startPhotoCapture starts it. */
    private CameraActivity startForPhoto() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 909 is passed, but only the started intent's mode extra is checked.
        CameraActivity.startPhotoCapture(caller, 909);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The default of -1 makes a missing mode extra fail the check.
        assertEquals(CameraActivity.MODE_PHOTO, started.getIntExtra(CameraActivity.EXTRA_MODE, -1));
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, started);
        return controller.setup().get();
    }

    @Test
    public void withoutACameraNothingIsTakenAndTheScreenStays() {
        CameraActivity camera = startForPhoto();
        camera.findViewById(R.id.camera_capture).performClick();

        // The toast must name the missing camera, and the screen must not finish.
        assertEquals(camera.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void closingAnswersWithNoPathForThePicker() {
        CameraActivity camera = startForPhoto();
        camera.findViewById(R.id.camera_close).performClick();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertTrue(result.getBooleanExtra("ISFromCameraActivity", false));
        // Defaults differ from the expected values, so mimeType must be present as -1 and
        // is_camera present as false.
        assertEquals(-1, result.getIntExtra("mimeType", 0));
        assertFalse(result.getBooleanExtra("is_camera", true));
        // No cameraPath extra is set when the user closes without a picture.
        assertNull(result.getStringExtra("cameraPath"));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedStillGoesOnToThePublisher() throws Exception {
        // a device with a camera and a camera app
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The package manager must both report a camera and resolve ACTION_IMAGE_CAPTURE; implicit
        // starts resolve only activities whose filter has the DEFAULT category, hence the
        // category.
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        packages.addActivityIfNotPresent(cameraApp);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(cameraApp, filter);

        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        controller.get().findViewById(R.id.camera_capture).performClick();
        Intent toCameraApp = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = toCameraApp.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo's place is the camera folder under the external files directory, named by the
        // output uri's last segment; creating it there plays the camera app's part.
        File photo = new File(new File(controller.get().getExternalFilesDir(null), "camera"), output.getLastPathSegment());
        // createNewFile returns true only if no file was there before, so the activity itself did
        // not create it.
        assertTrue(photo.createNewFile());
        // Drains the started activities so the next one read after the result is the publisher.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // the camera app's capture
        }

        // the system recreates the screen while the camera app is in front
        CameraActivity camera = controller.recreate().get();
        // The result goes to the recreated instance, so the photo path must have survived
        // recreation for picture_paths to name that file.
        shadowOf(camera).receiveResult(toCameraApp, Activity.RESULT_OK, null);

        Intent publish = shadowOf(camera).getNextStartedActivity();
        assertEquals(PublishPostActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), publish.getStringArrayListExtra("picture_paths").get(0));
    }
}
