// Stand-in for the Facebook SDK's LoginButton: a click signs in the stand-in identity (stubs/identity.properties),
// as the person at Facebook's prompt would, granting the read permissions asked for, and reports to the
// registered callback on the main looper: onSuccess with a fresh token, or onError when there is no identity.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import standin.StandInIdentity;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LoginButton extends View {

    private List<String> permissions = Collections.emptyList();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) return true;
        String id = StandInIdentity.get(StandInIdentity.load(), "id");
        Handler main = new Handler(Looper.getMainLooper());
        if (id.isEmpty()) {
            main.post(() -> target.onError(new FacebookException("No Facebook account to sign in with")));
        } else {
            AccessToken token = new AccessToken("fb-" + UUID.randomUUID(), id, permissions);
            main.post(() -> target.onSuccess(new LoginResult(token)));
        }
        return true;
    }
}
