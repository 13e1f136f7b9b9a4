/*
 * Keeps a token string from a login reply together with the server-clock time it was made;
 * accessToken is filled only when the manager has a session at construction, while rawToken is
 * always kept.
 */
package com.sytavik.accountkit.account;

public class AuthToken {

    private long timestamp = ServerClock.now();
    private String accessToken;
    private String rawToken;

    public AuthToken(AccountManager client, String token) {
        rawToken = token;

        try {
            SessionToken session = client.getSession();
            if (session != null) {
                accessToken = token;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getRawToken() {
        return rawToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
