/*
 * Checks that every visible text on the start screen comes from the chosen language's file and
 * that picking another language swaps them all. The test checks English, picks German through the
 * language button and its Send action, then checks the stored language and the texts again.
 */
package com.ixtarel.clubfour.views.loginregister;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.services.storage.FCStorageService;

import org.junit.Test;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginRegisterActivityTest extends ClubTestBase {

    @Test
    public void textsComeFromTheLanguageFileAndSwitchWithTheLanguage() throws Exception {
        LoginRegisterActivity start = launch(LoginRegisterActivity.class);
        assertShownTextsFrom(start, "en", "ENGLISH");
        click(start, "ENGLISH");
        click(start, "Deutsch");
        click(start, "Send");
        assertEquals("de", FCStorageService.get().userLang());
        assertShownTextsFrom(start, "de", "DEUTSCH");
    }

    /** Every text shown is one of the language file's (upper-cased or not), or the language's name; the buttons are there. */
    private static void assertShownTextsFrom(LoginRegisterActivity start, String lang, String name) throws Exception {
        Set<String> texts = new HashSet<>();
        // Reads assets lang/<lang>.json and upper-cases every value, so the comparison below
        // ignores case.
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(start.getAssets().open("lang/" + lang + ".json"),
                StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) texts.add(e.getValue().getAsString().toUpperCase());
        int shown = 0;
        for (TextView view : views(start.findViewById(android.R.id.content), TextView.class)) {
            String text = view.getText().toString();
            // Hidden and empty text views are skipped, as the user cannot see them.
            if (!view.isShown() || text.isEmpty()) continue;
            // The text itself is the assert message, so a failure names the stray string.
            assertTrue(text, texts.contains(text.toUpperCase()) || text.equals(name));
            shown++;
        }
        assertTrue(shown >= 5); // sign in, sign up, "or sign in with", the footer, the language button
    }
}
