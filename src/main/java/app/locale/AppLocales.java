package app.locale;

import android.content.Context;

import app.WelretraApplication;

import java.util.Locale;

public class AppLocales {
    private AppLocales() {
    }

    public static Locale getAppLocale(Context ctx) {
        // Throws ClassCastException unless the application context is a WelretraApplication.
        return ((WelretraApplication) ctx.getApplicationContext()).b();
    }
}
