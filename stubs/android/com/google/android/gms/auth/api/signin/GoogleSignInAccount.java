// Stand-in for Play services' GoogleSignInAccount (sign-in SDK, not served): u0() id, g1() id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String u0() {
        return id;
    }

    public String g1() {
        return idToken;
    }
}
