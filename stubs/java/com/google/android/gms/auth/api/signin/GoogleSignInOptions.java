// Stand-in for Google Sign-In's GoogleSignInOptions: records whether an id token and the e-mail are asked for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean idTokenRequested;
    final boolean emailRequested;

    private GoogleSignInOptions(boolean idTokenRequested, boolean emailRequested) {
        this.idTokenRequested = idTokenRequested;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {
        private boolean idToken;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            idToken = options.idTokenRequested;
            email = options.emailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            idToken = true;
            return this;
        }

        // No server auth code is handed out here; nothing reads one.
        public Builder requestServerAuthCode(String serverClientId) {
            return this;
        }

        // Scopes are granted as asked; the stand-in identity has no scope-bound data.
        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idToken, email);
        }
    }
}
