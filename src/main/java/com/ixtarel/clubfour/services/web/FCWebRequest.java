/*
 * Holds one outgoing request (target URL, encrypted body, reply listener and cache flag) as it
 * passes from FCWebService.webRequest to FCAsyncWebRequest.
 */
package com.ixtarel.clubfour.services.web;

import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;

public class FCWebRequest {
    private String sendURL = "";
    private String enc = "";
    private FCWebCallbackListener listener;
    private boolean cacheEnabled;

    /**
     * Package-private, so only the web package creates requests. The fields are never changed
     * after construction.
     */
    FCWebRequest(String sendURL, String enc, FCWebCallbackListener listener, boolean cacheEnabled) {
        this.sendURL = sendURL;
        this.enc = enc;
        this.listener = listener;
        this.cacheEnabled = cacheEnabled;
    }

    public String getSendURL() {
        return sendURL;
    }

    public String getEnc() {
        return enc;
    }

    public FCWebCallbackListener getListener() {
        return listener;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }
}
