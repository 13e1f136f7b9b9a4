/*
 * Signs a guest in and opens the friends step of sign-up, then presses the positive button of the
 * dialog the step shows during setup. It waits for the screen to finish and checks that the hobby
 * step was started.
 */
package com.welretra.radella.ui.authorize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The friends step of sign-up: allowed to read a phone without contacts, it goes on to the hobby step. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {
    @Test
    public void withNoContactsOnThePhoneTheHobbyStepOpens() {
        ShellTests.signInGuest();
        // The latest dialog is the one this screen showed during setup, so its positive button is
        // pressed straight after.
        AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The screen finishes asynchronously after the dialog is accepted, so it is polled for
        // before the started screen is read.
        ShellTests.waitFor(activity::isFinishing);
        assertEquals(HobbyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
