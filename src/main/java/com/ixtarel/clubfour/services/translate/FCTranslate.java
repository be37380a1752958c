/*
 * Picks the UI language, loads its string table from a bundled JSON asset and looks up translated
 * strings by key with placeholder substitution. start() must run before t(): it settles the stored
 * language, parses the matching asset into the shared static json, then calls
 * FCPayService.updateProducts(). Until then json is null and t() returns an empty string.
 * getLanguages and getLangName read the same LANGUAGES table of display names to codes.
 */
package com.ixtarel.clubfour.services.translate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCButtonValue;
import com.ixtarel.clubfour.services.payer.FCPayService;
import com.ixtarel.clubfour.services.storage.FCStorageService;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FCTranslate {
    private static JsonObject json;

    /**
     * A LinkedHashMap keeps insertion order, so getLanguages lists languages in the order written
     * here. The values are the codes used for asset names and the stored preference.
     */
    private static Map<String, String> LANGUAGES = new LinkedHashMap<String, String>() {{
        put("Italiano", "it");
        put("English", "en");
        put("T\u00fcrk\u00e7e", "tr");
        put("P\u0443\u0441\u0441\u043a\u0438\u0439", "ru");
        put("Espa\u00f1ol", "es");
        put("Deutsch", "de");
        put("Fran\u00e7ais", "fr");
        put("Portugu\u00eas", "pt");
    }};

    public static void start() {
        // Detection runs only when no language is stored, so an existing choice stays as it is,
        // even one not in LANGUAGES.
        if (FCStorageService.get().userLang() == null || FCStorageService.get().userLang().equals("")) {
            boolean isSet = false;
            String defLang = Locale.getDefault().getLanguage();
            if (!defLang.equals("")) {
                for (Map.Entry<String, String> entry : LANGUAGES.entrySet()) {
                    if (defLang.equals(entry.getValue())) isSet = true;
                }
                if (isSet) {
                    if (FCStorageService.get() != null)
                        FCStorageService.get().userLang(defLang);
                }
            }
            // This covers both an empty device language and an unsupported one. For example, a
            // device set to Japanese ("ja" is not a value in LANGUAGES) ends up with "en".
            if (!isSet) if (FCStorageService.get() != null)
                FCStorageService.get().userLang("en");
        }
        json = loadJsonFile();
        FCPayService.updateProducts();
    }

    private static JsonObject loadJsonFile() {
        // If readFile cannot open the asset, it returns an empty string and the English table is
        // tried instead. If that is empty too, Gson parses it to JsonNull and getAsJsonObject
        // throws out of start().
        String langJson = readFile(FCStorageService.get().userLang());
        if (langJson == null || langJson.equals("")) {
            langJson = readFile("en");
        }
        return new JsonParser().parse(langJson).getAsJsonObject();
    }

    private static String readFile(String lang) {
        String content = "";
        try {
            InputStream is = App.context().getAssets().open("lang/" + lang + ".json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            content = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ignored) {
        }
        return content;
    }


    /**
     * Returns an empty string when json is not loaded or the key is absent or empty. Each variable
     * replaces both the {{code}} and [code] forms. For example, "Won {{n}} of [n]" with n=5 gives
     * "Won 5 of 5". variables must not be null once a value is found.
     */
    public static String t(String key, Map<String, String> variables) {
        String buffer = "";
        if (json != null && json.get(key) != null) {
            buffer = json.get(key).getAsString();
            if (!buffer.equals("")) {
                if (!variables.isEmpty()) {
                    for (Map.Entry<String, String> entry : variables.entrySet()) {
                        String code = entry.getKey();
                        String value = entry.getValue();
                        String braceToken = "{{" + code + "}}";
                        String bracketToken = "[" + code + "]";
                        if (buffer.contains(braceToken))
                            buffer = buffer.replace(braceToken, value);
                        if (buffer.contains(bracketToken))
                            buffer = buffer.replace(bracketToken, value);
                    }
                }
            }
        }
        return buffer;
    }

    public static String t(String key) {
        return t(key, new HashMap<>());
    }

    public static List<FCButtonValue> getLanguages() {
        List<FCButtonValue> ret = new ArrayList<>();
        for (Map.Entry<String, String> entry : LANGUAGES.entrySet()) {
            ret.add(new FCButtonValue(entry.getKey(), entry.getValue()));
        }
        return ret;
    }

    /**
     * Reverse lookup from the stored code to its display name. A code not in LANGUAGES gives an
     * empty string.
     */
    public static String getLangName() {
        String ret = "";
        String lang = FCStorageService.get().userLang();
        if (LANGUAGES.containsValue(lang)) {
            for (Map.Entry<String, String> entry : LANGUAGES.entrySet()) {
                if (entry.getValue().equals(lang)) ret = entry.getKey();
            }
        }
        return ret;
    }
}
