/*
 * Holds the client side of push registration: it stores the device token, sends it to the web
 * service, and keeps static push state shared with the messaging service. saveToken writes the
 * token to storage before sending it; the login and settings variants re-send the stored token and
 * differ only in the afterSettings flag. logout sends the stored token to the logout endpoint and
 * then calls the listener.
 */
package com.ixtarel.clubfour.services.push;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;

@SuppressWarnings("unused")
public class FCPushService {

    /**
     * Read and written only through the accessors below; nothing in this class uses it to gate
     * token saving.
     */
    private static boolean AUTHORIZED = false;

    public static boolean isAuthorized() {
        return AUTHORIZED;
    }

    public static void setAuthorized(boolean enabled) {
        AUTHORIZED = enabled;
    }

    /**
     * The token is stored locally before the network call, so it persists even if the request
     * fails; the reply is only logged.
     */
    public static void saveToken(String token, boolean afterSettings) {
        FCStorageService.get().token(token);

        FCWebService.saveToken(token, afterSettings, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject response, Exception error) {
                App.print("------> SAVE TOKEN RESULT:");
                App.print(response);
            }
        });
    }

    /**
     * A null or empty stored token sends nothing, so this is harmless before Firebase has
     * delivered a token.
     */
    public static void saveTokenAfterLogin() {
        String token = FCStorageService.get().token();

        App.print("---------------------");
        App.print("TOKEN AFTER LOGIN: " + token);
        App.print("---------------------");

        if(token != null && !token.equals("")) {
            saveToken(token, false);
        }
    }

    public static void saveTokenAfterSettings() {
        String token = FCStorageService.get().token();

        App.print("---------------------");
        App.print("TOKEN AFTER SETTINGS: " + token);
        App.print("---------------------");

        if(token != null && !token.equals("")) {
            saveToken(token, true);
        }
    }

    /**
     * The listener gets null once the request answers, whether it succeeded or failed, so logout
     * proceeds either way.
     */
    public static void logout(final FCCallbackListener<Void> listener) {
        JsonObject data = new JsonObject();
        data.addProperty("token", FCStorageService.get().token());

        FCWebService.request("/logout", data, true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject response, Exception error) {
                listener.callback(null);
            }
        });
    }



    public static int pushOpenPage;
    /**
     * Incremented by the messaging service for each notification shown and used as its
     * notification ID; nothing in this class resets it.
     */
    public static int badgeCount = 0;

}
