/*
 * Tests the last sign-up step, built with the phoneNumber and smsCode extras that the previous
 * step sends. Tapping next with a name and a password creates the account in the stub backend and
 * opens WelretraActivity. The account() helper finds the stored user by mobile number, so the
 * tests can check how the number was split, the encoded password and the language setting. The
 * other tests cover a missing password, a number that is already taken, and a sign-up made while a
 * guest is signed in, which must switch the session and the chat login over to the new user.
 */
package com.welretra.radella.ui.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** The last sign-up step, opened as RegisterByDeviceIdActivity opens it: the backend keeps the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCompleteActivityTest {
    /**
     * The extras mirror the intent from RegisterByDeviceIdActivity: the full number with its
     * country code, and an empty SMS code.
     */
    private static RegisterCompleteActivity open(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterCompleteActivity.class);
        intent.putExtra("phoneNumber", number);
        intent.putExtra("smsCode", "");
        return Robolectric.buildActivity(RegisterCompleteActivity.class, intent).setup().get();
    }

    /**
     * Returns the first stored user whose mobile equals the given digits, or null when none does.
     * The caller passes the number without its country code.
     */
    private static Store.User account(String mobile) {
        synchronized (ShellTests.server().store) {
            for (Store.User u : ShellTests.server().store.users.values()) {
                if (mobile.equals(u.mobile)) return u;
            }
        }
        return null;
    }

    @Test
    public void aNameAndPasswordRegisterTheNumberWithTheLanguageAndOpenTheMainScreen() {
        // sign-up starts with nobody signed in to the chat
        EMClient.getInstance().logout(true);
        RegisterCompleteActivity activity = open("966500000713");
        ((EditText) activity.findViewById(R.id.et_username)).setText("Nadia");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        Shadows.shadowOf(activity).clickMenuItem(R.id.next);

        // Waiting for either a new screen or a toast means a refusal fails the assertion at once
        // instead of timing out.
        ShellTests.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(WelretraActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The backend splits "966500000713" into the code "966" and the mobile "500000713", which
        // is why the lookup uses the shorter form.
        Store.User account = account("500000713");
        assertEquals("966", account.countryCode);
        assertEquals("Nadia", account.nickname);
        // The stored password is the app's encoding of the typed text, not the text itself.
        assertEquals(AppUtils.encodePassword("secret1"), account.password);
        // The language setting is sent in a later call than the account creation, so the test
        // waits for it.
        ShellTests.waitFor(() -> account.settings.containsKey("language"));
    }

    @Test
    public void nothingIsSentWithoutAPasswordAndATakenNumberIsRefused() {
        RegisterCompleteActivity activity = open("966500000714");
        ((EditText) activity.findViewById(R.id.et_username)).setText("Omar");
        Shadows.shadowOf(activity).clickMenuItem(R.id.next);
        // Without a password the client stops at the nick_pass_alert toast. The null lookup shows
        // that no account was created.
        assertEquals(activity.getString(R.string.nick_pass_alert), ShadowToast.getTextOfLatestToast());
        assertNull(account("500000714"));

        synchronized (ShellTests.server().store) {
            // Another user now owns the number, so the second attempt reaches the backend and is
            // refused there.
            Store.User owner = ShellTests.server().store.newUser(3);
            owner.countryCode = "966";
            owner.mobile = "500000714";
        }
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret2");
        Shadows.shadowOf(activity).clickMenuItem(R.id.next);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing. The refusal toast starts with the status 409.
        ShellTests.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("409"));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDeviceIdSignUpOverTheGuestEndsSignedInAsTheNewUserOnTheMainScreen() {
        Store.User guest = ShellTests.signInGuest();
        // The chat client must be logged in as the guest before sign-up starts, so the switch
        // checked further down is a real change.
        ShellTests.waitFor(() -> String.valueOf(guest.id).equals(EMClient.getInstance().getCurrentUser()));
        RegisterCompleteActivity activity = open("966500000715");
        ((EditText) activity.findViewById(R.id.et_username)).setText("Layla");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret5");
        Shadows.shadowOf(activity).clickMenuItem(R.id.next);

        ShellTests.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent main = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WelretraActivity.class.getName(), main.getComponent().getClassName());
        Store.User account = account("500000715");
        // The stored session now belongs to the new account, not to the guest.
        assertEquals(account.id, UserSessionManager.getInstance(activity).getUserId());
        ShellTests.waitFor(() -> String.valueOf(account.id).equals(EMClient.getInstance().getCurrentUser()));

        // the main screen's Mine tab shows the new user
        WelretraActivity home = Robolectric.buildActivity(WelretraActivity.class, main).setup().get();
        ((BottomNavigationBar) home.findViewById(R.id.bottom_navigation_bar)).selectTab(4, true);
        ShellTests.waitFor(() -> FeedTestSupport.withText(home.getWindow().getDecorView(), TextView.class, "Layla") != null);
        AppTests.assertOnScreen(FeedTestSupport.withText(home.getWindow().getDecorView(), TextView.class, "Layla"));
    }
}
