package com.ixtarel.clubfour.utilities.callback;

/**
 * The result is a JsonArray, a JsonObject or a String, as the request type asks.
 */
public interface FCDefaultWebCallbackListener {
    void callback(Object result, Exception e);
}
