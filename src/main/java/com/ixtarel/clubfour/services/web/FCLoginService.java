/*
 * Logs in again silently with the stored email and password. On success it saves the returned
 * refid and opens the socket connection.
 */
package com.ixtarel.clubfour.services.web;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.services.socket.FCSocketManager;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;

public class FCLoginService {
    public static void requestLogin(FCCallbackListener<Boolean> callbackListener) {
        // The request goes out only when storage marks the user as logged in and
        // FCSocketManager.status is 0. Otherwise the listener gets false at once and no request is
        // made.
        if (FCStorageService.get().isLogged() && FCSocketManager.status == 0) {
            String email = FCStorageService.get().userEmail();
            String password = FCStorageService.get().userPass();
            JsonObject params = new JsonObject();
            params.addProperty("email", email);
            params.addProperty("password", password);

            // Credentials are set explicitly here, so withUserData is false, while withLang true
            // adds the stored locale.
            FCWebService.request("/login", params, false, true, (result, e) -> {
                App.print("--------> AUTO LOGIN RESULT:");
                App.print(result);
                boolean loggedIn = false;
                if (result != null && FCUtilities.getJsonBool(result, "result")) {
                    String refid = FCUtilities.getJsonString(result, "refid");
                    FCStorageSharedPref.INSTANCE.set(App.context(), "refid", refid);
                    App.print("---> REFID = " + refid);
                    FCSocketManager.shared.connect(false);
                    loggedIn = true;
                }
                // Called once per reply, with false for a null result or a false result flag.
                if (callbackListener != null) callbackListener.callback(loggedIn);
            });
        } else if (callbackListener != null) callbackListener.callback(false);
    }
}
