package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.sytavik.accountkit.AssistActivity;
import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.accountkit.LoginActivity;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.ui.setting.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A signed-up user who never set a nickname is led to the profile once the main screen signs them in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileGuideTest {
    @Test
    public void userWithoutANicknameIsGuidedToTheProfile() throws Exception {
        AppTests.grantPermissions();
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        WelretraActivity activity = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        AppTests.waitForSignIn();
        assertEquals(0, KitTestSupport.signUp("SA", "500000079", "guide123").code);
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        // the guest signs in to the new account on the kit's login screen (as a guarded action asks)
        com.sytavik.accountkit.MenaAccountKit.logout(activity);
        new java.io.File(activity.getFilesDir(), "mena_account").delete();
        session.login(activity).subscribe(r -> { }, e -> { });
        KitTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<AssistActivity> assist =
                Robolectric.buildActivity(AssistActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult request = shadowOf(assist.get()).getNextStartedActivityForResult();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        TextView country = screen.findViewById(com.sytavik.accountkit.R.id.country);
        // the kit has picked its default country once the field shows its code (not the layout's placeholder)
        KitTestSupport.waitFor(() -> country.getText().toString().startsWith(
                screen.getString(com.sytavik.accountkit.R.string.mena_accountkit_account_sms_prefix_country_format, "")));
        ((EditText) screen.findViewById(com.sytavik.accountkit.R.id.account_name)).setText("500000079");
        ((EditText) screen.findViewById(com.sytavik.accountkit.R.id.password)).setText("guide123");
        screen.findViewById(com.sytavik.accountkit.R.id.login).performClick();
        KitTestSupport.waitFor(screen::isFinishing);
        shadowOf(assist.get()).receiveResult(request.intent, android.app.Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // the app's side of the sign-in (its delayed steps run as the main clock moves)
        AppTests.waitFor(() -> session.getCurrentUser() != null
                && session.getCurrentUser().role.id == session.getUserId() && !session.isGuest(session.getUserId()));

        // the main screen (or, for another user, the main screen opened afresh) leads the account to the profile
        Intent[] guide = new Intent[1];
        WelretraActivity[] again = new WelretraActivity[1];
        java.util.List<String> seen = new java.util.ArrayList<>();
        try {
            AppTests.waitFor(() -> {
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    String started = next.getComponent().getClassName();
                    seen.add(started);
                    if (WelretraActivity.class.getName().equals(started) && again[0] == null) {
                        again[0] = Robolectric.buildActivity(WelretraActivity.class, next).setup().get();
                    } else if (UserProfileActivity.class.getName().equals(started)) {
                        guide[0] = next;
                    }
                }
                return guide[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("started " + seen + ", user " + session.getUserId() + " guest "
                    + session.isGuest(session.getUserId()), e);
        }
        assertTrue(guide[0].getBooleanExtra("guide", false));
    }
}
