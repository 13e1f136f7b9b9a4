/*
 * Tests WelretraPictureSelectorActivity through its launcher and its result handling: opening it
 * for a result from a host activity, how capture results for request 909 are treated, and the
 * video size limit. Results are fed straight into onActivityResult, and outcomes are read from the
 * shadow's result code and intent.
 */
package com.welretra.radella.WelretraPictureSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.PictureSelector;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test builds its own activities, so no state is carried between them except what the app
 * keeps globally.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {

    @Test
    public void thePickerOpensForResultOnceTheCameraIsAllowed() throws Exception {
        AppTests.grantPermissions();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppTests.passPickerDoubleTapGuard();
        // Request code 7 must come back unchanged on the started request.
        PictureSelectorLauncher.openWelretraPictureSelector(host, 7);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The launch can happen after a delay, so the test polls and keeps the first request it
        // sees.
        AppTests.waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivityForResult()) != null);
        assertEquals(WelretraPictureSelectorActivity.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(7, started[0].requestCode);
    }

    @Test
    public void anEmptyCaptureIsReturnedAsItCame() {
        WelretraPictureSelectorActivity picker = Robolectric.buildActivity(WelretraPictureSelectorActivity.class).setup().get();
        // A successful capture with only the camera flag and no media: the picker finishes and
        // returns this very intent, so assertSame (not equals) checks it isn't rebuilt.
        Intent capture = new Intent().putExtra("ISFromCameraActivity", true);
        picker.onActivityResult(909, Activity.RESULT_OK, capture);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertSame(capture, shadowOf(picker).getResultIntent());
    }

    @Test
    public void aCancelledCaptureReturnsToTheList() {
        WelretraPictureSelectorActivity picker = Robolectric.buildActivity(WelretraPictureSelectorActivity.class).setup().get();
        // A cancelled capture has no data; the picker must stay open with its list both shown and
        // laid out (non-zero height).
        picker.onActivityResult(909, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
        android.view.View list = picker.findViewById(R.id.picture_recycler);
        assertTrue(list.isShown() && list.getHeight() > 0);
    }

    @Test
    public void aVideoOverTheLimitIsRefusedWithTheLimitNamed() throws Exception {
        // the device's gallery holds a video just over 1 MB
        Application app = RuntimeEnvironment.getApplication();
        File video = AppTests.galleryFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "big.mp4", "video/mp4");
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            // 1024 * 1024 + 1 = 1,048,577 bytes, one byte over 1 MB; setLength sizes the file
            // without writing its content.
            out.setLength(1024 * 1024 + 1);
        }
        Intent start = new Intent(app, WelretraPictureSelectorActivity.class)
                .putExtra(WelretraPictureSelectorActivity.EXTRA_MAX_VIDEO_SIZE, 1);
        WelretraPictureSelectorActivity picker = Robolectric.buildActivity(WelretraPictureSelectorActivity.class, start).setup().get();
        ((ListView) picker.findViewById(R.id.picture_recycler)).performItemClick(null, 0, 0);
        assertEquals("The video is too large. Pick one of 1 MB or less.", ShadowToast.getTextOfLatestToast());
        assertTrue(PictureSelector.obtainMultipleResult(shadowOf(picker).getResultIntent()).isEmpty());
    }
}
