package app.locale;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language chosen in the app reaches the screens of other packages as they are created. */
@RunWith(RobolectricTestRunner.class)
public class LocaleForActivitiesTest {
    /** A screen of another package that makes its own resources, in English. */
    public static class LibraryScreen extends Activity {
        @Override
        protected void attachBaseContext(Context base) {
            Configuration english = new Configuration(base.getResources().getConfiguration());
            english.setLocale(Locale.ENGLISH);
            super.attachBaseContext(base.createConfigurationContext(english));
        }
    }

    @Test
    public void arabicChosenInTheAppTurnsAScreenWithItsOwnResourcesRightToLeft() {
        Application app = RuntimeEnvironment.getApplication();
        // what the settings screen does with a new language
        LocaleManager.applyLanguage(app, LocaleManager.ARABIC);
        LocaleManager2.getInstance().setLocale(LocaleManager.getLocale(app));

        Configuration screen = Robolectric.buildActivity(LibraryScreen.class).setup().get()
                .getResources().getConfiguration();
        assertEquals("ar", screen.getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, screen.getLayoutDirection());
    }
}
