/*
 * Checks the two ways IntentLauncher starts an intent, by reading what the Robolectric shadow of a
 * plain activity records as started.
 */
package com.welretra.radella.ui.members;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** How the member picker is opened: for a result to an activity, or without one from a context. */
@RunWith(RobolectricTestRunner.class)
public class IntentLauncherTest {

    @Test
    public void activityLauncherAsksForResultUnderItsRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7 must come back unchanged in the recorded start-for-result.
        IntentLauncher.forActivity(activity, 7).launch(new Intent("pick"));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals("pick", started.intent.getAction());
    }

    @Test
    public void contextLauncherStartsWithoutAskingForResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher launcher = IntentLauncher.forContext(activity);
        launcher.launch(new Intent("pick"));

        // startActivity is recorded with request code -1: no result comes back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Together with the request code 7 above, this tells the two launchers apart by their
        // recorded codes alone.
        assertEquals(-1, started.requestCode);
        assertEquals("pick", started.intent.getAction());
    }
}
