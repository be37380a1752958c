/*
 * Sends the app's API calls. Most calls go through webRequest, which optionally merges the
 * parameters with stored credentials and app metadata, encrypts them with FCEncrypt.cryptParams,
 * wraps them in an FCWebRequest and posts an FCAsyncWebRequest to a Handler. URLs come from FCWeb,
 * which depends on FCConfig.DOMAIN, so getDomain must complete before request or payRequest unless
 * SERVER is set. webRequestDefault and requestUpload call Ion directly, the first with plain query
 * parameters and the second as a multipart upload.
 */
package com.ixtarel.clubfour.services.web;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.FCConfig;
import com.ixtarel.clubfour.services.push.FCPushService;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.utilities.FCLogger;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCDefaultWebCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;
import com.ixtarel.clubfour.utilities.encryption.FCEncrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class FCWebService {
    /**
     * webRequest sets this to the final parameters of the latest call, after user data and locale
     * are merged and before encryption.
     */
    public static JsonObject lastParams;

    public static void getDomain(FCCallbackListener<Boolean> callbackListener) {
        JsonObject params = new JsonObject();
        params.addProperty("apiVersion", FCConfig.API_VERSION);
        params.addProperty("platform", FCConfig.PLATFORM);

        // Uses FCConfig.SERVER when it is set and a fixed host otherwise, because FCConfig.DOMAIN
        // is not known yet. Caching is off, and no user data or locale is added.
        webRequest((FCConfig.SERVER != null ? FCConfig.SERVER : "https://app.service.example") + "/getdomain", params, false, false, false, (result, e) -> {
            boolean res = false;
            App.print("DOMAIN RESULT = " + result);
            // A true result flag stores the server's domain. Otherwise a fixed fallback suffix is
            // stored so URL building can still work, and the listener receives false.
            if (FCUtilities.getJsonBool(result, "result")) {
                FCConfig.DOMAIN = result.get("domain").getAsString();
                res = true;
            } else {
                App.print("----> DOMAIN");
                if (e != null) {
                    App.print(e.getLocalizedMessage());
                    e.printStackTrace();
                }
                FCConfig.DOMAIN = ".biz";
                if (e != null) FCLogger.error(e);
            }
            App.print("--> DOMAIN = " + FCConfig.DOMAIN + " (RES = " + res + ")");
            callbackListener.callback(res);
        });
    }

    public static void widgets() {
        Runnable runnable = () -> {
            int randomDelay = FCUtilities.random(4, 10);
            Handler handler = new Handler();
            // postDelayed reads the value from FCUtilities.random(4, 10) as milliseconds, and the
            // reply is ignored.
            handler.postDelayed(() -> {
                FCWebService.request("/widgets", new JsonObject(), true, (result, e) -> {
                });
            }, randomDelay);
        };
        runnable.run();
    }


    public static void saveToken(String token, boolean afterSettings, FCWebCallbackListener webCallbackListener) {
        try {
            // Defaults to true when there is no context; otherwise it reflects whether
            // notifications are enabled. The same flag is reported to FCPushService and to the
            // server.
            boolean hasPermission = true;
            if (App.context() != null) {
                hasPermission = NotificationManagerCompat.from(App.context()).areNotificationsEnabled();
            }

            FCPushService.setAuthorized(hasPermission);

            JsonObject params = new JsonObject();
            params.addProperty("token", token);
            params.addProperty("hasPermission", hasPermission);
            params.addProperty("tokenVersion", "1");
            App.print(params);
            // getUserParams returns a merged copy, so this reassignment is what puts the
            // credentials and metadata into the request.
            params = getUserParams(params);
            // afterSettings selects the /savetoken/1 path. An exception thrown before the request
            // is swallowed, and the listener is then never called.
            request("/savetoken" + (afterSettings ? "/1" : ""), params, false, webCallbackListener);
        } catch (Exception ignored) {
        }
    }


    private static void webRequest(String sendURL, JsonObject params, Boolean withUserData, Boolean withLang, Boolean cacheEnabled, FCWebCallbackListener listener) {
        try {
            // withUserData swaps in a copy that already holds the locale. withLang alone writes
            // the locale into the caller's own object.
            if (withUserData) params = getUserParams(params);
            if (withLang) params.addProperty("locale", FCStorageService.get().getLanguage());

            App.print("---> JSON PARAMS:");
            App.print(loggableParams(params));
            FCWebService.lastParams = params;
            String enc = FCEncrypt.cryptParams(params);
            FCAsyncWebRequest asyncWebRequest = new FCAsyncWebRequest(new FCWebRequest(sendURL, enc, listener, cacheEnabled));
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the main thread. Otherwise the constructor throws, the catch
            // only logs it, and the listener is never called.
            Handler handler = new Handler();
            handler.post(asyncWebRequest);
        } catch (Exception e) {
            FCLogger.error(e);
        }
    }

    // Copy of the parameters for logging, with the password hidden
    private static JsonObject loggableParams(JsonObject params) {
        if (params == null) return null;
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            copy.add(entry.getKey(), entry.getValue());
        }
        // The copy shares the element objects, but replacing the password key in the copy leaves
        // params untouched.
        if (copy.has("password")) copy.addProperty("password", "***");
        return copy;
    }

    public static void request(String query, JsonObject params, Boolean withUserData, Boolean withLang, FCWebCallbackListener listener) {
        String sendURL = FCWeb.getCompleteURL(query);
        // Caching is always on for these calls, unlike getDomain and payRequest.
        webRequest(sendURL, params, withUserData, withLang, true, listener);
    }

    public static void request(String query, JsonObject params, Boolean withUserData, FCWebCallbackListener listener) {
        try {
            // The locale flag is never sent here. Exceptions, for example from URL building, are
            // logged instead of reaching the caller.
            request(query, params, withUserData, false, listener);
        } catch (Exception e) {
            FCLogger.error(e);
        }
    }

    public static void payRequest(String query, JsonObject params, Boolean withUserData, FCWebCallbackListener listener) {
        String sendURL = FCWeb.getCompletePayURL(query);
        // Credentials go straight into the caller's params, and only for a logged-in user. When
        // withUserData is true, webRequest then merges the same values again through
        // getUserParams.
        if (withUserData) {
            if (FCStorageService.get().isLogged()) {
                params.addProperty("userid", FCStorageService.get().userId());
                params.addProperty("password", FCStorageService.get().userPass());
            }
        }
        params.addProperty("apiVersion", FCConfig.API_VERSION);
        params.addProperty("platform", FCConfig.PLATFORM);
        App.print("----------------------------------");
        App.print("PACKAGES PARAMS:");
        App.print(loggableParams(params));
        App.print("----------------------------------");
        webRequest(sendURL, params, withUserData, false, false, listener);
    }

    public static void webRequestDefault(FCWebRequestType type, String url, Map<String, String> params, FCDefaultWebCallbackListener listener) {
        try {
            // No encryption and no stored credentials here: params become URL query parameters,
            // and the reply is not reposted to the main looper the way FCAsyncWebRequest does it.
            Builders.Any.B builder = Ion.with(App.context())
                    .load(url).noCache().followRedirect(true)
                    .setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQuery(param.getKey(), param.getValue());
            }

            // For a null type no branch runs and the listener is never called.
            if (type == FCWebRequestType.JSON_ARRAY) {
                builder.asJsonArray().setCallback((e, result) -> {
                    listener.callback(result, e);
                });
            } else if (type == FCWebRequestType.JSON_OBJECT) {
                builder.asJsonObject().setCallback((e, result) -> {
                    listener.callback(result, e);
                });
            } else if (type == FCWebRequestType.STRING) {
                builder.asString().setCallback((e, result) -> {
                    listener.callback(result, e);
                });
            }
        } catch (Exception ignored) {
        }
    }

    public static void requestUpload(Bitmap bitmap, JsonObject params, FCWebCallbackListener listener) {
        // The result is merged with credentials, metadata and locale, then encrypted into the
        // multipart data field, the same way webRequest builds its body.
        params = getUserParams(params);
        String enc = FCEncrypt.cryptParams(params);

        // The cache file name is fixed, so each upload overwrites the previous image. The JPEG at
        // quality 80 is written through an in-memory buffer.
        File f = new File(App.context().getCacheDir(), "cfimgupload.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            byte[] b = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(b);
                fos.flush();
            }

            App.print("---> FILE RESULT = " + f.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.print(FCWeb.getCompleteURL("/profile/uploadphoto"));

        App.print("data=" + enc);
        App.print("file=" + f.length());

        // No Handler or FCAsyncWebRequest is involved: Ion starts directly from the caller's
        // thread.
        Builders.Any.M builder = Ion.with(App.context())
                .load(FCWeb.getCompleteURL("/profile/uploadphoto"))
                .setMultipartParameter("data", enc)
                .setMultipartFile("image", f);
        builder.asJsonObject()
                .setCallback((e, result) -> {
                    listener.callback(result, e);
                });
    }

    private static JsonObject getUserParams(JsonObject jsonObject) {
        // Works on a copy so the caller's object is not modified. Credentials are added only for a
        // logged-in user, and the fixed metadata and locale always overwrite caller keys of the
        // same name.
        JsonObject paramsFinal = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            paramsFinal.add(entry.getKey(), entry.getValue());
        }
        FCStorageService store = FCStorageService.get();
        if (store.isLogged()) {
            App.print("---> USER IS LOGGED");
            paramsFinal.addProperty("userid", store.userId());
            paramsFinal.addProperty("password", store.userPass());
        }
        paramsFinal.addProperty("apiVersion", FCConfig.API_VERSION);
        paramsFinal.addProperty("store", FCConfig.STORE);
        paramsFinal.addProperty("appVersion", FCConfig.appVersion());
        paramsFinal.addProperty("appName", FCConfig.APP_NAME);
        paramsFinal.addProperty("platform", FCConfig.PLATFORM);
        paramsFinal.addProperty("locale", store.getLanguage());
        return paramsFinal;
    }

    public static void splash(String referrer, FCCallbackListener<String> callback) {
        // Device info from FCConfig forms the base, the referrer is added, and user data is merged
        // before sending.
        JsonObject params = FCConfig.getDeviceInfo();
        params.addProperty("referrer", referrer);
        App.print("---------------- SPLASH PARAMS ---------------");
        App.print(params);

        FCWebService.request("/splash", params, true, (result, e) -> {
            // The callback fires only for a non-null reply that contains idprov; failures and
            // replies without it call nothing.
            if (result != null && result.get("idprov") != null) callback.callback(FCUtilities.getJsonString(result, "idprov"));
        });
    }
}
