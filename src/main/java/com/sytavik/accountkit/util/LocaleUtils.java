/*
 * Locale helpers for comparing languages after Locale's normalization, and for wrapping a Context
 * so its resources resolve for a chosen language. wrapContextWithLocale tries the API 24 path,
 * then the API 17 path, then the legacy in-place update. Each failure falls through to the next
 * path, and the method finally returns the context unchanged.
 */
package com.sytavik.accountkit.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Utility helpers for Locale handling.
 */
public class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * Checks if the locale's language matches the given language code.
     */
    public static boolean isLanguage(Locale locale,
                                     String languageCode) {

        // Both sides pass through Locale normalization, so a locale with language "en" matches the
        // code "EN".
        return locale.getLanguage().equals(getLanguageOf(languageCode));
    }

    /**
     * Returns the normalized language of a language code.
     */
    public static String getLanguageOf(String languageCode) {

        // The Locale constructor lowercases the language code, e.g. "AR" becomes "ar".
        return new Locale(languageCode).getLanguage();
    }

    /**
     * Returns the language of the default locale.
     */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Wrap context with locale safely across Android versions.
     */
    public static Context wrapContextWithLocale(String language,
                                                Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return wrapContextApi24(language, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return wrapContextApi17(language, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            return applyLocaleLegacy(language, context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when every applicable path threw; the caller gets its original context
        // back.
        return context;
    }

    @TargetApi(17)
    private static Context wrapContextApi17(String language,
                                            Context context) {

        Locale locale = new Locale(language);

        // Copies the configuration so the source context's resources stay unchanged; the returned
        // context is a new one.
        Configuration configuration =
                new Configuration(context.getResources().getConfiguration());

        configuration.setLocale(locale);
        // Layout direction follows the locale, so a right-to-left language such as "ar" flips
        // layouts.
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);
    }

    @TargetApi(24)
    private static Context wrapContextApi24(String language,
                                            Context context) {

        Locale locale = new Locale(language);

        Configuration configuration =
                new Configuration(context.getResources().getConfiguration());

        configuration.setLocale(locale);
        // On API 24 and later, resources resolve against the locale list, so the list is set to
        // this single locale as well.
        configuration.setLocales(new LocaleList(locale));
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);
    }

    private static Context applyLocaleLegacy(String language,
                                             Context context) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // Mutates the Configuration of these Resources in place, and updateConfiguration applies
        // it. Every user of these Resources sees the change, and the same context is returned.
        Configuration configuration = resources.getConfiguration();

        configuration.locale = new Locale(language);
        configuration.setLayoutDirection(configuration.locale);

        resources.updateConfiguration(configuration, metrics);

        return context;
    }
}
