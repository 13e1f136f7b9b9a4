// Stand-in for the Facebook SDK's LoginManager (sign-in SDK, not rebuilt): getInstance() is the
// instance, logOut() signs out (drops the current token).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private AccessToken current;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        current = null;
    }

    public AccessToken getCurrentAccessToken() {
        return current;
    }

    public void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
