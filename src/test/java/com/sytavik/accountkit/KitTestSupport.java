package com.sytavik.accountkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

import stubs.server.BackendServer;

/**
 * One backend stand-in for the test JVM (the kit's URLs are static finals), the kit set up as the
 * app does it, and a wait for results that the kit posts to the main thread.
 */
public final class KitTestSupport {
    public static final BackendServer SERVER = BackendServer.start();

    private KitTestSupport() {
    }

    public static void initKit() {
        MenaAccountKitOptions options = new MenaAccountKitOptions();
        options.setAppId("test-app");
        options.setAppKey("test-key");
        options.setLanguage(MenaAccountKitOptions.LANGUAGE_EN);
        MenaAccountKit.init(RuntimeEnvironment.getApplication(), options);
    }

    public static final class Outcome<T> implements Callback<T> {
        public volatile boolean done;
        public int code;
        public String message;
        public T data;

        @Override
        public void onResult(int code, String message, T data) {
            this.code = code;
            this.message = message;
            this.data = data;
            this.done = true;
        }

        public Outcome<T> await() {
            waitFor(() -> done);
            return this;
        }
    }

    /** Runs the main looper until the condition holds (the kit's requests run on its own threads). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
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

    public static <T> Outcome<T> outcome() {
        return new Outcome<>();
    }

    /** Signs up a new number with its verification code, as RegisterFragment and MobileCodePage do. */
    public static Outcome<Nothing> signUp(String cc, String phone, String password) {
        Outcome<Nothing> sent = outcome();
        AccountKitClient.verifyPhone(cc, phone, sent);
        sent.await();
        Outcome<Nothing> done = outcome();
        AccountKitClient.registerWithPhone(cc, phone, password, SERVER.verificationCode(cc, phone), done);
        return done.await();
    }
}
