/*
 * Callback for a web request that receives a JSON object result and an exception.
 */
package com.ixtarel.clubfour.utilities.callback;

import com.google.gson.JsonObject;

public interface FCWebCallbackListener {
    void callback(JsonObject result, Exception error);
}
