/*
 * Callback with one method that hands a result of type T to its listener.
 */
package com.ixtarel.clubfour.utilities.callback;

public interface FCCallbackListener<T> {
    void callback(T result);
}
