package com.welretra.radella.ui.user;

import android.app.Activity;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.repository.UserSessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.BackendServer;
import stubs.server.Store;

/**
 * The app (WelretraApplication) against the JVM's one backend stand-in, signed in as the app signs
 * in a guest: UserSessionManager.loginAsGuest.
 */
public final class PeopleTestSupport {
    public static final BackendServer SERVER = KitTestSupport.SERVER;

    private PeopleTestSupport() {
    }

    /** Signs in a guest through the app's session manager and answers the backend's record of it. */
    public static Store.User signIn() {
        grantPermissions();
        Activity host = Robolectric.buildActivity(LoginGuardActivity.class).setup().get();
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        AtomicBoolean done = new AtomicBoolean();
        session.loginAsGuest(host).subscribe(r -> done.set(true), e -> done.set(true));
        waitFor(done::get);
        waitFor(session::isLoggedIn);
        synchronized (SERVER.store) {
            return SERVER.store.users.get(session.getUserId());
        }
    }

    /** The user allows what the app asks for. */
    public static void grantPermissions() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            org.robolectric.Shadows.shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                    app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Store.User newUser(String nickname) {
        synchronized (SERVER.store) {
            Store.User user = SERVER.store.newUser(3);
            user.nickname = nickname;
            return user;
        }
    }

    /** The screen's first RecyclerView, laid out on a phone-sized frame. */
    public static androidx.recyclerview.widget.RecyclerView list(Activity activity) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return find(activity.getWindow().getDecorView());
    }

    /** Rows laid out after the main looper ran. */
    public static int rows(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildCount();
    }

    private static androidx.recyclerview.widget.RecyclerView find(android.view.View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The backend's groups, newest first, as "name:owner" (the stand-in keeps them to itself). */
    public static java.util.List<String> groupNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        synchronized (SERVER.store) {
            for (Object group : groups()) names.add(0, field(group, "name") + ":" + field(group, "owner"));
        }
        return names;
    }

    /** Hands the backend's group of that name to another owner (the signed-in user stays a member). */
    public static void setGroupOwner(String name, long owner) {
        synchronized (SERVER.store) {
            for (Object group : groups()) {
                if (name.equals(field(group, "name"))) {
                    try {
                        java.lang.reflect.Field f = group.getClass().getDeclaredField("owner");
                        f.setAccessible(true);
                        f.setLong(group, owner);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    private static java.util.Collection<?> groups() {
        try {
            java.lang.reflect.Field field = Class.forName("stubs.server.RoomApi").getDeclaredField("GROUPS");
            field.setAccessible(true);
            return ((java.util.Map<?, java.util.Map<Long, ?>>) field.get(null)).get(SERVER.store).values();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object group, String name) {
        try {
            java.lang.reflect.Field f = group.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(group);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds (requests run on their own threads). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // System.currentTimeMillis follows Robolectric's clock here: count real waits (about 30 s).
        boolean reached = condition.getAsBoolean();
        for (int i = 0; i < 1500 && !reached; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                new java.util.concurrent.CountDownLatch(1).await(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            reached = condition.getAsBoolean();
        }
        org.junit.Assert.assertTrue("condition not reached", reached);
    }
}
