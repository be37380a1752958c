// Stand-in for the Facebook SDK's GraphRequest: the "/me" request answers, on the main looper, the stand-in
// identity's id, email, birthday (MM/dd/yyyy) and gender, each only if granted and not empty. No network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;
import standin.StandInIdentity;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    // The "fields" asked for are not filtered: the answer holds what the identity has and the token grants.
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        Properties identity = StandInIdentity.load();
        JSONObject me = new JSONObject();
        try {
            if (StandInIdentity.get(identity, "id").equals(accessToken.getUserId())) {
                put(me, "id", StandInIdentity.get(identity, "id"));
                if (accessToken.permissions.contains("email")) put(me, "email", StandInIdentity.get(identity, "email"));
                if (accessToken.permissions.contains("user_birthday")) put(me, "birthday", StandInIdentity.get(identity, "birthday"));
                if (accessToken.permissions.contains("user_gender")) put(me, "gender", StandInIdentity.get(identity, "gender"));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }

    private static void put(JSONObject object, String key, String value) throws JSONException {
        if (!value.isEmpty()) object.put(key, value);
    }
}
