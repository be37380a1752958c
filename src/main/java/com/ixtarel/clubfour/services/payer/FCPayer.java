/*
 * Caches whether the user is a paying user. It asks the "/ispayer" endpoint once and answers later
 * check calls from the stored value until resetPayerCache.
 */
package com.ixtarel.clubfour.services.payer;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;

public class FCPayer {

    private static boolean IS_PAYER;
    private static boolean IS_PAYER_CACHED;

    public static boolean isPayer() {
        return IS_PAYER;
    }

    public static void check(FCCallbackListener<Boolean> listener) {
        if (!IS_PAYER_CACHED) {
            FCWebService.request("/ispayer", new JsonObject(), true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject data, Exception exception) {
                    // A failed request (null data) stores false without marking the cache, so
                    // check reports false now and asks again on the next call.
                    boolean isPayer = data != null ? FCUtilities.getJsonBool(data, "result") : false;
                    if (data != null) {
                        IS_PAYER_CACHED = true;
                    }
                    set(isPayer);
                    listener.callback(isPayer);
                }
            });
        } else {
            listener.callback(isPayer());
        }
    }

    private static void set(boolean isPayer) {
        IS_PAYER = isPayer;
    }

    /**
     * isPayer keeps its last value after a reset; only the next check refreshes it.
     */
    public static void resetPayerCache() {
        IS_PAYER_CACHED = false;
    }

}
