package com.ixtarel.clubfour.services.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearch;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearchService;

/**
 * Local store of the logged member, the UI language, the push token, the last payment IP, the
 * campaign id and the one saved search filter, kept in SharedPreferences (Realm cannot open here,
 * so the filter's fields are stored one by one).
 */
public class FCStorageService {

    private static FCStorageService instance;

    public static FCStorageService get() {
        if (instance == null) instance = new FCStorageService();
        return instance;
    }

    private SharedPreferences prefs() {
        return App.context().getSharedPreferences("FCStorageService", Context.MODE_PRIVATE);
    }

    private String string(String key) {
        return prefs().getString(key, "");
    }

    private void string(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean isLogged() {
        return !userId().equals("") && !userPass().equals("");
    }

    public String userId() { return string("userId"); }

    public void userId(String userId) { string("userId", userId); }

    public String userEmail() { return string("userEmail"); }

    public void userEmail(String userEmail) { string("userEmail", userEmail); }

    public String userPass() { return string("userPass"); }

    public void userPass(String userPass) { string("userPass", userPass); }

    /**
     * Null until a language is chosen; FCTranslate.start then stores the device's or "en".
     */
    public String userLang() { return prefs().getString("userLang", null); }

    public void userLang(String userLang) { string("userLang", userLang); }

    /**
     * The stored userLang, "" when unset, for the "locale" request field.
     */
    public String getLanguage() { return string("userLang"); }

    public String token() { return string("token"); }

    public void token(String token) { string("token", token); }

    public String ip() { return string("ip"); }

    public void ip(String ip) { string("ip", ip); }

    public String idprov() { return string("idprov"); }

    public void idprov(String idprov) { string("idprov", idprov); }

    /**
     * A fresh copy of the stored filter; fields never stored keep the defaults.
     */
    public FCAdvancedSearch getAdvancedSearch() {
        SharedPreferences p = prefs();
        FCAdvancedSearch s = new FCAdvancedSearch();
        s.setSearch(Boolean.valueOf(p.getString("as_search", "" + s.getSearch())));
        s.setSexualOrientation(Integer.valueOf(p.getString("as_sexualOrientation", "" + s.getSexualOrientation())));
        s.setSex(p.getString("as_sex", s.getSex()));
        s.setAgeFrom(Integer.valueOf(p.getString("as_ageFrom", "" + s.getAgeFrom())));
        s.setAgeTo(Integer.valueOf(p.getString("as_ageTo", "" + s.getAgeTo())));
        s.setIdCity(p.getString("as_idCity", s.getIdCity()));
        s.setCityName(p.getString("as_cityName", s.getCityName()));
        s.setCountryCode(p.getString("as_countryCode", s.getCountryCode()));
        s.setHasPhoto(Boolean.valueOf(p.getString("as_hasPhoto", "" + s.getHasPhoto())));
        s.setOnline(Boolean.valueOf(p.getString("as_online", "" + s.getOnline())));
        s.setPagination(Integer.valueOf(p.getString("as_pagination", "" + s.getPagination())));
        return s;
    }

    /**
     * Every field is stored as text; a null field is removed, so it reads back as the default.
     */
    public void setAdvancedSearch(FCAdvancedSearch s) {
        SharedPreferences.Editor e = prefs().edit();
        put(e, "as_search", s.getSearch());
        put(e, "as_sexualOrientation", s.getSexualOrientation());
        put(e, "as_sex", s.getSex());
        put(e, "as_ageFrom", s.getAgeFrom());
        put(e, "as_ageTo", s.getAgeTo());
        put(e, "as_idCity", s.getIdCity());
        put(e, "as_cityName", s.getCityName());
        put(e, "as_countryCode", s.getCountryCode());
        put(e, "as_hasPhoto", s.getHasPhoto());
        put(e, "as_online", s.getOnline());
        put(e, "as_pagination", s.getPagination());
        e.apply();
    }

    private static void put(SharedPreferences.Editor e, String key, Object value) {
        if (value == null) e.remove(key); else e.putString(key, String.valueOf(value));
    }

    /**
     * Stores the default filter and reloads the shared in-memory copy.
     */
    public void resetAdvancedSearch() {
        setAdvancedSearch(new FCAdvancedSearch());
        FCAdvancedSearchService.reset();
    }

    /**
     * Forgets the member's credentials, socket refid and filter. Language, push token and idprov
     * belong to the device and stay.
     */
    public void logout() {
        prefs().edit().remove("userId").remove("userEmail").remove("userPass").apply();
        FCStorageSharedPref.INSTANCE.set(App.context(), "refid", "");
        resetAdvancedSearch();
    }
}
