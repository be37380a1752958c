/*
 * Turns the access token from a provider's web sign-in redirect into an FCSocialUser, then uses
 * that user to log in or sign up at the app backend. Each provider method fetches the profile,
 * builds the user and hands it to logged, which stores it in FCSocialManager. loginSuccess and
 * registerNewUser have to run after that: both read FCSocialManager.user through getParams and
 * stop early when no one is logged in. A successful backend reply goes through saveSession, which
 * clears the previous member's caches and stores the new credentials.
 */
package com.ixtarel.clubfour.services.social;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.FCConfig;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.providers.FCActivitiesProvider;
import com.ixtarel.clubfour.services.providers.FCMessagesProvider;
import com.ixtarel.clubfour.services.push.FCPushService;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.services.web.FCWebRequestType;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the profile of a web-view sign-in (Mail.ru, Yandex, VK) from the provider, and logs the
 * social user in or signs them up at the app backend.
 */
public class FCSocialLogin {

    /**
     * Receives true only when the signup reply has result true and a non-empty userid.
     */
    public interface FCRegisterListener {
        void callback(boolean result);
    }

    public FCSocialLogin() {
    }

    /**
     * query holds the redirect parameters. Without access_token the callback gets false and no
     * request is made.
     */
    public void mailruLogin(Map<String, String> query, FCCallbackListener<Boolean> cb) {
        String token = query.get("access_token");
        if (token == null) { cb.callback(false); return; }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        FCWebService.webRequestDefault(FCWebRequestType.JSON_ARRAY, getURL("mailru", "https://www.appsmail.ru/platform/api?method=users.getInfo"), params, (res, e) -> {
            // Mail.ru answers with an array, and only its first element is used. An empty array or
            // any other reply leaves profile null, so logged reports false.
            JsonObject profile = res instanceof JsonArray && ((JsonArray) res).size() > 0 ? ((JsonArray) res).get(0).getAsJsonObject() : null;
            // The birthday arrives as "dd.MM.yyyy" and is converted by birthdate. The secret is ""
            // for this and every other provider here.
            logged(profile == null ? null : new FCSocialUser(FCSocialName.MAILRU, token, "", FCUtilities.getJsonString(profile, "uid"), FCUtilities.getJsonString(profile, "email"),
                    birthdate(FCUtilities.getJsonString(profile, "birthday"), "dd.MM.yyyy"), FCUtilities.getJsonString(profile, "sex")), cb);
        });
    }

    /**
     * The same flow as Mail.ru, but the token is sent as oauth_token and the reply is a single
     * object.
     */
    public void yandexLogin(Map<String, String> query, FCCallbackListener<Boolean> cb) {
        String token = query.get("access_token");
        if (token == null) { cb.callback(false); return; }
        Map<String, String> params = new HashMap<>();
        params.put("oauth_token", token);
        FCWebService.webRequestDefault(FCWebRequestType.JSON_OBJECT, getURL("yandex", "https://login.yandex.ru/info?format=json"), params, (res, e) -> {
            JsonObject profile = res instanceof JsonObject ? (JsonObject) res : null;
            logged(profile == null ? null : new FCSocialUser(FCSocialName.YANDEX, token, "", FCUtilities.getJsonString(profile, "id"), FCUtilities.getJsonString(profile, "default_email"),
                    birthdate(FCUtilities.getJsonString(profile, "birthday"), "yyyy-MM-dd"), FCUtilities.getJsonString(profile, "sex")), cb);
        });
    }

    public void vkontakteLogin(Map<String, String> query, FCCallbackListener<Boolean> cb) {
        String token = query.get("access_token");
        if (token == null) { cb.callback(false); return; }
        // VK's e-mail comes URL-decoded from the redirect, not from the API. Without it the e-mail
        // is "".
        String email = query.get("email") != null ? Uri.decode(query.get("email")) : "";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        FCWebService.webRequestDefault(FCWebRequestType.JSON_OBJECT, getURL("vk", "https://api.vk.com/method/users.get?fields=bdate,sex&v=5.131"), params, (res, e) -> {
            JsonObject profile = null;
            // Only a "response" array counts as success. An error object leaves profile null and
            // the login fails.
            if (res instanceof JsonObject && ((JsonObject) res).get("response") != null && ((JsonObject) res).get("response").isJsonArray()) {
                JsonArray list = ((JsonObject) res).getAsJsonArray("response");
                if (list.size() > 0) profile = list.get(0).getAsJsonObject();
            }
            // The user_id from the redirect wins over the profile id. A user id alone still fails
            // when profile is null, because logged then gets null.
            String id = query.get("user_id") != null ? query.get("user_id") : FCUtilities.getJsonString(profile, "id");
            logged(profile == null ? null : new FCSocialUser(FCSocialName.VK, token, "", id, email,
                    birthdate(FCUtilities.getJsonString(profile, "bdate"), "d.M.yyyy"), FCUtilities.getJsonString(profile, "sex")), cb);
        });
    }

    // The backend's provider look-up when a server is set, else the provider's own API
    private static String getURL(String provider, String apiURL) {
        return FCConfig.SERVER != null ? FCConfig.SERVER + "/provider/" + provider : apiURL;
    }

    /**
     * "" stays "", and any exception from the conversion, including a null date, also gives "". A
     * bad date therefore never stops a login.
     */
    private static String birthdate(String date, String format) {
        try {
            return date.equals("") ? "" : FCUtilities.dateFormatSocial(date, format);
        } catch (Exception e) {
            return "";
        }
    }

    private static void logged(FCSocialUser user, FCCallbackListener<Boolean> cb) {
        // Success needs both a user and a non-empty provider id.
        boolean ok = user != null && !user.getId().equals("");
        // setLogged also clears the login-in-progress marker in FCSocialManager.
        if (ok) FCSocialManager.setLogged(user);
        // cb is called exactly once, on success and on failure.
        cb.callback(ok);
    }

    /**
     * Maps the backend reply to a status. Trace: no reply gives LOGIN_ERROR; result false with
     * error "notvalid" gives NOT_VALID; result false with any other error gives LOGIN_ERROR;
     * result true with registered false gives NOT_REGISTERED; registered true gives
     * ALREADY_REGISTERED only if saveSession succeeds.
     */
    public static void loginSuccess(FCCallbackListener<FCSocialEmailStatus> cb) {
        if (!FCSocialManager.isLogged()) { cb.callback(FCSocialEmailStatus.LOGIN_ERROR); return; }
        FCWebService.request("/social/login", getParams(), false, true, (res, e) -> {
            App.print("---> SOCIAL LOGIN RESULT:");
            App.print(res);
            // Every path that sets nothing else, including a swallowed exception, ends here as
            // LOGIN_ERROR.
            FCSocialEmailStatus status = FCSocialEmailStatus.LOGIN_ERROR;
            try {
                if (res != null && !FCUtilities.getJsonBool(res, "result")) {
                    if (FCUtilities.getJsonString(res, "error").equals("notvalid")) status = FCSocialEmailStatus.NOT_VALID;
                } else if (res != null && !FCUtilities.getJsonBool(res, "registered")) {
                    status = FCSocialEmailStatus.NOT_REGISTERED;
                } else if (res != null && saveSession(res)) {
                    status = FCSocialEmailStatus.ALREADY_REGISTERED;
                }
            } catch (Exception ignored) {
            }
            cb.callback(status);
        });
    }

    /**
     * Only the checks before saveSession stop early: when result is not true, the session is not
     * saved.
     */
    public static void registerNewUser(FCRegisterListener cb) {
        if (!FCSocialManager.isLogged()) { cb.callback(false); return; }
        FCWebService.request("/social/signup", getParams(), false, true, (res, e) -> {
            App.print("---> SOCIAL SIGNUP RESULT:");
            App.print(res);
            boolean ok = false;
            try {
                // && stops at the first false, so saveSession runs only on a result true reply.
                ok = res != null && FCUtilities.getJsonBool(res, "result") && saveSession(res);
            } catch (Exception ignored) {
            }
            cb.callback(ok);
        });
    }

    /**
     * Callers check isLogged first, so user is not null here. The provider goes out in lower case,
     * e.g. MAILRU as "mailru". Locale.ROOT keeps that from depending on the device language.
     */
    private static JsonObject getParams() {
        FCSocialUser user = FCSocialManager.user;
        JsonObject params = new JsonObject();
        params.addProperty("social", user.getSocial().name().toLowerCase(Locale.ROOT));
        params.addProperty("socialid", user.getId());
        params.addProperty("email", user.getEmail());
        params.addProperty("token", user.getToken());
        params.addProperty("birthdate", user.getBirthdate());
        params.addProperty("sex", user.getSex());
        return params;
    }

    // Stores the member's credentials and resets the previous session's caches, as the e-mail login does
    private static boolean saveSession(JsonObject res) {
        // An empty userid returns false before anything is reset or stored, so the previous
        // session is left as it was.
        String userId = FCUtilities.getJsonString(res, "userid");
        if (userId.equals("")) return false;
        // The message, activity and payer caches are cleared before the new id is written, so the
        // new member does not see the previous member's lists.
        FCMessagesProvider.resetMessages();
        FCActivitiesProvider.resetVisits();
        FCActivitiesProvider.resetFavorites();
        FCActivitiesProvider.resetFriendReqs();
        FCActivitiesProvider.resetNotifications();
        FCPayer.resetPayerCache();
        FCStorageService.get().userId(userId);
        FCStorageService.get().userEmail(FCSocialManager.user.getEmail());
        // The backend's password is stored as userPass. FCStorageService.isLogged needs both
        // userPass and the userId non-empty.
        FCStorageService.get().userPass(FCUtilities.getJsonString(res, "password"));
        // FCSocketManager reads this refid as the query of its next connection.
        FCStorageSharedPref.INSTANCE.set(App.context(), "refid", FCUtilities.getJsonString(res, "refid"));
        // Runs after the new user id and password are stored.
        FCPushService.saveTokenAfterLogin();
        FCStorageService.get().resetAdvancedSearch();
        return true;
    }
}
