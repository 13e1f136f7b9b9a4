/*
 * Seeds a verification code for a phone number in the server's store, then opens the password step
 * with that number and code. It enters a password and completes the step through the menu. It then
 * checks that the account on the server holds the local number and the encoded password, and that
 * the activity returns result code 5000 with the full number.
 */
package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The password step of adding a phone number: the verified number and the password bind to the account. */
@RunWith(RobolectricTestRunner.class)
public class AddPasswordActivityTest {
    @Test
    public void theVerifiedNumberAndThePasswordAreBoundAndReturned() {
        Store.User me = ShellTests.signInGuest();
        synchronized (ShellTests.server().store) {
            // The code is keyed by country code "966" and local number "5550001", while the intent
            // carries them joined as "9665550001".
            ShellTests.server().store.codes.put(Store.phoneKey("966", "5550001"), "246810");
        }
        // as AddPasswordActivity.start builds it for the mobile number screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPasswordActivity.class)
                .putExtra("phoneNumber", "9665550001").putExtra("smsCode", "246810");
        AddPasswordActivity activity = Robolectric.buildActivity(AddPasswordActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        shadowOf(activity).clickMenuItem(R.id.menu_complete);
        ShellTests.waitFor(activity::isFinishing);

        synchronized (ShellTests.server().store) {
            // The account keeps only the local part, without the 966 prefix.
            assertEquals("5550001", me.mobile);
            // The stored password is compared in AppUtils's encoded form, not as typed.
            assertEquals(AppUtils.encodePassword("secret1"), me.password);
        }
        assertEquals(5000, shadowOf(activity).getResultCode());
        assertEquals("9665550001", shadowOf(activity).getResultIntent().getStringExtra("phone_number"));
    }
}
