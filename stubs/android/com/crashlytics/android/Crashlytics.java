// Stand-in for the Crashlytics crash-reporting SDK (not served, and a reporting service is not
// rebuilt): it keeps what the app logs in memory, where nothing sends it anywhere.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public final class Crashlytics {
    private static final List<String> LOG = new ArrayList<>();
    private static final List<Throwable> EXCEPTIONS = new ArrayList<>();
    private static String userIdentifier;

    private Crashlytics() {
    }

    public static synchronized void log(String message) {
        LOG.add(message);
    }

    public static synchronized void logException(Throwable throwable) {
        EXCEPTIONS.add(throwable);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
