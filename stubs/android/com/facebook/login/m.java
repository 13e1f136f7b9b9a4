// Stand-in for the Facebook SDK's LoginManager (sign-in SDK, not rebuilt), under the name the app
// calls: e() is the instance, d() signs out (drops the current token).
package com.facebook.login;

import com.facebook.AccessToken;

public class m {
    private static final m INSTANCE = new m();
    private AccessToken current;

    public static m e() {
        return INSTANCE;
    }

    public void d() {
        current = null;
    }

    public AccessToken getCurrentAccessToken() {
        return current;
    }

    public void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
