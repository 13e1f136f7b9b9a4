package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** An identity's number on the profile: a code is sent to it, verified (a wrong one refused) and the number handed back, not bound to the account. */
@RunWith(RobolectricTestRunner.class)
public class ModifyIdentityMobileNumberActivityTest {
    @Test
    public void aVerifiedNumberIsHandedBackUnbound() throws Exception {
        Store.User me = ShellTests.signInGuest();
        // as UserInfoActivity.clickChangeMobileNumber opens it for an identity other than the account's own
        ModifyIdentityMobileNumberActivity activity = Robolectric.buildActivity(ModifyIdentityMobileNumberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyIdentityMobileNumberActivity.class)).setup().get();
        // the code shown once the server's answer for the user's country has come in
        String countryCode = com.welretra.radella.model.api.ApiService2.getInstance()
                .getCountryInfo(com.welretra.radella.utils.AppUtils.getLanguage(activity)).execute().body().get("icc");
        TextView shown = activity.findViewById(R.id.tv_country_code);
        ShellTests.waitFor(() -> countryCode.equals(shown.getText().toString()));
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("5550093");
        android.widget.Button send = FeedTestSupport.withText(activity.getWindow().getDecorView(),
                android.widget.Button.class, activity.getString(R.string.mena_accountkit_get_mobile_code));
        AppTests.assertOnScreen(send);
        send.performClick();
        ShellTests.waitFor(() -> ShellTests.server().verificationCode(countryCode, "5550093") != null);
        String code = ShellTests.server().verificationCode(countryCode, "5550093");

        // a wrong code is refused and the screen stays
        int toasts = ShadowToast.shownToastCount();
        ((EditText) activity.findViewById(R.id.et_sms_code)).setText(code + "1");
        shadowOf(activity).clickMenuItem(R.id.menu_complete);
        ShellTests.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_sms_code)).setText(code);
        shadowOf(activity).clickMenuItem(R.id.menu_complete);
        ShellTests.waitFor(activity::isFinishing);

        assertEquals(5000, shadowOf(activity).getResultCode());
        assertEquals(countryCode + "5550093", shadowOf(activity).getResultIntent().getStringExtra("phone_number"));
        synchronized (ShellTests.server().store) {
            assertNotEquals("5550093", me.mobile);
        }
    }
}
