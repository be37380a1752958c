/*
 * Caches the country list for dropdowns and tracks the user's own country code, keeping it in step
 * with the stored advanced-search settings. getCountries fetches from the server once, then serves
 * the cached list until forceOnlineReload clears the loaded flag. A country code already in
 * storage wins over the server's suggestion. forceOnlineReload also wipes the stored country
 * unless setLanguageEdited was called since the last reload. All state is static and shared by
 * every caller.
 */
package com.ixtarel.clubfour.utilities;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCButtonValue;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearch;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearchService;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class FCCountriesManager {

    /**
     * Set only after a response whose result is true; a failed or rejected request leaves it
     * false, so the next getCountries call tries the server again.
     */
    private static boolean loaded = false;
    private static List<FCButtonValue> countries = new ArrayList<FCButtonValue>();

    private static boolean languageEdited = false;
    /**
     * The user's country code; empty until set from storage or from the server response.
     */
    private static String myCountry = "";

    public static void getCountries(final FCCallbackListener<List<FCButtonValue>> callbackListener) {
        if (!loaded) {
            FCWebService.request("/getcountrylist", new JsonObject(), true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject response, Exception error) {
                    if (response != null) {
                        // Only a successful result replaces the list; otherwise the callback below
                        // receives the previous list, which is empty at first.
                        if (FCUtilities.getJsonBool(response, "result")) {
                            loaded = true;
                            countries = new ArrayList<FCButtonValue>();
                            // A code saved in the advanced search takes priority; the server's
                            // myCountry is used only when none is stored.
                            if (!FCStorageService.get().getAdvancedSearch().getCountryCode().equals("")) {
                                setMyCountry(FCStorageService.get().getAdvancedSearch().getCountryCode());
                            } else {

                                if (response.get("myCountry") != null) {
                                    setMyCountry(FCUtilities.getJsonString(response, "myCountry"));

                                    // store myCountry in advancedSearch
                                    FCAdvancedSearch advancedSearch = new FCAdvancedSearch();
                                    advancedSearch.setCountryCode(myCountry);
                                    FCStorageService.get().setAdvancedSearch(advancedSearch);
                                    FCAdvancedSearchService.reset();
                                }
                            }
                            if (response.get("countries") != null && response.get("countries").isJsonArray()) {
                                JsonArray _countries = response.get("countries").getAsJsonArray();
                                for (JsonElement element : _countries) {
                                    JsonObject _country = element.getAsJsonObject();
                                    // Each entry must have name and countrycode fields, passed to
                                    // the button value in that order.
                                    countries.add(new FCButtonValue(_country.get("name").getAsString(), _country.get("countrycode").getAsString()));
                                }
                            }
                        }
                    }
                    // Runs whatever the outcome, including a null response, so every caller gets a
                    // list back.
                    callbackListener.callback(countries);
                }
            });
        } else {
            // Cached path: refresh myCountry from storage, since it may have changed after the
            // fetch; an empty stored code leaves the current value.
            if (!FCStorageService.get().getAdvancedSearch().getCountryCode().equals("")) {
                myCountry = FCStorageService.get().getAdvancedSearch().getCountryCode();
            }
            callbackListener.callback(countries);
        }
    }

    public static String getMyCountry() {
        return myCountry;
    }

    public static void setMyCountry(String myCountry) {
        FCCountriesManager.myCountry = myCountry;
    }

    public static void forceOnlineReload() {
        // After a language edit the stored country is kept; otherwise the country is cleared and
        // an advanced search with an empty code is stored.
        if (!languageEdited) {
            setMyCountry("");
            // store myCountry in advancedSearch
            FCAdvancedSearch advancedSearch = new FCAdvancedSearch();
            advancedSearch.setCountryCode(myCountry);
            FCStorageService.get().setAdvancedSearch(advancedSearch);
            FCAdvancedSearchService.reset();
        }
        // Both flags reset, so the next getCountries call refetches, and a later reload clears the
        // country again unless it is marked once more.
        loaded = false;
        languageEdited = false;
    }

    public static void setLanguageEdited() {
        languageEdited = true;
    }
}
