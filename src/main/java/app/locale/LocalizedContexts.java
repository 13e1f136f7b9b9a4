/*
 * Wraps a context in the locale of the saved language mode, which is Arabic or otherwise English,
 * through LocaleManager.createLocalizedContext.
 */
package app.locale;

import android.content.Context;

public class LocalizedContexts {
    private LocalizedContexts() {
    }

    public static Context localizedContext(Context context) {
        if (ArabicCheck.isArabic(context)) {
            return LocaleManager.createLocalizedContext(LocaleManager.Arabic, context);
        }
        return LocaleManager.createLocalizedContext(LocaleManager.English, context);
    }
}
