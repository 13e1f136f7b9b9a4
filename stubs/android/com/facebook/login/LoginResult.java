// Stand-in for the Facebook SDK's LoginResult (sign-in SDK, not rebuilt). A sign-in result intent
// carries EXTRA_TOKEN and EXTRA_USER_ID.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    public static final String EXTRA_TOKEN = "com.facebook.login.token";
    public static final String EXTRA_USER_ID = "com.facebook.login.user_id";

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
