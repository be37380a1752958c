// Stand-in for Google Sign-In's GoogleSignInClient: its sign-in intent already carries the prompt's answer,
// the stand-in identity's fields as extras ("id", "name", and "email"/"idToken" when the options ask for them).
// A test hands that intent back as the activity result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.Properties;
import java.util.UUID;
import standin.StandInIdentity;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        Properties identity = StandInIdentity.load();
        String id = identity.getProperty("id", "").trim();
        if (id.isEmpty()) return intent;
        intent.putExtra("id", id);
        intent.putExtra("name", identity.getProperty("name", "").trim());
        String email = identity.getProperty("email", "").trim();
        if (options.emailRequested && !email.isEmpty()) intent.putExtra("email", email);
        if (options.idTokenRequested) intent.putExtra("idToken", "gid-" + UUID.randomUUID());
        return intent;
    }
}
