package com.welretra.radella.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassportActivityTest {

    private static Intent request(String path, int version) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("welretra://passport" + path))
                .putExtra("app_version", version).putExtra("app_id", "app-1").putExtra("app_key", "key-1");
    }

    private static PassportActivity open(Intent intent, boolean fromAnotherApp) {
        ActivityController<PassportActivity> controller = Robolectric.buildActivity(PassportActivity.class, intent);
        // The calling activity is set before setup, since the refusal for a missing caller already
        // shows right after setup.
        if (fromAnotherApp) {
            shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.caller", "com.example.caller.Main"));
        }
        PassportActivity activity = controller.setup().get();
        // Work posted to the main looper during setup, such as a toast or a finish, runs only once
        // the looper is idled.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void signedInUserGetsAnAuthCodeForTheCallingApp() throws Exception {
        AppTests.grantPermissions();
        // the main screen signs the user in (as a guest) when none is stored
        Robolectric.buildActivity(WelretraActivity.class).setup();
        AppTests.waitForSignIn();

        PassportActivity activity = open(request("/login", 1), true);
        activity.findViewById(R.id.auth_confirm).performClick();
        // The code arrives asynchronously after the click, so the test waits for the activity to
        // finish before reading its result.
        AppTests.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("authcode"));
    }

    @Test
    public void requestsThatCannotBeServedFinishCancelled() {
        PassportActivity noCaller = open(request("/login", 1), false);
        assertTrue(noCaller.isFinishing());
        // Without a calling activity the request is refused with the passport_param_illegal toast.
        assertEquals(noCaller.getString(R.string.passport_param_illegal), ShadowToast.getTextOfLatestToast());

        // With a caller but a /share path the screen also finishes, with RESULT_CANCELED.
        PassportActivity otherPage = open(request("/share", 1), true);
        assertTrue(otherPage.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(otherPage).getResultCode());
    }

    @Test
    public void anIncompatibleVersionOnlyOffersCancel() {
        PassportActivity activity = open(request("/mine", 7), true);
        // For version 7 the confirm button is hidden, leaving only cancel.
        assertEquals(View.GONE, activity.findViewById(R.id.auth_confirm).getVisibility());
        activity.findViewById(R.id.auth_cancel).performClick();
        // The cancel click's finish is only seen after the looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
