package com.welretra.radella;

/**
 * Tests on the manifest's application (WelretraApplication): the backend stand-in is the one of
 * KitTestSupport (launcher.BackendAddress points the app at it before each test), and the user
 * allows what the app asks for.
 */
public final class AppTests {
    private AppTests() {
    }

    /**
     * Waits until the guest sign-in that the main screen starts has ended (token and role in), so
     * that no sign-in is still running when the next test's application starts.
     */
    public static void waitForSignIn() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        waitFor(() -> com.sytavik.welretra.repository.UserSessionManager.getInstance(app).isLoggedIn()
                && com.sytavik.welretra.repository.UserSessionManager.getInstance(app).getCurrentUser() != null);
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

    /** The view is on screen: shown, with a non-zero size after the looper's layout pass. */
    public static void assertOnScreen(android.view.View view) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.junit.Assert.assertNotNull("view missing", view);
        org.junit.Assert.assertTrue(view + " not shown", view.isShown());
        org.junit.Assert.assertTrue(view + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
    }

    /** A new entry of the device's media store collection: its file, whose folder is made, for the test to write. */
    public static java.io.File galleryFile(android.net.Uri collection, String name, String mimeType) {
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues entry = new android.content.ContentValues();
        entry.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, name);
        entry.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType);
        try (android.database.Cursor gallery = resolver.query(resolver.insert(collection, entry),
                new String[]{android.provider.MediaStore.MediaColumns.DATA}, null, null, null)) {
            gallery.moveToFirst();
            java.io.File file = new java.io.File(gallery.getString(0));
            file.getParentFile().mkdirs();
            return file;
        }
    }
}
