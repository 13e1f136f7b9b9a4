/*
 * Tests LocaleManager2, which sets the JVM default locale and the application's resource
 * configuration and saves the choice so that a new instance applies it again. The first test
 * chooses Arabic, resets the default to English and constructs a new manager, expecting Arabic
 * back, then clears the choice and expects English. The second chooses Arabic and then English on
 * an English device. restore puts the JVM default locale back after each test, since every test
 * changes it.
 */
package app.locale;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;
import android.view.View;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app-wide language that LocaleManager2 keeps for the activities of other packages. */
@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class LocaleManager2Test {
    /**
     * Captured when the test instance is created, before any test changes the default.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(before);
    }

    @Test
    public void chosenLanguageIsSavedAndAppliedRightToLeftOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        new LocaleManager2(app).setLocale(new Locale("ar"));
        assertEquals("ar", Locale.getDefault().getLanguage());

        // the next start of the process reads the saved choice
        Locale.setDefault(Locale.ENGLISH);
        // The constructor alone must read the saved Arabic choice and apply it to the default
        // locale and the configuration.
        new LocaleManager2(app);

        assertEquals("ar", Locale.getDefault().getLanguage());
        Configuration config = app.getResources().getConfiguration();
        assertEquals("ar", config.locale.getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, config.getLayoutDirection());

        // no choice: back to the fallback, English
        LocaleManager2.getInstance().setLocale(null);
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, app.getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    public void choosingTheDeviceLanguageAgainTurnsTheAppBackToIt() {
        Application app = RuntimeEnvironment.getApplication();
        // a device in plain English, the app's own fallback
        Locale.setDefault(Locale.ENGLISH);
        LocaleManager2 manager = new LocaleManager2(app);
        manager.setLocale(new Locale("ar"));

        // Choosing English must still rewrite the configuration and layout direction, even though
        // the JVM default is already English.
        manager.setLocale(Locale.ENGLISH);

        Configuration config = app.getResources().getConfiguration();
        assertEquals("en", config.locale.getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, config.getLayoutDirection());
    }
}
