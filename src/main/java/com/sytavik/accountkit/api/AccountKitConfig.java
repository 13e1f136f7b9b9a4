/*
 * Holds fixed client settings and resolves the two service endpoints once, when the class loads,
 * through chooseEndpoint. screenOrientation is the only mutable value, and
 * AccountKitClient.initialize writes it.
 */
package com.sytavik.accountkit.api;

/**
 * Client configuration constants,
 * <ul>
 * <li>Debug mode</li>
 * <li>Encoding charset</li>
 * <li>API based url</li>
 * <li>Session time out</li>
 * </ul>
 */
public class AccountKitConfig {

    // release build that disable debug functions
    public static final boolean DEBUG_MODE = false;
    public static final String ENCODING = "utf-8";
    public static final String VERSION_NAME = "1.0.0";

    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_AR = "ar";

    /**
     * 120 * 10 * 1000 = 1,200,000 ms, that is 20 minutes.
     */
    public static final long SESSION_TIMEOUT_MS = 120 * 10 * 1000;
    public static final int DEFAULT_TIMEOUT_MS = 15000;

    public static final String BASE_URL = chooseEndpoint("http://server.example:8080/account/account", "http://203.0.113.10:8085/account");
    public static final String COMMUNICATION_URL = chooseEndpoint("http://server.example:8080/account/communication", "http://203.0.113.10:8085/communication");
    public static int screenOrientation  = 0;

    private AccountKitConfig() {
    }

    /**
     * With DEBUG_MODE false, the first URL is always picked. If the welretra.backend system
     * property is set, its value replaces everything before the URL's raw path, so only a path
     * such as /account/communication is kept.
     */
    private static String chooseEndpoint(String targetUrl, String debugUrl) {
        String url = DEBUG_MODE ? debugUrl : targetUrl;
        String base = System.getProperty("welretra.backend");
        return base == null ? url : base + java.net.URI.create(url).getRawPath();
    }
}
