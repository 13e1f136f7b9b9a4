// Stand-in for Play services' GoogleSignInOptions (sign-in SDK, not served), under the builder
// names the app calls: c() asks for the email, a(id) for an id token for that server, a() builds.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    final boolean email;
    final String serverClientId;

    GoogleSignInOptions(boolean email, String serverClientId) {
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private boolean email;
        private String serverClientId;

        public Builder c() {
            email = true;
            return this;
        }

        public Builder a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(email, serverClientId);
        }
    }
}
