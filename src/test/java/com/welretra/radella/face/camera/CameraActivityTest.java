package com.welretra.radella.face.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** The intent the picture selector builds for a photo, as startPhotoCapture starts it. */
    private CameraActivity startForPhoto() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.startPhotoCapture(caller, 909);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.MODE_PHOTO, started.getIntExtra(CameraActivity.EXTRA_MODE, -1));
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, started);
        return controller.setup().get();
    }

    @Test
    public void withoutACameraNothingIsTakenAndTheScreenStays() {
        CameraActivity camera = startForPhoto();
        camera.findViewById(R.id.camera_capture).performClick();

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
        assertEquals(-1, result.getIntExtra("mimeType", 0));
        assertFalse(result.getBooleanExtra("is_camera", true));
        assertNull(result.getStringExtra("cameraPath"));
    }
}
