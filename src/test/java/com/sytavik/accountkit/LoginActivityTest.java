/*
 * Drives the account kit's LoginActivity screens under Robolectric against the shared backend:
 * manual login, the country picker, sign-up with an SMS code, the saved-accounts picker, automatic
 * login, password reset, finding the country of a forgotten number, and ScreenFragment's delegate
 * wiring. Accounts are created first with KitTestSupport.signUp, and initKit runs again so the kit
 * reloads its saved state. Robolectric does not deliver picker results by itself, so each test
 * starts the picker from the recorded intent and hands its result back with receiveResult. Waits
 * go through KitTestSupport.waitFor because the kit's work runs off the main thread and posts
 * back.
 */
package com.sytavik.accountkit;

import static com.welretra.radella.ui.post.FeedTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.activity.ActivityResultDispatcher;
import com.sytavik.accountkit.ui2.ScreenDelegate;
import com.sytavik.accountkit.ui2.ScreenFragment;
import com.welretra.radella.AppTests;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The plain Application replaces the manifest's application class, so the app's own startup does
 * not run.
 */
@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Sets up the kit before each test.
     */
    @Before
    public void setUp() {
        KitTestSupport.initKit();
    }

    @Test
    public void manualLoginScreenSignsInWithPhoneAndPassword() {
        // Registers the account this login will use.
        KitTestSupport.signUp("US", "500000011", "screen1");
        // a device with no saved accounts: the country comes from the device (US)
        new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "mena_account").delete();
        // Set up again after deleting the saved-accounts file, so the kit starts with no saved
        // account and takes the country from the device.
        KitTestSupport.initKit();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.FLAG, MenaAccountKit.LOIN_FLAG_UI_MANUAL);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TextView country = activity.findViewById(R.id.country);
        // The label expected is the country format filled with dialing code "1", which is what the
        // device country US gives.
        String us = activity.getString(R.string.mena_accountkit_account_sms_prefix_country_format, "1");
        // The country label is filled in asynchronously, so the test waits for it.
        KitTestSupport.waitFor(() -> country.getText().toString().equals(us));
        // the fields and buttons say what they do, not their ids
        AppTests.assertOnScreen(country);
        // The hint is checked against the fixed English word "Mobile".
        assertEquals("Mobile", ((EditText) activity.findViewById(R.id.account_name)).getHint().toString());
        assertShows(activity, R.id.forget, activity.getString(R.string.mena_accountkit_forget_password));
        assertShows(activity, R.id.show, activity.getString(R.string.mena_accountkit_hide_password));
        assertShows(activity, R.id.regiter, "Register");

        ((EditText) activity.findViewById(R.id.account_name)).setText("500000011");
        ((EditText) activity.findViewById(R.id.password)).setText("screen1");
        // Clicking login starts the sign-in with the number and password typed above.
        activity.findViewById(R.id.login).performClick();

        KitTestSupport.waitFor(activity::isFinishing);
        assertTrue(MenaAccountKit.isLogin());
        Intent result = shadowOf(activity).getResultIntent();
        // -1 is the default for a missing extra, so it cannot be mistaken for the success code 0.
        assertEquals(0, result.getIntExtra(ActivityResultDispatcher.RESULT_CODE_KEY, -1));
    }

    @Test
    public void countryPickedInTheCountryScreenBecomesTheLoginCountry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.FLAG, MenaAccountKit.LOIN_FLAG_UI_MANUAL);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TextView country = login.findViewById(R.id.country);
        // Waits until the country label is filled before clicking it.
        KitTestSupport.waitFor(() -> country.getText().length() > 0);

        country.performClick();
        // The shadow records the picker start; peek only looks, and the following get takes it.
        KitTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(MoreCountryActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built from the recorded intent, so the picker sees the same extras the login screen
        // sent.
        MoreCountryActivity picker = Robolectric.buildActivity(MoreCountryActivity.class, request.intent).setup().get();
        KitTestSupport.waitFor(() -> withText(picker.getWindow().getDecorView(), TextView.class, "Egypt") != null);
        // The click listener may sit on the row or on the text itself; the click goes to whichever
        // has it.
        View row = (View) withText(picker.getWindow().getDecorView(), TextView.class, "Egypt").getParent();
        (row.hasOnClickListeners() ? row : withText(picker.getWindow().getDecorView(), TextView.class, "Egypt")).performClick();
        assertTrue(picker.isFinishing());

        // Hands the picker's result code and intent back to the login screen by hand.
        shadowOf(login).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Egypt's dialing code 20 is expected in the label.
        KitTestSupport.waitFor(() -> country.getText().toString().contains("20"));
    }

    @Test
    public void registerPageAsksForTheSmsCodeAndSignsUpWithIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.FLAG, MenaAccountKit.LOIN_FLAG_UI_MANUAL);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The regiter button opens the sign-up page, whose button has the id register.
        login.findViewById(R.id.regiter).performClick();
        KitTestSupport.waitFor(() -> login.findViewById(R.id.register) != null);
        // the page shows the device's country, its prefix and the tip, and no placeholder words
        KitTestSupport.waitFor(() -> ((TextView) login.findViewById(R.id.mobile_prefix)).getText().length() > 0);
        assertShows(login, R.id.mobile_prefix, login.getString(R.string.mena_accountkit_account_sms_prefix_format, "1"));
        AppTests.assertOnScreen(login.findViewById(R.id.country));
        assertTrue(((TextView) login.findViewById(R.id.country)).getText().length() > 0);
        AppTests.assertOnScreen(login.findViewById(R.id.register_tip));
        // The country_land view must stay hidden on this page.
        assertFalse(login.findViewById(R.id.country_land).isShown());

        ((EditText) login.findViewById(R.id.mobile)).setText("500000041");
        ((EditText) login.findViewById(R.id.password)).setText("signup1");
        login.findViewById(R.id.register).performClick();
        // the code page sends the code as it shows
        KitTestSupport.waitFor(() -> login.findViewById(R.id.getMobileCode) != null);
        // The server records a code only once one is sent, so this proves the code page sent it
        // without any click.
        KitTestSupport.waitFor(() -> KitTestSupport.SERVER.verificationCode("US", "500000041") != null);
        AppTests.assertOnScreen(login.findViewById(R.id.getMobileCode));
        assertFalse(login.findViewById(R.id.not_available).isShown());
        ((EditText) login.findViewById(R.id.mobilecode)).setText(KitTestSupport.SERVER.verificationCode("US", "500000041"));
        login.findViewById(R.id.ok).performClick();
        KitTestSupport.waitFor(login::isFinishing);
        assertTrue(MenaAccountKit.isLogin());
        // The signed-in username is the bare number, without the country prefix.
        assertEquals("500000041", com.sytavik.accountkit.api.AccountKitClient.getAccount().getUsername());
    }

    /** The view shows these words on screen. */
    private static void assertShows(android.app.Activity activity, int id, String words) {
        // Checks the exact text first, then that the view is really visible on screen.
        TextView view = activity.findViewById(id);
        assertEquals(words, view.getText().toString());
        AppTests.assertOnScreen(view);
    }

    /**
     * Builds the login screen with the given flag and runs it through setup, so it is created,
     * started and resumed.
     */
    private LoginActivity startLogin(int flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.FLAG, flag);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void savedAccountsPickerDropsOneAndFillsInTheOther() {
        KitTestSupport.signUp("SA", "500000061", "pick11");
        KitTestSupport.signUp("SA", "500000062", "pick22");
        // Set up again after two sign-ups, so the kit loads both saved accounts.
        KitTestSupport.initKit();

        LoginActivity login = startLogin(MenaAccountKit.LOIN_FLAG_UI_MANUAL);
        View expand = login.findViewById(R.id.expand);
        // The expand control becomes visible once saved accounts are loaded.
        KitTestSupport.waitFor(() -> expand.getVisibility() == View.VISIBLE);
        expand.performClick();
        // The click starts the picker at once, so no wait is needed before reading the started
        // intent.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(MoreAccountActivity.class.getName(), request.intent.getComponent().getClassName());
        java.util.List<com.sytavik.accountkit.account.cache.Account> records =
                request.intent.getParcelableArrayListExtra(MoreAccountActivity.RECORD_LIST);
        // Both saved accounts are in the intent. The test assumes the picker lists them in this
        // order, so deleting row 0 leaves record 1.
        assertEquals(2, records.size());
        String kept = records.get(1).getName();
        String keptShown = records.get(1).getDisplayName();

        MoreAccountActivity picker = Robolectric.buildActivity(MoreAccountActivity.class, request.intent).setup().get();
        ViewGroup list = picker.findViewById(R.id.lv);
        KitTestSupport.waitFor(() -> list.getChildCount() == 2);
        // The image button in row 0 removes that account from the list.
        list.getChildAt(0).findViewById(R.id.imageButton).performClick();
        KitTestSupport.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());

        shadowOf(login).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The login screen fills the account field with the kept account's display name, not its
        // name.
        KitTestSupport.waitFor(() -> ((TextView) login.findViewById(R.id.account_name)).getText().toString().equals(keptShown));
        KitTestSupport.Outcome<java.util.List<com.sytavik.accountkit.account.cache.Account>> saved = KitTestSupport.outcome();
        // Reading the accounts from the kit shows the deletion was saved, not just removed from
        // the picker's list.
        com.sytavik.accountkit.api.AccountKitClient.listAccounts(saved);
        assertEquals(1, saved.await().data.size());
        assertEquals(kept, saved.data.get(0).getName());
    }

    @Test
    public void automaticLoginSignsInWithTheSavedAccount() {
        KitTestSupport.signUp("SA", "500000063", "auto11");
        String uid = com.sytavik.accountkit.api.AccountKitClient.getAccount().getUid();
        KitTestSupport.initKit();

        // The automatic flag finishes the screen with no input, signed in as the account that was
        // just registered.
        LoginActivity login = startLogin(MenaAccountKit.LOGIN_FLAG_UI_AUTO);
        KitTestSupport.waitFor(login::isFinishing);
        assertEquals(uid, MenaAccountKit.getUser().getUid());
        assertEquals(0, shadowOf(login).getResultIntent().getIntExtra(ActivityResultDispatcher.RESULT_CODE_KEY, -1));
    }

    @Test
    public void forgetPagesResetThePasswordWithTheSmsCode() {
        KitTestSupport.signUp("US", "500000071", "lost11");
        KitTestSupport.initKit();
        // Clears the stored codes so the later wait sees only the code the reset flow itself
        // sends.
        KitTestSupport.SERVER.store.codes.clear();

        LoginActivity login = startLogin(MenaAccountKit.LOIN_FLAG_UI_MANUAL);
        login.findViewById(R.id.forget).performClick();
        // forgetCountry appearing shows the reset page is open.
        KitTestSupport.waitFor(() -> login.findViewById(R.id.forgetCountry) != null);
        ((EditText) login.findViewById(R.id.mobile)).setText("500000071");
        login.findViewById(R.id.ok).performClick();

        KitTestSupport.waitFor(() -> login.findViewById(R.id.mobile_layout) != null);
        TextView mobileType = login.findViewById(R.id.mobile_type);
        KitTestSupport.waitFor(() -> mobileType.getText().toString().contains("500000071"));
        AppTests.assertOnScreen(mobileType);
        // Picks the phone option, then continues.
        login.findViewById(R.id.mobile_layout).performClick();
        login.findViewById(R.id.ok).performClick();

        // the code page sends the code as it shows
        KitTestSupport.waitFor(() -> login.findViewById(R.id.getMobileCode) != null);
        KitTestSupport.waitFor(() -> KitTestSupport.SERVER.verificationCode("US", "500000071") != null);
        // With the code field still empty, ok only shows a toast asking for the code.
        login.findViewById(R.id.ok).performClick();
        assertEquals("Enter the verification code", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.mobile_code)).setText(KitTestSupport.SERVER.verificationCode("US", "500000071"));
        ((EditText) login.findViewById(R.id.password)).setText("found22");
        login.findViewById(R.id.ok).performClick();
        String tip = login.getString(R.string.mena_accountkit_account_tip_new_password_login);
        // The toast that follows a successful reset.
        KitTestSupport.waitFor(() -> tip.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        KitTestSupport.Outcome<com.sytavik.accountkit.common.Nothing> signIn = KitTestSupport.outcome();
        com.sytavik.accountkit.api.AccountKitClient.signUp("US", "500000071", "found22", "", signIn);
        // Signing in with the new password must now return code 0.
        assertEquals(0, signIn.await().code);
    }

    @Test
    public void aForgottenCountryIsFoundFromTheNumberAndLeadsToTheResetChoice() {
        KitTestSupport.signUp("JO", "500000072", "lost12");
        KitTestSupport.initKit();

        LoginActivity login = startLogin(MenaAccountKit.LOIN_FLAG_UI_MANUAL);
        login.findViewById(R.id.forget).performClick();
        KitTestSupport.waitFor(() -> login.findViewById(R.id.forgetCountry) != null);
        // Clicking forgetCountry removes that view; the next page asks only for the number.
        login.findViewById(R.id.forgetCountry).performClick();
        KitTestSupport.waitFor(() -> login.findViewById(R.id.forgetCountry) == null);
        ((EditText) login.findViewById(R.id.mobile)).setText("500000072");
        login.findViewById(R.id.ok).performClick();

        // the countries the number is registered in, each row with the number
        KitTestSupport.waitFor(() -> login.findViewById(R.id.recyclerView) != null
                && ((ViewGroup) login.findViewById(R.id.recyclerView)).getChildCount() == 1);
        TextView row = login.findViewById(R.id.mobile_type);
        // The row ends with a space and the number.
        assertTrue(row.getText().toString().endsWith(" 500000072"));
        AppTests.assertOnScreen(row);
        login.findViewById(R.id.ok).performClick();

        KitTestSupport.waitFor(() -> login.findViewById(R.id.mobile_layout) != null
                && ((TextView) login.findViewById(R.id.mobile_type)).getText().toString().contains("500000072"));
        AppTests.assertOnScreen(login.findViewById(R.id.mobile_type));
    }

    @Test
    public void aScreenFragmentShowsItsDelegatesViewAndForwardsItsLifecycle() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView content = new TextView(host);
        content.setText("Screen");
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of each method called on ScreenDelegate, answers
        // createView with content, and returns null from all other methods.
        ScreenDelegate delegate = (ScreenDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ScreenDelegate.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("createView") ? content : null;
                });
        ScreenFragment fragment = new ScreenFragment();
        fragment.setDelegate(delegate);
        // commitNow runs the transaction at once, so the view and the lifecycle calls exist before
        // the checks.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        AppTests.assertOnScreen(content);
        // The exact order is expected; any added, missing or reordered delegate call fails the
        // test.
        assertEquals(Arrays.asList("createView", "onViewCreated", "onVisibilityChanged", "onStart"), calls);
    }
}
