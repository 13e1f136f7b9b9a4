/*
 * Checks the relay activity two ways under Robolectric. Started bare, with nothing in its intent,
 * it finishes itself during setup. Launched through launchRoute from a host activity, it is
 * started for a result, and the host's shadow records the intent and request code.
 */
package com.welretra.radella.im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The invisible relay that opens a route for a result (IMAssistActivity.launchRoute). */
@RunWith(RobolectricTestRunner.class)
public class IMAssistActivityTest {
    @Test
    public void startsTheRelayForAResultAndARelayWithNothingToDoCloses() {
        // setup() runs create, start and resume, so a finish called in any of them shows here as
        // isFinishing.
        IMAssistActivity idle = Robolectric.buildActivity(IMAssistActivity.class).setup().get();
        assertTrue(idle.isFinishing());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IMAssistActivity.launchRoute(host, "/payment/charge");

        // The shadow keeps each startActivityForResult call, so the test can read back the
        // component and code that launchRoute used.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(IMAssistActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is checked as it stands, so changing it in launchRoute fails this test.
        assertEquals(1125, started.requestCode);
    }
}
