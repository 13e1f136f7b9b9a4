package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** Changing the account's number: the number with the code sent to it is bound, and returned to the profile. */
@RunWith(RobolectricTestRunner.class)
public class ModifyMobileNumberActivityTest {
    @Test
    public void theNumberWithItsCodeIsBound() throws Exception {
        Store.User me = ShellTests.signInGuest();
        // as UserInfoActivity.clickChangeMobileNumber opens it for a number that is already set
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyMobileNumberActivity.class).putExtra("type", "change");
        ModifyMobileNumberActivity activity = Robolectric.buildActivity(ModifyMobileNumberActivity.class, intent).setup().get();
        // the code shown once the server's answer for the user's country has come in
        String countryCode = com.welretra.radella.model.api.ApiService2.getInstance()
                .getCountryInfo(com.welretra.radella.utils.AppUtils.getLanguage(activity)).execute().body().get("icc");
        TextView shown = activity.findViewById(R.id.tv_country_code);
        ShellTests.waitFor(() -> countryCode.equals(shown.getText().toString()));
        synchronized (ShellTests.server().store) {
            ShellTests.server().store.codes.put(Store.phoneKey(countryCode, "5550002"), "135790");
        }

        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("5550002");
        ((EditText) activity.findViewById(R.id.et_sms_code)).setText("135790");
        shadowOf(activity).clickMenuItem(R.id.menu_complete);
        ShellTests.waitFor(activity::isFinishing);

        synchronized (ShellTests.server().store) {
            assertEquals("5550002", me.mobile);
        }
        assertEquals(5000, shadowOf(activity).getResultCode());
        assertEquals(countryCode + "5550002", shadowOf(activity).getResultIntent().getStringExtra("phone_number"));
    }
}
