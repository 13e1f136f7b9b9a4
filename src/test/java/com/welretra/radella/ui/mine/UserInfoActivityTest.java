/*
 * Verifies that turning on the phone-sharing switch on one's profile page stores
 * sharingPhoneNumber in the server's v2 profile for that user. The switch is set programmatically.
 * The test polls the store until the field appears, asserts that it is true, and then waits for
 * the screen's progress dialog to close.
 */
package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Store;

/** One's profile page: turning on phone number sharing is saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Test
    public void sharingThePhoneNumberIsSaved() {
        Store.User me = ShellTests.signInGuest();
        UserInfoBean user = new UserInfoBean();
        user.setId(String.valueOf(me.id));
        user.setUsername("Info " + me.id);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("user", user)).setup().get();

        ((SwitchCompat) activity.findViewById(R.id.phone_switch)).setChecked(true);
        // A null profile means no save has arrived yet. Checking has() first avoids reading a
        // missing element when the profile exists without the field.
        ShellTests.waitFor(() -> {
            synchronized (ShellTests.server().store) {
                JsonObject profile = ShellTests.server().store.v2Profiles.get(me.id);
                return profile != null && profile.has("sharingPhoneNumber");
            }
        });
        synchronized (ShellTests.server().store) {
            // The field is only polled for presence above, so this line is what fails if the saved
            // value is false.
            assertEquals(true, ShellTests.server().store.v2Profiles.get(me.id).get("sharingPhoneNumber").getAsBoolean());
        }
        // the screen has the answer (its progress dialog is gone), so none is left for the next test
        ShellTests.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
