/*
 * Tests the picker's camera path end to end across three activities. A fake camera app is
 * registered for image-capture intents, the picker starts CameraActivity for a result, the camera
 * screen asks the camera app for a photo with an output URI, and the test writes that file itself.
 * Each result is then handed back by hand with receiveResult, in the order the system would
 * deliver them, and the picker's final result must list exactly that photo as a JPEG.
 */
package com.welretra.radella.WelretraPictureSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.face.camera.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The picker's camera tile: the camera screen takes the photo with the device's camera app, and the picker answers it. */
@RunWith(RobolectricTestRunner.class)
public class PickerCameraTest {
    @Test
    public void aPhotoTakenFromThePickerIsThePickersAnswer() throws Exception {
        AppTests.grantPermissions();
        // a device with a camera and a camera app
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Declares that the device has a camera.
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // An activity with an IMAGE_CAPTURE filter in the DEFAULT category is what lets an
        // implicit capture intent resolve; without the category the camera app would not be found.
        packages.addActivityIfNotPresent(cameraApp);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory("android.intent.category.DEFAULT");
        packages.addIntentFilterForActivity(cameraApp, filter);

        WelretraPictureSelectorActivity picker = Robolectric.buildActivity(WelretraPictureSelectorActivity.class).setup().get();
        picker.I();
        // Runs work posted to the main looper so the picker's request for CameraActivity has been
        // made before it is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult toCamera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        // Activities built one by one aren't linked, so the caller is set by hand to match the
        // picker's for-result launch.
        shadowOf(camera).setCallingActivity(picker.getComponentName());
        camera.findViewById(R.id.camera_capture).performClick();
        ShadowActivity.IntentForResult toCameraApp = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCameraApp.intent.getAction());
        // the camera app writes the photo where it was asked to
        Uri output = toCameraApp.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test assumes the output URI names a file in the camera folder under the external
        // files dir and writes a few bytes there, as a camera app would.
        File photo = new File(new File(camera.getExternalFilesDir(null), "camera"), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // With an output URI the photo lives in the file, so RESULT_OK comes with no data intent.
        shadowOf(camera).receiveResult(toCameraApp.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());

        // Forwards the camera screen's code and intent to the picker under the original request,
        // as the system does when the camera screen finishes.
        shadowOf(picker).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertTrue(picker.isFinishing());
        List<LocalMedia> picked = PictureSelector.obtainMultipleResult(shadowOf(picker).getResultIntent());
        assertEquals(1, picked.size());
        assertEquals(photo.getAbsolutePath(), picked.get(0).g());
        assertEquals("image/jpeg", picked.get(0).h());
    }
}
