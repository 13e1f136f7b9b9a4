/*
 * Starts the Stetho debugging library through reflection, so this class compiles and runs whether
 * or not that library is on the classpath. It looks up the Stetho classes and methods by name. It
 * builds an initializer with the default dumpapp plugins and WebKit inspector modules for the
 * given context, then passes the built initializer to Stetho.initialize.
 */
package com.welretra.radella.stetho;

import android.content.Context;

import java.lang.reflect.Method;

public class StethoInitializer {

    public static void initStetho(Context context) {
        try {
            Class<?> stetho = Class.forName("com.facebook.stetho.Stetho");

            Class<?> initializer = Class.forName("com.facebook.stetho.Stetho$Initializer");
            Class<?> initialBuilder = Class.forName("com.facebook.stetho.Stetho$InitializerBuilder");
            Class<?> dumperPluginsProvider = Class.forName("com.facebook.stetho.DumperPluginsProvider");
            Class<?> inspectorModulesProvider = Class.forName("com.facebook.stetho.InspectorModulesProvider");

            Method initMethod = stetho.getMethod("initialize", initializer);
            Method defaultDumperPluginsProvider = stetho.getMethod("defaultDumperPluginsProvider", Context.class);
            Method defaultInspectorModulesProvider = stetho.getMethod("defaultInspectorModulesProvider", Context.class);

            Method newInitializerBuilder = stetho.getMethod("newInitializerBuilder", Context.class);
            Method enableDumpapp = initialBuilder.getMethod("enableDumpapp", dumperPluginsProvider);
            Method enableWebKitInspector = initialBuilder.getMethod("enableWebKitInspector", inspectorModulesProvider);
            Method build = initialBuilder.getMethod("build");

            // The two providers must exist before the builder methods that take them are invoked;
            // the static methods are invoked with a null receiver.
            Object provider = defaultDumperPluginsProvider.invoke(null, context);
            Object inspector = defaultInspectorModulesProvider.invoke(null, context);
            Object builder = newInitializerBuilder.invoke(null, context);
            enableDumpapp.invoke(builder, provider);
            enableWebKitInspector.invoke(builder, inspector);
            initMethod.invoke(null, build.invoke(builder));
        } catch (Exception e) {
            // A missing class or method, or any exception thrown inside Stetho, ends up here and
            // is only printed, so the caller carries on without the debugger.
            e.printStackTrace();
        }
    }
}
