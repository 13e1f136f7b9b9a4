package com.welretra.radella;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test on the manifest's application (WelretraApplication) with the backend stand-in
 * started first: the app's network classes read its address when they load.
 */
public class AppRunner extends RobolectricTestRunner {
    static {
        // Once per JVM: this class also loads inside Robolectric's sandbox (the helpers below), and a
        // second server would change the address and key that the app has already read.
        if (System.getProperty(stubs.server.BackendServer.PROPERTY) == null) {
            stubs.server.BackendServer.start();
        }
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The user allows what the app asks for (as the launcher does). */
    public static void grantPermissions() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        org.robolectric.Shadows.shadowOf(app).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds (the app's timers and requests run on other threads). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Robolectric's clocks stand still between idles: count real 20 ms waits (15 s in all).
        boolean reached = condition.getAsBoolean();
        for (int i = 0; i < 750 && !reached; i++) {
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

    /**
     * Moves the clock past the picture selector's double-tap guard (com.luck.picture.lib.n.d_2, a
     * static): a tap that an earlier test in this JVM let through may lie ahead of this test's
     * clock, which starts again for each test. Then the next opening of the selector passes.
     */
    public static void passPickerDoubleTapGuard() {
        while (com.luck.picture.lib.n.d_2.a()) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
