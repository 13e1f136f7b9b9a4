// Stand-in for the Facebook SDK's AccessToken (sign-in SDK, not rebuilt): the token and user id
// of a sign-in.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /**
     * The token of the current Facebook sign-in, or null when signed out.
     */
    public static AccessToken getCurrentAccessToken() {
        return com.facebook.login.LoginManager.getInstance().getCurrentAccessToken();
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
