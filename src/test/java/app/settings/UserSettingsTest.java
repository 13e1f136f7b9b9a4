/*
 * Checks that UserSettings keeps values per user id: a new instance for the same id reads the
 * saved values back, while another id sees the defaults. The second test ties the mode to the
 * language LocaleManager applied, checks when setMode reports a change, and checks when the mobile
 * warning is due.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.locale.LocaleManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each user's own settings, kept across starts, and the language mode beside them. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedSettingsComeBackForTheSameUserOnly() {
        // A fresh id starts disabled, with ALERT_ONCE.
        UserSettings mine = new UserSettings(context, 42);
        assertFalse(mine.isEnabled());
        assertEquals(UserSettings.ALERT_ONCE, mine.getMobileAlert());
        mine.setEnabled(true);
        mine.setMobileAlert(UserSettings.ALERT_EVERY_TIME);
        // The values are saved before a new instance reads them. Id 43 then proves the stored
        // values are keyed by user id.
        mine.save();

        UserSettings again = new UserSettings(context, 42);
        assertTrue(again.isEnabled());
        assertEquals(UserSettings.ALERT_EVERY_TIME, again.getMobileAlert());
        UserSettings other = new UserSettings(context, 43);
        assertFalse(other.isEnabled());
        assertEquals(UserSettings.ALERT_ONCE, other.getMobileAlert());
    }

    @Test
    public void modeFollowsTheSavedLanguageAndAcceptsOnlyRealChanges() {
        // The language is applied before the settings are built, so getMode reads it.
        LocaleManager.applyLanguage(context, LocaleManager.ARABIC);
        UserSettings settings = new UserSettings(context, 7);
        assertEquals(LocaleManager.ARABIC, settings.getMode());

        assertFalse(settings.setMode(LocaleManager.ARABIC));
        // setMode returns false both for the current mode and for the value 3; only the switch to
        // ENGLISH returns true and changes the mode.
        assertFalse(settings.setMode(3));
        assertTrue(settings.setMode(LocaleManager.ENGLISH));
        assertEquals(LocaleManager.ENGLISH, settings.getMode());

        // once shown, the warning is due again only after an alert is set, or when it alerts every time
        settings.markMobileWarningShown();
        assertFalse(settings.isMobileWarningDue());
        // Setting an alert makes the warning due again, even right after it was shown.
        settings.setMobileAlert(UserSettings.ALERT_ONCE);
        assertTrue(settings.isMobileWarningDue());
    }
}
