/*
 * Stores the user's language choice as an int mode in preferences and builds Contexts whose
 * resources use a given language code. The mode is resolved to ENGLISH or ARABIC before it is
 * saved, and reads resolve it again, so a missing value (0) follows the app locale from
 * AppLocales. createLocalizedContext picks a configuration path by API level, and each of the
 * three paths also sets a process-wide default. startsWithLetter is a standalone check that
 * ArabicText uses.
 */
package app.locale;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.sytavik.welretra.repository.UserSessionManager;

import java.util.Locale;

public class LocaleManager {
    public static final int ENGLISH = 1;
    public static final int ARABIC = 2;
    static final String English = "en";
    static final String Arabic = "ar";
    /**
     * Preference key under which the resolved mode is stored.
     */
    private static final String LANG_KEY = "welretra_lang_0511";

    private LocaleManager() {
    }

    /**
     * @param modeIndex 0 follows the device, 1 is English, 2 is Arabic, anything else falls back to English
     */
    private static int resolveLanguage(Context ctx, int modeIndex) {
        int mode;
        switch (modeIndex) {
            case ARABIC:
                mode = ARABIC;
                break;
            case ENGLISH:
                mode = ENGLISH;
                break;
            case 0:
                // Mode 0 follows the app locale: for example, an app locale of "ar_EG" has the
                // language "ar" and gives ARABIC, while any other language gives ENGLISH.
                boolean isArabic = isLanguage(AppLocales.getAppLocale(ctx), Arabic);
                mode = isArabic ? ARABIC : ENGLISH;
                break;
            default:
                mode = ENGLISH;
                break;
        }
        return mode;
    }

    /**
     * @param modeIndex 0 follows the device, 1 is English, 2 is Arabic
     */
    public static void applyLanguage(Context ctx, int modeIndex) {
        // saveLanguage resolves the mode first, so choosing 0 stores the app language of this
        // moment, and later locale changes are not followed.
        saveLanguage(ctx, modeIndex);
        UserSessionManager smm = UserSessionManager.getInstance(ctx);
        // Reads the stored mode back, so the session manager always receives ENGLISH or ARABIC.
        smm.setLoginMode(getSavedLanguage(ctx));
    }

    private static void saveLanguage(Context ctx, int modeIndex) {
        modeIndex = resolveLanguage(ctx, modeIndex);
        PrefsUtil.putInt(ctx, LANG_KEY, modeIndex);
    }

    /**
     * creates a context using the given language
     *
     * @param cuctry language code
     * @param ctx    context
     */
    @SuppressWarnings("deprecation")
    public static Context createLocalizedContext(String cuctry, Context ctx) {
        // API 24 and up also set the LocaleList, API 17 to 23 use a copied configuration, and
        // older versions change the shared resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createContextApi24(cuctry, ctx);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return createContextApi17(cuctry, ctx);
        } else {
            return createContextLegacy(cuctry, ctx);
        }
    }

    /**
     * whether the locale has the given language
     *
     * @param cuctry language code
     * @param locale to check
     * @return true if is
     */
    public static boolean isLanguage(Locale locale, String cuctry) {
        // Locale lowercases the language, so "AR" and "ar" compare equal.
        return locale.getLanguage().equals(LocaleManager.languageOf(cuctry));
    }

    /**
     * get default runtime language
     */
    public static String currentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @param langCode language code to normalize
     */
    public static String languageOf(String langCode) {
        return new Locale(langCode).getLanguage();
    }

    /**
     * get current language mode
     *
     * @param ctx context
     * @return ENGLISH or ARABIC
     */
    public static int getSavedLanguage(Context ctx) {
        // Nothing stored gives 0, which resolves through the app locale.
        int value = PrefsUtil.getInt(ctx, LANG_KEY, 0);
        return resolveLanguage(ctx, value);
    }

    /**
     * "ar" or "en"
     */
    public static String getLanguageCode(Context ctx) {
        int savedLang = getSavedLanguage(ctx);
        return savedLang == ARABIC ? Arabic : English;
    }

    /**
     * @param ctx context
     * @return Locale.ENGLISH for English, "ar" locale for Arabic
     * @see #getLanguageCode(Context)
     */
    public static
    @Nullable
    Locale getLocale(Context ctx) {
        // Any mode other than ARABIC gives Locale.ENGLISH.
        return getSavedLanguage(ctx) != ARABIC ? Locale.ENGLISH : new Locale(Arabic);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context createContextApi17(String cuctry, Context ctx) {
        Locale locale = new Locale(cuctry);
        // Copying the configuration leaves the original context's resources untouched; the locale
        // and its layout direction, right-to-left for Arabic, apply to the returned context.
        Configuration conf = new Configuration(ctx.getResources().getConfiguration());
        conf.setLocale(locale);
        conf.setLayoutDirection(locale);
        // Also changes the JVM-wide default locale, which currentLanguage then reports.
        Locale.setDefault(locale);
        return ctx.createConfigurationContext(conf);
    }

    private static Context createContextLegacy(String cuctry, Context ctx) {
        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();//获得res的资源（string、color等）
        Configuration conf = res.getConfiguration();//获得设置对象
        conf.locale = new Locale(cuctry);
        Locale.setDefault(conf.locale);
        // Updates the Resources object shared with ctx, so the same context comes back with its
        // strings in the new language.
        res.updateConfiguration(conf, dm);
        return ctx;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createContextApi24(String cuctry, Context ctx) {
        Locale locale = new Locale(cuctry);
        Configuration conf = new Configuration(ctx.getResources().getConfiguration());
        conf.setLocale(locale);
        conf.setLayoutDirection(locale);
        LocaleList localeList = new LocaleList(locale);
        // Sets the process default locale list before placing it in the configuration.
        LocaleList.setDefault(localeList);
        conf.setLocales(localeList);
        return ctx.createConfigurationContext(conf);
    }


    /**
     * 判断是否以字母开头
     * 这里判断是否以英文字母和阿拉伯语字母开头
     */
    public static boolean startsWithLetter(String name) {

        if (TextUtils.isEmpty(name)) {
            return false;
        }
        //强制转换小写字母，这里不用考虑参数中是否有大小写
        char startChar = name.toLowerCase().charAt(0);
        // The two ranges are the English and Arabic letters named in the comment above;
        // lowercasing first lets an upper-case English initial fall into the first range.
        if ((startChar >= 97 && startChar <= 122) || (startChar >= 1575 && startChar <= 1610)) {
            return true;
        } else {
            return false;
        }
    }
}
