/*
 * Sends log entries to the server's /log endpoint without reading the reply. error adds the
 * parameters of the most recent web request and the exception message before passing them to log.
 */
package com.ixtarel.clubfour.utilities;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;

public class FCLogger {

    /**
     * Fixed switches: server logging is on and local printing of errors is off.
     */
    private static boolean LOG_ENABLED = true;
    private static boolean TEST_ENABLED = false;

    public static void log(JsonObject params) {
        if (LOG_ENABLED) {

            JsonObject _params = new JsonObject();
            _params.add("log", params);

            FCWebService.request("/log", _params, true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject response, Exception error) {

                }
            });
        }
    }

    public static void error(Exception e) {
        if (LOG_ENABLED) {

            JsonObject _params = new JsonObject();
            // lastParams is read from the web service at call time, so it holds whichever request
            // was sent most recently.
            _params.add("params", FCWebService.lastParams);
            _params.addProperty("error", e.getLocalizedMessage());

            log(_params);
        }

        if (TEST_ENABLED) {
            App.print("ERROR");
            App.print(e.getMessage());
        }
    }

}
