/*
 * Runnable that sends one prepared request with Ion as a form POST. Its single data field holds
 * the encrypted body, and the JSON reply is handed back on the main thread.
 */
package com.ixtarel.clubfour.services.web;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.FCConfig;

class FCAsyncWebRequest implements Runnable {

    private FCWebRequest request;

    FCAsyncWebRequest(FCWebRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        String basicAuth = "Basic " + Base64.encodeToString("administrator:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);
        App.print("---> [WEB_REQUEST] URL = " + request.getSendURL());
        App.print(request.getEnc());
        App.print("------------------------");
        try {
            Builders.Any.B builder = Ion.with(App.context()).load(request.getSendURL());
            if (!request.isCacheEnabled()) builder = builder.noCache();

            // Outside production mode, every request except the domain lookup carries a basic
            // Authorization header.
            if (!FCConfig.PROD_MODE && !request.getSendURL().contains("getdomain"))
                builder = builder.setHeader("Authorization", basicAuth);
            // Ion completes asynchronously. The callback is reposted to the main looper so
            // listeners run on the UI thread, and they receive the result and exception as Ion
            // reports them.
            builder.followRedirect(true).setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").setBodyParameter("data", request.getEnc()).asJsonObject().setCallback((e, result) -> new Handler(Looper.getMainLooper()).post(() -> {
                request.getListener().callback(result, e);
            }));
        } catch (Exception ignored) {
        }
    }
}
