/*
 * Puts an old description on the server and fetches it into the session, so the screen opens with
 * it. It then tries a 51-character text, which must be refused with a toast while the server keeps
 * the old words and the screen stays open. Last it saves a short text, which must be stored and
 * close the screen.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** The profile description: loaded from the backend, checked for length, saved to the backend. */
@RunWith(RobolectricTestRunner.class)
public class UserDescriptionModifyActivityTest {
    @Test
    public void aTooLongDescriptionIsRefusedAndAShortOneIsSavedAndClosesTheScreen() {
        Store.User me = ShellTests.signInGuest();
        me.synopsis = "old words";
        ShellTests.await(UserSessionManager.getInstance(RuntimeEnvironment.getApplication())
                .fetchUserInfo(RuntimeEnvironment.getApplication(), true, true));
        UserDescriptionModifyActivity activity =
                Robolectric.buildActivity(UserDescriptionModifyActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.textView);
        ShellTests.waitFor(() -> "old words".contentEquals(input.getText()));
        // Saving is a click on the button inside the save menu item's action view, not a selection
        // of the menu item itself.
        Runnable save = () -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.save).getActionView().findViewById(R.id.button).performClick();

        input.setText("x".repeat(51));
        save.run();
        // the check runs when the save request is subscribed, off the main thread
        ShellTests.waitFor(() -> activity.getString(R.string.description_length_error).equals(ShadowToast.getTextOfLatestToast()));
        // 51 characters are refused here while the 16 of the later text are accepted, so the
        // length limit lies between them.
        assertEquals("old words", me.synopsis);
        assertFalse(activity.isFinishing());

        input.setText("likes long walks");
        save.run();
        ShellTests.waitFor(activity::isFinishing);
        assertEquals("likes long walks", me.synopsis);
    }
}
