package com.ixtarel.clubfour.utilities.encryption;

import com.google.gson.JsonObject;

public class FCEncrypt {

    /**
     * The request payload goes out as plain JSON text in the "data" field.
     */
    public static String cryptParams(JsonObject params) {
        return params.toString();
    }
}
