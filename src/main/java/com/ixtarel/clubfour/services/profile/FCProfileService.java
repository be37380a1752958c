/*
 * Turns lists of profile codes into one comma-separated line of translated labels for display, and
 * converts sex codes into numbers. Sex, sex-preference and orientation values go through a small
 * code-to-key legend in joinTranslated, while interests, sentimental status and play level build
 * their translation key by appending the value to a fixed prefix in joinTranslatedWithPrefix. Both
 * joiners return an empty string for an empty list. The class also holds static flags shared with
 * other code, which nothing here reads.
 */
package com.ixtarel.clubfour.services.profile;

import com.ixtarel.clubfour.services.translate.FCTranslate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FCProfileService {

    /**
     * The strings are copied into a List<Object> only so they fit joinTranslated's parameter type;
     * "m", "f" and "c" map to singular labels, while getSexPrefString maps the same codes to
     * plural ones.
     */
    public static String getSexString(List<String> sex) {
        Map<String, String> legend = new HashMap<>();
        legend.put("m", "translate_man");
        legend.put("f", "translate_woman");
        legend.put("c", "translate_couple");

        List<Object> values = new ArrayList<>();
        values.addAll(sex);

        return joinTranslated(values, legend);
    }

    public static String getSexPrefString(List<String> sexPref) {
        Map<String, String> legend = new HashMap<>();
        legend.put("m", "translate_men");
        legend.put("f", "translate_women");
        legend.put("c", "translate_couple");

        List<Object> values = new ArrayList<>();
        values.addAll(sexPref);

        return joinTranslated(values, legend);
    }

    public static String getInterestsString(List<String> interests) {
        return joinTranslatedWithPrefix("translate_profile_interests_", interests);
    }

    public static String getSentimentalStatusString(List<String> sentimentalStatus) {
        return joinTranslatedWithPrefix("translate_profile_sentimentalStatus", sentimentalStatus);
    }

    public static String getPlayLevelString(List<String> playLevel) {
        return joinTranslatedWithPrefix("translate_profile_playLevel", playLevel);
    }

    /**
     * Values are matched by their string form, so an Integer 2 and the string "2" both resolve to
     * the homo key.
     */
    public static String getSexualOrientationString(List<Object> sexualOrientation) {
        Map<String, String> legend = new HashMap<>();
        legend.put("1", "translate_hetero");
        legend.put("2", "translate_homo");
        legend.put("3", "translate_bisex");

        return joinTranslated(sexualOrientation, legend);
    }

    /**
     * Each item is looked up as item+"", so nulls and numbers are matched by their text form. A
     * code missing from the legend adds nothing, yet its comma is still written: ["m","x","f"]
     * gives the two translations separated by ", , ".
     */
    private static String joinTranslated(List<Object> values, Map<String, String> legend) {
        String result = "";

        if(values.size() > 0) {
            for(int i=0; i<values.size(); i++) {
                Object item = values.get(i);

                if(i > 0) {
                    result += ", ";
                }

                if(legend.get(item+"") != null && !legend.get(item+"").equals("")) {
                    String translated = FCTranslate.t(legend.get(item+""));
                    result += translated;
                }
            }
        }

        return result;
    }

    /**
     * No legend is consulted: every value is translated as prefix plus value, so "music" with the
     * interests prefix becomes the key translate_profile_interests_music, and unknown values are
     * passed to the translator as they are.
     */
    private static String joinTranslatedWithPrefix(String prefix, List<String> values) {
        String result = "";

        if(values.size() > 0) {
            for(int i=0; i<values.size(); i++) {
                String item = values.get(i);

                if(i > 0) {
                    result += ", ";
                }

                String translated = FCTranslate.t(prefix.concat(item));
                result += translated;
            }
        }

        return result;
    }

    /**
     * Codes map to 1 for "m", 2 for "f" and 4 for "c"; any other code also yields 1, so the output
     * list always has the same length as the input. A null entry would throw in the string switch.
     */
    public static List<Integer> sexToNumber(List<String> values) {
        List<Integer> numbers = new ArrayList<>();

        for(String item : values) {
            switch (item) {
                case "m":
                    numbers.add(1);
                    break;

                case "f":
                    numbers.add(2);
                    break;

                case "c":
                    numbers.add(4);
                    break;

                default:
                    numbers.add(1);
                    break;
            }
        }

        return numbers;
    }



    // ------------------------------------------------------
    // FLAGS: FOR LISTS PROFILE
    // ------------------------------------------------------

    public static boolean profileEditedSearch = false;
    public static boolean profileEditedAdvancedSearch = false;
    public static boolean profileEditedGallery = false;

}
