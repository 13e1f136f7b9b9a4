/*
 * Opens the gift rank screen in receive mode, as its extra selects. The receive fragment shows and
 * the send fragment is not yet added. Checking the send radio button then adds and shows the send
 * fragment and hides the receive one, which stays in the manager.
 */
package com.welretra.radella.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The gift rank screen as the chat room list's top view opens it: the chosen mode's rank shows, and the other tab switches to its own. */
@RunWith(RobolectricTestRunner.class)
public class PayRankUserActivityTest {
    @Test
    public void theReceiveRankOpensAndTheSendTabShowsTheSendRank() {
        ShellTests.signInGuest();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayRankUserActivity.class)
                .putExtra(PayRankUserActivity.EXTRA_MODE, PayRankUserActivity.MODE_RECEIVE);
        // setup() runs the lifecycle, so the initial fragment is attached before the checks.
        PayRankUserActivity activity = Robolectric.buildActivity(PayRankUserActivity.class, intent).setup().get();
        RadioGroup modes = activity.findViewById(R.id.mode);
        assertEquals(R.id.receive, modes.getCheckedRadioButtonId());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("rcvFragment").isVisible());
        // The send fragment does not exist until its mode is chosen.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sendFragment"));

        modes.check(R.id.send);
        // Idling the main looper runs the pending fragment transaction started by the radio
        // change.
        ShadowLooper.idleMainLooper();
        Fragment send = activity.getSupportFragmentManager().findFragmentByTag("sendFragment");
        assertTrue(send.isVisible());
        // The receive fragment is hidden, not removed, so it is still found by its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("rcvFragment").isHidden());
    }
}
