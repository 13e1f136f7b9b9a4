/*
 * Each test opens the last identity step for a signed-in guest. It passes a UserInfoBean that
 * carries only a username, plus a list of colours already taken, and completes the step through
 * the menu. The new identity is then read from the server's store by nickname. The first test
 * checks which colour is offered first and stored; the second checks that switching to private
 * with a password and back to public leaves the identity public. The store is read only after the
 * activity finishes.
 */
package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.server.Store;

/** The last step of adding an identity: a colour no other identity has, then the new identity on the server. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountNextActivityTest {
    @Test
    public void theNewIdentityTakesTheFirstColourNotInUse() {
        ShellTests.signInGuest();
        // The palette's colours in order; marking colours[0] as taken should drop it from the
        // grid.
        int[] colors = ThemeUtils.getColors(RuntimeEnvironment.getApplication());
        ArrayList<String> inUse = new ArrayList<>();
        inUse.add(ThemeUtils.toColorString(RuntimeEnvironment.getApplication(), colors[0]));
        UserInfoBean identity = new UserInfoBean();
        identity.setUsername("Second me");
        // as AddAccountNextActivity.start builds it for AddAccountActivity
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAccountNextActivity.class)
                .putExtra("user", identity).putStringArrayListExtra("chosenColor", inUse);
        AddAccountNextActivity activity = Robolectric.buildActivity(AddAccountNextActivity.class, intent).setup().get();

        GridView grid = activity.findViewById(R.id.color_grid);
        // One colour in use leaves one fewer cell: with a palette of 8 the grid has 7, and cell 0
        // is colours[1].
        assertEquals(colors.length - 1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_complete);
        ShellTests.waitFor(activity::isFinishing);

        // The last user found with this nickname wins; assertNotNull then checks that one was
        // created.
        Store.User added = null;
        synchronized (ShellTests.server().store) {
            for (Store.User u : ShellTests.server().store.users.values()) {
                if ("Second me".equals(u.nickname)) {
                    added = u;
                }
            }
            assertNotNull(added);
            // The theme colour is stored in the new identity's v2 profile as a colour string, so
            // it is compared in the same string form.
            assertEquals(ThemeUtils.toColorString(activity, colors[1]),
                    ShellTests.server().store.v2Profiles.get(added.id).get("themeColor").getAsString());
        }
    }

    @Test
    public void anIdentityMadePrivateAndThenPublicIsAddedPublic() {
        ShellTests.signInGuest();
        UserInfoBean identity = new UserInfoBean();
        identity.setUsername("Open me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAccountNextActivity.class)
                .putExtra("user", identity).putStringArrayListExtra("chosenColor", new ArrayList<>());
        AddAccountNextActivity activity = Robolectric.buildActivity(AddAccountNextActivity.class, intent).setup().get();

        activity.findViewById(R.id.rl_private).performClick();
        // Choosing private opens a password dialog, taken here as the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShellTests.waitFor(() -> !dialog.isShowing());
        activity.findViewById(R.id.rl_public).performClick();
        ((GridView) activity.findViewById(R.id.color_grid)).performItemClick(null, 0, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_complete);
        ShellTests.waitFor(activity::isFinishing);

        synchronized (ShellTests.server().store) {
            for (Store.User u : ShellTests.server().store.users.values()) {
                if ("Open me".equals(u.nickname)) {
                    assertFalse(u.isPrivate);
                    // Returns as soon as the identity is found; leaving the loop means no user
                    // with that nickname exists.
                    return;
                }
            }
        }
        throw new AssertionError("no identity added");
    }
}
