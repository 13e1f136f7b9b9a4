/*
 * Collects the header names, flag values, result codes and timeout shared by the network
 * interceptors, plus the base URL for each backend service; the URLs are fixed once when the class
 * is initialized.
 */
package app.network;

public class ApiConfig {
    public static final String ACTION_ID = "actionid";
    public static final String ENCRYPT_TYPE = "encrypttype";
    /**
     * Compared as strings against the encrypttype header on both requests and responses; only the
     * exact value 1 turns encryption on.
     */
    public static final String ENCRYPT_ON = "1";
    public static final String ENCRYPT_OFF = "0";
    public static final String CHARSET = "utf-8";
    public static final String SESSION_ID = "sessionid";
    public static final String ACCESS_TOKEN = "accesstoken";
    public static final String SIGN = "sign";
    public static final String SDK_LANGUAGE = "sdklanguage";
    public static final String PLATFORM = "platform";
    public static final String VERSION_CODE = "versioncode";
    public static final String VERSION_NAME = "versionname";
    public static final String LANG_EN = "en";
    public static final String LANG_AR = "ar";

    public static final String RESULT_CODE = "resultcode";
    public static final String RESULT = "result";

    public static final int TIMEOUT_SECONDS = 15;
    /**
     * Result codes checked by SessionInterceptor.handleResponseCode: 6 drops the session and 7
     * clears the access token.
     */
    public static final int CODE_SESSION_EXPIRED = 6;
    public static final int CODE_TOKEN_EXPIRED = 7;

    /**
     * Resolved during class initialization, so the welretra.backend property must be set before
     * ApiConfig is first touched; later changes have no effect.
     */
    public static final String TRACK_BASE_URL = pickUrl("http://track.backend.example:8080/",
            "http://203.0.113.1:8083/");
    public static final String MOMENT_BASE_URL = pickUrl("http://moment.backend.example:8080/api/",
            "http://203.0.113.2:8086/");
    public static final String UPLOAD_BASE_URL = pickUrl("http://upload.backend.example/",
            "http://203.0.113.3:8001/");
    public static final String PAY_BASE_URL = pickUrl(
            "http://moment.backend.example:8080/api/paycommon/", "http://203.0.113.2:8086/paycommon/");
    public static final String FILES_BASE_URL = pickUrl(
            "http://files1.cdn.example", "http://test-bucket.storage.example");

    private ApiConfig() {
    }

    // The first address is always used; the welretra.backend setting keeps its path on that base
    private static String pickUrl(String url, String alternateUrl) {
        String base = System.getProperty("welretra.backend");
        // Example: with the property set to a base B, the moment URL becomes B followed by /api/;
        // without the property the first argument is returned unchanged.
        return base == null ? url : base + java.net.URI.create(url).getRawPath();
    }
}
