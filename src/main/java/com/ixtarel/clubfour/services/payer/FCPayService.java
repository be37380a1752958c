/*
 * Fetches the subscription packages from the payment endpoint and caches them in static state
 * until updateProducts clears the loaded flag. Each getProducts call either answers from the cache
 * or sends the stored refid, parses every package into an FCPayProduct, and puts the
 * shortest-duration one in the middle slot. The listener is called on every path. On the cached
 * path it is called synchronously. Otherwise it receives whatever products holds when the response
 * arrives, which is the previous list if the request failed.
 */
package com.ixtarel.clubfour.services.payer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.FCPayProduct;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class FCPayService {

    /**
     * True only after a response that carries a packages array; it is cleared before each fetch
     * and by updateProducts.
     */
    private static boolean LOADED = false;
    private static List<FCPayProduct> products = new ArrayList<>();

    public static void getProducts(FCCallbackListener<List<FCPayProduct>> listener) {

        // The cache is used only when exactly three products are loaded, so any other count
        // fetches again on every call.
        if (products.size() == 3 && LOADED) {
            listener.callback(products);
            return;
        }

        // Cleared up front so that a failed or rejected response leaves the next call fetching
        // again.
        LOADED = false;

        JsonObject json = new JsonObject();
        json.addProperty("refid", FCStorageSharedPref.INSTANCE.get(App.context(), "refid"));

        App.print("----> GET PRODUCTS PARAMS:");
        App.print(json);
        FCWebService.payRequest("/crd/subscriptions", json, true, (data, exception) -> {
            App.print("--------------------------------------------------------");
            App.print("[PRODUCTS]" + data);
            App.print("--------------------------------------------------------");
            if (data != null) {
                if (FCUtilities.getJsonBool(data, "result")) {

                    String country = data.get("country").getAsString();
                    App.print("--------------------------------------------------------");
                    App.print("[PRODUCTS] COUNTRY =" + country);
                    App.print("--------------------------------------------------------");

                    JsonArray jsonArray = null;
                    if (data.get("packages") != null && data.get("packages").isJsonArray()) {

                        LOADED = true;

                        jsonArray = data.get("packages").getAsJsonArray();

                        List<FCPayProduct> items = new ArrayList<>();
                        int defaultDuration = 0;


                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject jProduct         = jsonArray.get(i).getAsJsonObject();
                            String id                   = FCUtilities.getJsonString(jProduct, "id");
                            String currencyISO          = FCUtilities.getJsonString(jProduct, "currencyISO");
                            String currency             = FCUtilities.getJsonString(jProduct, "currency");
                            int duration                = FCUtilities.getJsonInt(jProduct, "duration");
                            // Tracks the smallest duration and treats 0 as unset: durations 30, 7
                            // and 90 give 30, then 7, then 7.
                            defaultDuration             = defaultDuration != 0 ? Math.min(defaultDuration, duration) : duration;
                            String title                = FCUtilities.getJsonString(jProduct, "title");
                            String price                = FCUtilities.getJsonString(jProduct, "price");
                            String priceText            = FCUtilities.getJsonString(jProduct, "priceText");
                            String totalText            = FCUtilities.getJsonString(jProduct, "totalText");
                            String description          = FCUtilities.getJsonString(jProduct, "description");
                            String selectedTitle        = FCUtilities.getJsonString(jProduct, "selectedTitle");
                            String selectedDescription  = FCUtilities.getJsonString(jProduct, "selectedDescription");
                            boolean selected            = false;
                            boolean popular             = false;
                            items.add(new FCPayProduct(id, currencyISO, currency, duration, title, price,
                                    priceText, totalText, description, selectedTitle, selectedDescription, selected, popular));
                        }
                        // Move the shortest-duration product to the middle position
                        if (items.size() == 3) {
                            // With durations 7, 30 and 90 and a default of 7, step i=0 swaps 7
                            // into slot 1, giving 30, 7, 90; at i=1 the match swaps slot 1 with
                            // itself and nothing else moves.
                            for(int i = 0; i < items.size(); i++) {
                                FCPayProduct item = items.get(i);
                                if(item.days == defaultDuration) {
                                    FCPayProduct tempItem = items.get(1);
                                    items.set(1, item);
                                    items.set(i, tempItem);
                                }
                            }
                        }

                        // Replaced only when the response carries a packages array; the list may
                        // have any length, but only a three-item list is later served from the
                        // cache.
                        products = items;
                    }
                }
            } else {
                App.print("[PRODUCTS] ERROR");
                App.print(exception);
            }
            listener.callback(products);
        });
    }

    /**
     * Forces the next getProducts call to fetch again; the current list stays in products until
     * that response replaces it.
     */
    public static void updateProducts() {
        LOADED = false;
    }

}
