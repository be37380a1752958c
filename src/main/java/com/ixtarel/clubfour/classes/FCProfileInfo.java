/*
 * Builds the option lists for profile selection controls: each call returns a new list of
 * FCButtonValue pairs, each a label fetched through FCTranslate.t and a short string code. Labels
 * are looked up at call time, so a list shows whatever FCTranslate returns then, and a caller can
 * change its list without affecting later calls.
 */
package com.ixtarel.clubfour.classes;

import com.ixtarel.clubfour.classes.subclasses.dropdown.FCButtonValue;
import com.ixtarel.clubfour.services.translate.FCTranslate;

import java.util.ArrayList;
import java.util.List;

public class FCProfileInfo {

	public static List<FCButtonValue> getSex(){
		List<FCButtonValue> sexes = new ArrayList<>();
		// Uses the same codes f, m and c as getLookingFor; only the label keys differ, singular
		// here and plural there.
		sexes.add(new FCButtonValue(FCTranslate.t("translate_woman"),        "f"));
		sexes.add(new FCButtonValue(FCTranslate.t("translate_man"),          "m"));
		sexes.add(new FCButtonValue(FCTranslate.t("translate_couple"), "c"));

		return sexes;
	}

	public static List<FCButtonValue> getLookingFor(){
		List<FCButtonValue> sexes = new ArrayList<>();
		sexes.add(new FCButtonValue(FCTranslate.t("translate_women"), "f"));
		sexes.add(new FCButtonValue(FCTranslate.t("translate_men"),   "m"));
		sexes.add(new FCButtonValue(FCTranslate.t("translate_couple"),       "c"));

		return sexes;
	}

	public static List<FCButtonValue> getInterests(){
		List<FCButtonValue> interests = new ArrayList<>();
        // Yields 11 entries, with keys translate_profile_interests_1 to
        // translate_profile_interests_11 (underscore before the number) and codes "1" to "11".
        for(int i = 1 ; i < 12 ; i++) {
            interests.add(new FCButtonValue(FCTranslate.t("translate_profile_interests_" + (i)), "" + (i)));
        }

		return interests;
	}

	public static List<FCButtonValue> getStatus(){
		List<FCButtonValue> status = new ArrayList<>();
        // Starts at 0, unlike the other loops: 9 entries, keys
        // translate_profile_sentimentalStatus0 to translate_profile_sentimentalStatus8 with no
        // separator, and codes "0" to "8".
        for(int i = 0 ; i < 9 ; i++) {
			status.add(new FCButtonValue(FCTranslate.t("translate_profile_sentimentalStatus" + (i)), "" + (i)));
		}

		return status;
	}

	public static List<FCButtonValue> getSexualOrientation(){
		List<FCButtonValue> orientations = new ArrayList<>();
		orientations.add(new FCButtonValue(FCTranslate.t("translate_hetero"), "1"));
        orientations.add(new FCButtonValue(FCTranslate.t("translate_homo"),   "2"));
		orientations.add(new FCButtonValue(FCTranslate.t("translate_bisex"),  "3"));

		return orientations;
	}

	public static List<FCButtonValue> getPlayLevel(){
		List<FCButtonValue> playLevels = new ArrayList<>();
        // Yields 7 entries with codes "1" to "7".
        for(int i = 1 ; i < 8 ; i++) {
            playLevels.add(new FCButtonValue(FCTranslate.t("translate_profile_playLevel" + (i)), "" + (i)));
        }
        return playLevels;
	}
}
