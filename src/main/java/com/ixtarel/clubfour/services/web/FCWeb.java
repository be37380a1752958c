/*
 * Builds full API and payment URLs from FCConfig. An explicit SERVER wins; otherwise the host
 * depends on production mode and, for API calls, on the APP1 flag.
 */
package com.ixtarel.clubfour.services.web;

import com.ixtarel.clubfour.FCConfig;

class FCWeb {
    static String getCompleteURL(String query) {
        if (FCConfig.SERVER != null) return FCConfig.SERVER + query;
        String pre = "https://";
        if (!FCConfig.PROD_MODE) {
            // FCConfig.DOMAIN is appended with no separator, so it must carry its own leading dot.
            // It must also be set, normally by FCWebService.getDomain, before any URL is built.
            return pre + "staging-mobapp." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN + query;
        }
        String sub = "app";
        if (FCConfig.APP1) sub += "1";

        return pre + sub + "." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN + query;
    }

    static String getCompletePayURL(String query) {
        if (FCConfig.SERVER != null) return FCConfig.SERVER + "/mobapp" + query;
        String pre = "https://";
        if (!FCConfig.PROD_MODE) {
            return pre + "stgsecure." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN + "/mobapp" + query;
        }

        return pre + "secure." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN + "/mobapp" + query;
    }
}
