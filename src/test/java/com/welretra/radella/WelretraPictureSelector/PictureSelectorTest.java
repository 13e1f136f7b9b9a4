package com.welretra.radella.WelretraPictureSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.welretra.radella.AppTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {

    @Test
    public void thePickerOpensForResultOnceTheCameraIsAllowed() throws Exception {
        AppTests.grantPermissions();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppTests.passPickerDoubleTapGuard();
        PictureSelectorLauncher.openWelretraPictureSelector(host, 7);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        AppTests.waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivityForResult()) != null);
        assertEquals(WelretraPictureSelectorActivity.class.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(7, started[0].requestCode);
    }

    @Test
    public void anEmptyCaptureIsReturnedAsItCame() {
        WelretraPictureSelectorActivity picker = Robolectric.buildActivity(WelretraPictureSelectorActivity.class).setup().get();
        Intent capture = new Intent().putExtra("ISFromCameraActivity", true);
        picker.onActivityResult(909, Activity.RESULT_OK, capture);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertSame(capture, shadowOf(picker).getResultIntent());
    }
}
