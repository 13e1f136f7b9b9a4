/*
 * Runs UserSessionManager as the application wires it, against the test server. The first test
 * signs in as a guest. It checks the session state, the user database, the IM sign-in, the
 * HomeEvent types posted on EventBus and the callbacks on an open LoginGuardActivity, then repeats
 * those checks after logout. The second test signs in through the account kit's own screens,
 * driving AssistActivity and LoginActivity by hand. await is also used by other tests in the
 * package.
 */
package com.sytavik.welretra.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.event.HomeEvent;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.AssistActivity;
import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.accountkit.LoginActivity;
import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.welretra.model.MResponse;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.welretra.radella.WelretraApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.Store;

import static org.robolectric.Shadows.shadowOf;

/** The session as the application wires it, signing in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {

    /**
     * A LoginGuardActivity that records its session callbacks in order, so the tests can assert
     * the exact sequence the session delivered.
     */
    public static class TrackingActivity extends com.sytavik.welretra.lib.ui.LoginGuardActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate, which needs an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onLogin() {
            calls.add("login");
        }

        @Override
        public void onLogout() {
            calls.add("logout");
        }

        @Override
        public void onChangeKind(int kind) {
            calls.add("kind " + kind);
        }
    }

    /**
     * Records the type of every HomeEvent it receives while registered on the default EventBus.
     */
    public static class HomeEvents {
        final List<Integer> kinds = new ArrayList<>();

        @Subscribe
        public void onEvent(HomeEvent event) {
            kinds.add(event.type);
        }
    }

    /** Runs the session's request to its end (the kit answers on the main thread). */
    static <T> T await(io.reactivex.Observable<T> request) {
        TestObserver<T> observer = request.test();
        // The request runs off the test thread, so this polls until it has either a value or an
        // error.
        KitTestSupport.waitFor(() -> observer.valueCount() + observer.errorCount() > 0);
        observer.assertNoErrors();
        // Idling the main looper delivers the callbacks the kit posts to the main thread before
        // the caller's next assertions run.
        ShadowLooper.idleMainLooper();
        // Only the first emitted value is returned.
        return observer.values().get(0);
    }

    @Test
    public void guestSignInOpensTheUsersSessionAndLogoutKeepsOnlyTheirId() {
        WelretraApplication app = (WelretraApplication) RuntimeEnvironment.getApplication();
        TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        HomeEvents events = new HomeEvents();
        EventBus.getDefault().register(events);
        UserSessionManager session = UserSessionManager.getInstance(app);
        assertFalse(session.isLoggedIn());

        // The activity is passed in as the screen the sign-in runs from.
        MResponse<Object> signIn = await(session.loginAsGuest(activity));

        assertEquals(0, signIn.getCode());
        assertTrue(session.isLoggedIn());
        long uid = session.getUserId();
        // The user id is the same as the role id of the session's current user.
        assertEquals(uid, session.getCurrentUser().role.id);
        assertNotNull(app.database().getUserDb());
        // the application, the session's listener, signs the user in to IM
        KitTestSupport.waitFor(() -> String.valueOf(uid).equals(com.hyphenate.chat.EMClient.getInstance().getCurrentUser()));
        // Sign-in posts exactly one HomeEvent, of type 3.
        assertEquals(List.of(3), events.kinds);
        // the open screen hears of the sign-in (the registry delivers on the main thread)
        KitTestSupport.waitFor(() -> !activity.calls.isEmpty());
        assertEquals(List.of("login"), activity.calls);
        // a second guest sign-in is refused while one is open
        assertEquals(-1, await(session.loginAsGuest(activity)).getCode());

        await(session.logout(app));

        assertFalse(session.isLoggedIn());
        // After logout the session is signed out but still reports the same user id.
        assertEquals(uid, session.getUserId());
        // Logout adds a HomeEvent of type 1 after the sign-in's 3.
        assertEquals(List.of(3, 1), events.kinds);
        // the same user, now without a token
        KitTestSupport.waitFor(() -> activity.calls.size() > 1);
        // The activity is told of the logout through onChangeKind(2), not onLogout.
        assertEquals(List.of("login", "kind 2"), activity.calls);
        // and is signed out of IM
        KitTestSupport.waitFor(() -> com.hyphenate.chat.EMClient.getInstance().getCurrentUser() == null);
        // Unregistering keeps this subscriber from collecting events in later tests on the default
        // bus.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void accountSettingsSignInOnTheKitsScreenOpensTheSessionOfThatAccountThenItsPage() {
        WelretraApplication app = (WelretraApplication) RuntimeEnvironment.getApplication();
        // A code of 0 means the sign-up succeeded on the server.
        assertEquals(0, KitTestSupport.signUp("SA", "500000091", "phone91").code);
        long account = -1;
        // The server's store is shared with the server's threads, so it is locked while its users
        // are scanned for the new account's id.
        synchronized (KitTestSupport.SERVER.store) {
            for (Store.User u : KitTestSupport.SERVER.store.users.values()) {
                if (u.mobile.equals("500000091")) account = u.id;
            }
        }
        // a device that the account has signed out of, with no saved accounts
        MenaAccountKit.logout(app);
        // Deleting this file in the app's files directory clears the saved accounts, so the kit
        // shows its full login form.
        new File(app.getFilesDir(), "mena_account").delete();
        TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        UserSessionManager session = UserSessionManager.getInstance(app);

        // what the account settings screen does for a signed-out user
        TestObserver<MResponse<Integer>> login = session.login(activity).test();

        // the kit's screens: AssistActivity opens the login screen for a result
        KitTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Robolectric does not start activities, so the intent AssistActivity was launched with is
        // built into a real activity here.
        ActivityController<AssistActivity> assist =
                Robolectric.buildActivity(AssistActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // AssistActivity asks for the login screen with startActivityForResult; the recorded
        // request carries the intent for LoginActivity.
        ShadowActivity.IntentForResult request = shadowOf(assist.get()).getNextStartedActivityForResult();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        TextView country = screen.findViewById(com.sytavik.accountkit.R.id.country);
        // the kit has picked its default country once the field shows its code (not the layout's placeholder)
        KitTestSupport.waitFor(() -> country.getText().toString().startsWith(
                screen.getString(com.sytavik.accountkit.R.string.mena_accountkit_account_sms_prefix_country_format, "")));
        ((EditText) screen.findViewById(com.sytavik.accountkit.R.id.account_name)).setText("500000091");
        ((EditText) screen.findViewById(com.sytavik.accountkit.R.id.password)).setText("phone91");
        screen.findViewById(com.sytavik.accountkit.R.id.login).performClick();
        KitTestSupport.waitFor(screen::isFinishing);
        // The login screen's result is handed back to AssistActivity by hand, which is how the
        // kit's result reaches the session.
        shadowOf(assist.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // The session fills in its user only after the kit's result arrives, so the test waits for
        // that instead of the login observer.
        KitTestSupport.waitFor(() -> session.getCurrentUser() != null);
        assertTrue(session.isLoggedIn());
        assertEquals(account, session.getUserId());
        assertEquals(account, session.getCurrentUser().role.id);
        KitTestSupport.waitFor(() -> activity.calls.contains("login"));
        // then the kit's account page, as the account settings screen shows it
        List<String> opened = new ArrayList<>();
        // The started activities are drained on every poll and collected, because the account page
        // may be queued after other launches.
        KitTestSupport.waitFor(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                opened.add(next.getComponent().getClassName());
            }
            return opened.contains(AssistActivity.class.getName());
        });
        // The login observer is disposed because the test never waits for it to finish.
        login.dispose();
    }
}
