/*
 * Reports whether the language mode resolved by LocaleManager is Arabic.
 */
package app.locale;

import android.content.Context;

public class ArabicCheck {
    private ArabicCheck() {
    }

    public static boolean isArabic(Context ctx) {
        return LocaleManager.getSavedLanguage(ctx) == LocaleManager.ARABIC;
    }
}
