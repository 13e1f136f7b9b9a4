package com.sytavik.welretra.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.event.HomeEvent;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.model.MResponse;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.welretra.radella.WelretraApplication;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The session as the application wires it, signing in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {
    @BeforeClass
    public static void backend() {
        // the backend stand-in, before the application reads its address
        KitTestSupport.SERVER.baseUrl();
    }


    public static class TrackingActivity extends com.sytavik.welretra.lib.ui.LoginGuardActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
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
        KitTestSupport.waitFor(() -> observer.valueCount() + observer.errorCount() > 0);
        observer.assertNoErrors();
        ShadowLooper.idleMainLooper();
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

        MResponse<Object> signIn = await(session.loginAsGuest(activity));

        assertEquals(0, signIn.getCode());
        assertTrue(session.isLoggedIn());
        long uid = session.getUserId();
        assertEquals(uid, session.getCurrentUser().role.id);
        assertNotNull(app.database().getUserDb());
        // the application, the session's listener, signs the user in to IM
        KitTestSupport.waitFor(() -> String.valueOf(uid).equals(com.hyphenate.chat.EMClient.getInstance().getCurrentUser()));
        assertEquals(List.of(3), events.kinds);
        // the open screen hears of the sign-in
        assertEquals(List.of("login"), activity.calls);
        // a second guest sign-in is refused while one is open
        assertEquals(-1, await(session.loginAsGuest(activity)).getCode());

        await(session.logout(app));

        assertFalse(session.isLoggedIn());
        assertEquals(uid, session.getUserId());
        assertEquals(List.of(3, 1), events.kinds);
        // the same user, now without a token
        assertEquals(List.of("login", "kind 2"), activity.calls);
        // and is signed out of IM
        KitTestSupport.waitFor(() -> com.hyphenate.chat.EMClient.getInstance().getCurrentUser() == null);
        EventBus.getDefault().unregister(events);
    }
}
