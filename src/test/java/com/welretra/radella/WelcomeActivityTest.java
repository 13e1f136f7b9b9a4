/*
 * Tests the splash screen: it hands over to the main screen and finishes, and it shows a low-space
 * toast only when the files directory has 1 MB or less free. Free space is controlled through
 * Robolectric's StatFs registry.
 */
package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The exact toast text, trailing newline included, since showedToast compares the whole
     * string.
     */
    private static final String LOW_SPACE = "System space may be insufficient, Please clean up.\n";


    @Test
    public void splashOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WelretraApplication);
        AppTests.grantPermissions();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the first started intent so its target can be
        // checked after polling stops.
        AppTests.waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(WelretraActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // the machine's disk has room: no warning
        assertFalse(ShadowToast.showedToast(LOW_SPACE));
    }

    @Test
    public void warnsWhenTheFilesDirectoryHasAMegabyteOrLessFree() throws Exception {
        AppTests.grantPermissions();
        // 256 free blocks of 4 KB: 1 MB
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 256, 256);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(ShadowToast.showedToast(LOW_SPACE));
    }
}
