/*
 * Signs in a guest whose account starts public and opens the privacy screen. It checks that the
 * first list row is visible, then taps the private-account row and waits until the server's record
 * for the user is marked private.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** Privacy settings: the private-account switch is sent to the backend. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {
    @Test
    public void turningThePrivateAccountOnMakesTheAccountPrivateOnTheBackend() {
        Store.User me = ShellTests.signInGuest();
        assertFalse(me.isPrivate);
        PrivacySettingActivity activity = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();

        // the list has the screen below the toolbar: its rows show
        AppTests.assertOnScreen(((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(0));
        ShellTests.row(activity, R.string.private_account).performClick();
        // Nothing is read back from the screen; the server's flag alone shows the switch was sent.
        ShellTests.waitFor(() -> me.isPrivate);
    }
}
