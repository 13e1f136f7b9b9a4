/*
 * Keeps an app-chosen locale in private SharedPreferences and applies it to the JVM default and to
 * context resources. The constructor resolves custom, then English fallback, then system locale
 * and applies it to the Application. setLocale stores a new choice and reapplies it. As activity
 * lifecycle callbacks, it reapplies the locale to each newly created activity whose package is not
 * ignored. A state field records whether the resolved locale equals the system locale; while it
 * does, resource updates are skipped.
 */
package app.locale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 按应用单独设置语言的管理类
 */
public class LocaleManager2 implements Application.ActivityLifecycleCallbacks {

    private static final String PREFS_NAME = "user-custom-localization";

    private static final String LANGUAGE_KEY = "LanguageKey";
    private static final String COUNTRY_KEY = "CountryKey";
    private static final String VARIANT_KEY = "VariantKey";

    /**
     * Set by the first constructor call. Later instances reuse its systemLocale instead of the
     * current default, which an earlier Locale.setDefault may have changed.
     */
    private static LocaleManager2 instance = null;

    // 初始化标识
    private boolean initialized = false;
    // 自定义语言
    private Locale customLocale = null;
    // 默认语言
    private Locale fallbackLocale = Locale.ENGLISH;
    // 系统语言
    private Locale systemLocale = Locale.getDefault();

    private static final int STATE_UNSET = 0;
    private static final int STATE_CUSTOM = 1;
    private static final int STATE_SYSTEM = 2;
    /**
     * Stays UNSET only until the first updateDefaultLocale. After that it is SYSTEM when the
     * resolved locale equals systemLocale, else CUSTOM.
     */
    private int state = STATE_UNSET; // Whether state system or custom locale

    /**
     * Package-name prefixes whose activities onActivityCreated leaves alone.
     */
    private ArrayList<String> ignoredPrefixes = new ArrayList<>(1); // 忽略的包名前缀

    private Application application;

    public LocaleManager2(Application application) {
        if (instance == null) {
            instance = this;
        } else {
            this.systemLocale = instance.systemLocale;
        }

        // The fallback is dropped only when the system locale is exactly English. Locale.ENGLISH
        // has no country, so a system locale of en_US keeps the fallback and resolves to plain en.
        if (fallbackLocale != null && fallbackLocale.equals(systemLocale)) {
            fallbackLocale = null;
        }

        this.application = application;

        updateDefaultLocale();
        applyLocale(application);
    }

    /**
     * A null locale clears the whole file, so loadLocale then returns null. apply writes
     * asynchronously.
     */
    private static void saveLocale(@Nullable Locale locale, @NonNull Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (locale != null) {
            editor.putString(LANGUAGE_KEY, locale.getLanguage());
            editor.putString(COUNTRY_KEY, locale.getCountry());
            editor.putString(VARIANT_KEY, locale.getVariant());
        } else {
            editor.clear();
        }
        editor.apply();
    }

    private static String loadLanguage(@NonNull Context context) {
        // Gives the stored language code, or "en" when none is saved.
        return getPrefs(context).getString(LANGUAGE_KEY, "en");
    }

    /**
     * A missing or empty language means no custom locale. saveLocale always writes all three keys
     * together, so a stored language comes with a country and a variant.
     */
    private static Locale loadLocale(@NonNull Context context) {
        SharedPreferences prefs = getPrefs(context);
        String language = prefs.getString(LANGUAGE_KEY, null);
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        String country = prefs.getString(COUNTRY_KEY, null);
        String variant = prefs.getString(VARIANT_KEY, null);

        return new Locale(language, country, variant);
    }

    private static SharedPreferences getPrefs(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        return (applicationContext != null ? applicationContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static LocaleManager2 getInstance() {
        return instance;
    }

    /**
     * 获取可用语言设置 (自定义前系统)
     */
    private Locale resolveLocale() {
        Locale locale = getCustomLocale();

        // Example: with nothing saved and a system locale of fr_FR, the English fallback wins;
        // only an exactly-English system locale reaches systemLocale.
        if (locale == null)
            locale = fallbackLocale;

        if (locale == null)
            locale = systemLocale;

        return locale;
    }

    /**
     * 获取自定义语言设置
     */
    private Locale getCustomLocale() {
        // Loads the saved locale only once. setLocale sets initialized itself, so a later call
        // never reloads over an in-memory choice.
        if (!initialized) {
            initialized = true;
            customLocale = loadLocale(application);
        }
        return customLocale;
    }

    /**
     * 更新默认语言为可用语言
     */
    private void updateDefaultLocale() {
        Locale toUse = resolveLocale();

        int localeState = toUse.equals(systemLocale) ? STATE_SYSTEM : STATE_CUSTOM;

        int previousLocaleState = state;
        state = localeState;
        // Only the very first resolution to the system locale leaves the default untouched. Any
        // later call, or any custom result, calls Locale.setDefault.
        if ((previousLocaleState == STATE_UNSET && STATE_SYSTEM == localeState)) {
            // Conservative mode: default to no-op if system locale is in use
            return;
        }

        Locale.setDefault(toUse);
    }

    /**
     * 设置语言
     */
    public void setLocale(@Nullable Locale locale) {
        initialized = true;
        customLocale = locale;

        int previousState = state;
        saveLocale(locale, application);
        updateDefaultLocale();
        // Moving from custom to system makes applyLocale a no-op, so resources are updated
        // directly to restore the system locale. Otherwise applyLocale updates them unless the new
        // state is system.
        if (previousState == STATE_CUSTOM && state == STATE_SYSTEM) {
            updateResources(application);
        } else {
            applyLocale(application);
        }
    }

    public void applyLocale(@NonNull Context context) {
        // Conservative mode: do nothing while the system locale is in use
        if (STATE_SYSTEM == state) return;
        updateResources(context);
    }

    /**
     * Mutates the Configuration returned by getResources, including its layout direction, and
     * pushes it back with updateConfiguration.
     */
    private void updateResources(@NonNull Context context) {
        Locale toUse = resolveLocale();

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // 应用新语言
        config.locale = toUse;
        config.setLayoutDirection(toUse);

        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Appends prefixes, keeping duplicates, and returns this for chaining.
     */
    public LocaleManager2 addIgnoredPrefixes(String... predexes) {
        ignoredPrefixes.addAll(Arrays.asList(predexes));
        return this;
    }

    private boolean isIgnoredPackage(@NonNull String packageName) {
        for (String predex : ignoredPrefixes) {
            // A plain startsWith match, so the prefix "app.x" also matches the package "app.xyz".
            if (packageName.startsWith(predex))
                return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String packageName = activity.getClass().getPackage().getName();
        if (isIgnoredPackage(packageName)) return;

        applyLocale(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
