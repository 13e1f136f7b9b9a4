/*
 * Tests LocaleManager's saved language and the helpers that follow it: ArabicCheck,
 * LocalizedContexts, ToastUtil, ArabicText and startsWithLetter. Choosing Arabic and then English
 * must switch the language code and the locale and layout direction of localized contexts. Mode 0
 * must save the language the app resolves at that moment, English in this run, and an unknown mode
 * must give English. The last test checks contact initials: both hamza forms of alef group under
 * bare alef, and Latin and Chinese names give an uppercase Latin letter.
 */
package app.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's language: chosen, saved, and applied right to left to the contexts screens draw with. */
@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void arabicChosenIsSavedAndScreensGetARightToLeftArabicContext() {
        LocaleManager.applyLanguage(context, LocaleManager.ARABIC);

        assertTrue(ArabicCheck.isArabic(context));
        assertEquals("ar", LocaleManager.getLanguageCode(context));
        // Reads the configuration of the context returned by localizedContext, not of the
        // application context itself.
        Configuration config = LocalizedContexts.localizedContext(context).getResources().getConfiguration();
        assertEquals("ar", config.getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, config.getLayoutDirection());

        LocaleManager.applyLanguage(context, LocaleManager.ENGLISH);

        assertFalse(ArabicCheck.isArabic(context));
        config = LocalizedContexts.localizedContext(context).getResources().getConfiguration();
        assertEquals("en", config.getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, config.getLayoutDirection());
    }

    @Test
    public void arabicUserIsShownToasts() {
        LocaleManager.applyLanguage(context, LocaleManager.ARABIC);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // a text toast has no view of its own to turn right to left
        ToastUtil.showToast(activity, "Saved");

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followingTheDeviceFixesItsLanguageAtTheTimeOfChoosing() {
        // the device language of this run is English (mode 0 resolves from the app's locale)
        assertEquals(LocaleManager.ENGLISH, LocaleManager.getSavedLanguage(context));
        // Mode 0 must save the resolved language, here English, rather than a mode that keeps
        // following the device.
        LocaleManager.applyLanguage(context, 0);
        assertEquals(LocaleManager.ENGLISH, LocaleManager.getSavedLanguage(context));
        // unknown modes are English
        LocaleManager.applyLanguage(context, 9);
        assertEquals("en", LocaleManager.getLanguageCode(context));
    }

    @Test
    public void contactInitialsGroupArabicAlefFormsAndSpellOtherScripts() {
        // Alef with hamza above and alef with hamza below must both give bare alef.
        assertEquals("ا", ArabicText.arabicInitial("أحمد"));
        assertEquals("ا", ArabicText.arabicInitial("إيمان"));
        assertEquals("S", ArabicText.arabicInitial("sara"));
        // A Chinese name must give the uppercase Latin letter Z.
        assertEquals("Z", ArabicText.arabicInitial("张伟"));
        assertTrue(LocaleManager.startsWithLetter("ب"));
        // A name that begins with a digit must not count as starting with a letter.
        assertFalse(LocaleManager.startsWithLetter("7up"));
    }
}
