/*
 * Loads the sign-in factory by reflection from a class name fixed at build time.
 */
package com.sytavik.accountkit.internal.thirdparty;

import com.sytavik.accountkit.BuildConfig;

/**
 * The LoginFactory named by BuildConfig.LoginFactory, the host app's class.
 */
public class LoginFactoryProvider {

    public static LoginFactory get() {
        try {
            // Each call makes a new instance, so the class needs a public no-argument constructor;
            // any failure, a wrong type included, becomes IllegalStateException.
            return (LoginFactory) Class.forName(BuildConfig.LoginFactory).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no login factory " + BuildConfig.LoginFactory, e);
        }
    }
}
