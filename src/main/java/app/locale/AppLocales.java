package app.locale;

import android.content.Context;

import core.infra.app.AppComponent;

import java.util.Locale;

public class AppLocales {
    private AppLocales() {
    }

    public static Locale getAppLocale(Context ctx) {
        // Throws ClassCastException unless the application context is an AppComponent.
        return ((AppComponent) ctx.getApplicationContext()).locale();
    }
}
