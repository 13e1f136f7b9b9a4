/*
 * Walks the account kit's phone sign-in from the app's Egypt sign-up screen through AssistActivity
 * and LoginActivity. The test then checks that the intent to RegisterCompleteActivity carries an
 * access token, which the kit's stub server maps to the signed-up mobile. Each activity is built
 * from the intent that the one before it started, and the login result is handed back by hand, as
 * the system would do.
 */
package com.welretra.radella.ui.authorize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.AssistActivity;
import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.accountkit.LoginActivity;
import com.sytavik.accountkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sign-up by phone: the account kit signs the number in, and its access token goes on to the last step. */
@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class RegisterForEgyptActivityTest {

    @Test
    public void thePhoneSignInOfTheAccountKitHandsItsTokenToTheLastStep() {
        // The kit is set up, an account is signed up for the number, the file mena_account is
        // deleted from the app's files directory, and the kit is set up again, so the flow below
        // starts without that file.
        KitTestSupport.initKit();
        KitTestSupport.signUp("US", "500000021", "egypt1");
        new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "mena_account").delete();
        KitTestSupport.initKit();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RegisterForEgyptActivity.start(host);
        RegisterForEgyptActivity activity = Robolectric.buildActivity(RegisterForEgyptActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // onLoginPhone ignores its view here, as the null argument shows. It starts the kit's
        // AssistActivity.
        activity.onLoginPhone(null);

        ActivityController<AssistActivity> assist = Robolectric.buildActivity(AssistActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        Intent toLogin = shadowOf(assist.get()).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        TextView country = login.findViewById(R.id.country);
        // A US account expects the country label formatted with the prefix "1". The wait lets the
        // label settle before the number is typed.
        String us = login.getString(R.string.mena_accountkit_account_sms_prefix_country_format, "1");
        KitTestSupport.waitFor(() -> country.getText().toString().equals(us));
        ((EditText) login.findViewById(R.id.account_name)).setText("500000021");
        ((EditText) login.findViewById(R.id.password)).setText("egypt1");
        login.findViewById(R.id.login).performClick();
        KitTestSupport.waitFor(login::isFinishing);
        // Robolectric does not route results between activities, so the login's result code and
        // intent are delivered to the assist activity directly.
        shadowOf(assist.get()).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        KitTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterCompleteActivity.class.getName(), next.getComponent().getClassName());
        synchronized (KitTestSupport.SERVER.store) {
            // The token is resolved on the kit server, under its store's lock, to prove that it
            // belongs to the account signed in above.
            assertEquals("500000021", KitTestSupport.SERVER.store.byToken(next.getStringExtra("accessToken")).mobile);
        }
    }
}
