/*
 * Tests that the main screen's start-up upgrade check turns the test server's upgrade flag into a
 * confirm dialog, and what each answer to that dialog does. Each test writes the flag into the
 * shared server store under its lock, starts WelretraActivity from a signed-out IM client, waits
 * for the dialog by its tag, then acts on it. A flag of 0 brings no dialog, 2 brings a yes-only
 * dialog whose yes opens the Play Store listing, and 1 adds a no button whose press records the
 * declined version. The @After step puts the flag back to 0.
 */
package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.hyphenate.chat.EMClient;
import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.protocol.model.UpgradeResult;
import com.welretra.radella.util.PlayStoreHelper;
import com.welretra.radella.widget.ConfirmDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen asks the server for an upgrade as it starts (UpgradeCheck). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    /**
     * Runs after every test so that the next test's start-up check finds no offer, even if this
     * test failed midway.
     */
    @After
    public void noUpgrade() {
        offer(0);
    }

    private static void offer(int upgradeFlag) {
        // Every read and write of the server store in these tests holds the store's monitor, so
        // the flag is never changed halfway through another access.
        synchronized (KitTestSupport.SERVER.store) {
            KitTestSupport.SERVER.store.upgradeFlag = upgradeFlag;
        }
    }

    /**
     * Starts the main screen the same way each time: permissions granted, IM signed out so the
     * screen begins as on a fresh install, and the guest sign-in awaited before the activity is
     * returned.
     */
    private static WelretraActivity start() throws Exception {
        AppTests.grantPermissions();
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        WelretraActivity activity = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        AppTests.waitForSignIn();
        return activity;
    }

    /**
     * The dialog is found by the tag built from ConfirmDialogFragment's simple class name, so this
     * returns null until the dialog has been shown.
     */
    private static DialogFragment dialog(WelretraActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialogFragment.class.getSimpleName());
    }

    @Test
    public void anOfferedUpgradeOpensTheStoreListing() throws Exception {
        offer(2);
        WelretraActivity activity = start();
        // The check's answer arrives asynchronously, so the test polls for the dialog instead of
        // expecting it right after setup.
        AppTests.waitFor(() -> dialog(activity) != null);
        dialog(activity).getDialog().findViewById(R.id.ok).performClick();
        // Lets the click's posted work run on the main looper before the started activity is read.
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data string is also the failure message, so a mismatch shows the actual URL; it must
        // end with the app's own package as the listing id.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.welretra.radella"));
        // flag 2: the app closes once the store is open
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAnswerOrADeclineKeepsTheScreenAndAForcedDeclineIsRemembered() throws Exception {
        // Snapshot of how many checks the server has answered, taken before this screen starts;
        // with flag 0 there is no dialog, so a rising counter is the only sign this screen's own
        // check came back.
        int asked;
        synchronized (KitTestSupport.SERVER.store) {
            asked = KitTestSupport.SERVER.store.upgradeChecks;
        }
        WelretraActivity none = start();
        AppTests.waitFor(() -> {
            synchronized (KitTestSupport.SERVER.store) {
                return KitTestSupport.SERVER.store.upgradeChecks > asked;
            }
        });

        // not forced: there is only the yes button, and back declines
        offer(2);
        WelretraActivity declined = start();
        AppTests.waitFor(() -> dialog(declined) != null);
        // (the first screen's answer, 0, came a whole request before)
        assertNull(dialog(none));
        assertEquals(View.GONE, dialog(declined).getDialog().findViewById(R.id.cancel_layout).getVisibility());
        // Back on the dialog counts as a decline: nothing is started and the screen stays open.
        dialog(declined).getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(declined).getNextStartedActivity());
        assertFalse(declined.isFinishing());

        // forced: no is offered and saves the version, which is not offered again
        offer(1);
        WelretraActivity forced = start();
        AppTests.waitFor(() -> dialog(forced) != null);
        dialog(forced).getDialog().findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(forced).getNextStartedActivity());
        // Rebuilds the forced offer the server makes, for the next version code (for example 11
        // when the build's code is 10), and expects it to count as already handled after the no
        // press.
        UpgradeResult offered = new UpgradeResult();
        offered.upgradeflag = 1;
        offered.upgradeversioncode = BuildConfig.VERSION_CODE + 1;
        assertTrue(PlayStoreHelper.isUpgradeApplied(forced, offered));
    }

    @Test
    public void aCheckMissedOfflineIsMadeWhenTheNetworkReturns() throws Exception {
        AppTests.grantPermissions();
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored after the offline start.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the app sees itself as offline at start-up, so its upgrade check
        // is not answered.
        shadowOf(manager).setActiveNetworkInfo(null);
        offer(2);
        WelretraActivity activity = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        // Flushes the start-up work; even with flag 2 on the server, no dialog may appear while
        // offline.
        ShadowLooper.idleMainLooper();
        assertNull(dialog(activity));

        shadowOf(manager).setActiveNetworkInfo(online);
        // Restoring the network alone isn't seen by the app; the connectivity broadcast is what
        // lets it notice and make the missed check.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppTests.waitFor(() -> dialog(activity) != null);
        // The guest sign-in also began without a network, so the test waits for it to complete
        // before ending.
        AppTests.waitForSignIn();
    }
}
