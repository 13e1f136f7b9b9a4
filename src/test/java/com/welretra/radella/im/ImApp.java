package com.welretra.radella.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.repository.UserSessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the app tests (ImAppRunner) share: waiting for the app's threads, signing in. */
public final class ImApp {
    private ImApp() {
    }

    /** Runs the main looper until the condition holds (the app works on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Signs in to the app as a new guest, as the app's first start does (UserSessionManager), and
     * waits until the session has logged in to IM. Returns the user id.
     */
    public static long signIn() {
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.loginAsGuest(host).subscribe(r -> { }, e -> { });
        waitFor(() -> session.getCurrentUser() != null && EMClient.getInstance().getCurrentUser() != null);
        return session.getCurrentUserId();
    }

    /** The first view of the given type in the tree under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
