/*
 * Tests the settings screens reached from the profile tab's right action bar button: each menu
 * row's view and the way back, logout, e-mail and password changes with their rules, and the
 * language switch. Each test checks both what is shown and what the test backend's store and the
 * app's local storage hold afterwards. The back helper presses the action bar's left button.
 * fields() lists the shown edit texts in the order found, where index 0 is the e-mail, 1 the
 * current password and 2 the new password.
 */
package com.ixtarel.clubfour.views.settings;

import android.widget.EditText;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.services.social.FCSocialManager;
import com.ixtarel.clubfour.services.social.FCSocialName;
import com.ixtarel.clubfour.services.social.FCSocialUser;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.views.loginregister.LoginRegisterActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsViewTest extends ClubTestBase {

    @Test
    public void menuOpensEachSettingsView() {
        FCTabBarManager home = settings(1);
        // Each row gives the menu text, the view name it must open and a text that view must show.
        String[][] rows = {{"Login details", "settings_login", "Change password"}, {"Language", "settings_lang", "Choose your language"},
                {"Subscription", "settings_subscription", "Automatic renewal: off"}, {"Help", "settings_help", FCTranslate.t("translate_help_body")},
                {"Terms and privacy", "settings_tc", "Terms and conditions"}};
        for (String[] row : rows) {
            tap(home, row[0]);
            assertEquals(row[1], home.actualViewName);
            waitFor(() -> shown(home, row[2]) != null);
            // Back must lead to "settings" again before the next row is tapped.
            back(home);
            assertEquals("settings", home.actualViewName);
        }
    }

    @Test
    public void logoutForgetsMemberAndOpensStartScreen() {
        // A social login is set first so the test can show logout clears it as well as the stored
        // member.
        FCSocialManager.setLogged(new FCSocialUser(FCSocialName.GOOGLE, "token", "", "7", "marco@example.com", "", "male"));
        FCTabBarManager home = settings(1);
        tap(home, "LOG OUT");
        assertFalse(FCStorageService.get().isLogged());
        assertFalse(FCSocialManager.isLogged());
        assertEquals(LoginRegisterActivity.class, follow(home).getClass());
    }

    @Test
    public void changeEmailAndPassword() {
        FCTabBarManager home = settings(1);
        tap(home, "Login details");
        waitFor(() -> shown(home, "Your e-mail: marco@example.com") != null);
        assertNotNull(shown(home, "E-mail status: confirmed"));
        fields(home).get(0).setText("marco.rossi@example.com");
        tap(home, "SEND");
        waitLong(() -> shown(home, "Your e-mail: marco.rossi@example.com") != null);
        // After the change the new address shows with the status "not confirmed".
        assertNotNull(shown(home, "E-mail status: not confirmed"));
        fields(home).get(1).setText("marco123");
        fields(home).get(2).setText("nuova#2024");
        tap(home, "SAVE");
        waitFor(() -> shown(home, "Password changed") != null);
        // The new password must reach both the backend member and local storage.
        assertEquals("nuova#2024 nuova#2024", backend.store().member(1).password + " " + FCStorageService.get().userPass());
        back(home);
        tap(home, "Login details");
        // Reopening login details shows that the new address was kept.
        waitFor(() -> shown(home, "Your e-mail: marco.rossi@example.com") != null);
    }

    @Test
    public void emailAndPasswordRules() {
        FCTabBarManager home = settings(1);
        tap(home, "Login details");
        waitFor(() -> shown(home, "Your e-mail: marco@example.com") != null);
        // One address belongs to member 2 and the other has no dot after the "@"; each must raise
        // an alert titled "Error".
        for (String email : new String[]{"giulia@example.com", "marco@example"}) {
            // The number of shown dialogs is taken before each try, so the wait ends only on a new
            // one.
            int dialogs = ShadowDialog.getShownDialogs().size();
            fields(home).get(0).setText(email);
            tap(home, "SEND");
            waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
            assertEquals("Error", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        }
        // Each case gives the current password, the new password and the index of the field that
        // must turn red: a wrong current password marks field 1, while 3 characters, a space or 13
        // characters mark field 2.
        String[][] cases = {{"marco999", "nuova1234", "1"}, {"marco123", "abc", "2"}, {"marco123", "nuova pass", "2"}, {"marco123", "nuova12345678", "2"}};
        for (String[] c : cases) {
            fields(home).get(1).setText(c[0]);
            fields(home).get(2).setText(c[1]);
            tap(home, "SAVE");
            assertEquals(FCColor.flatRed, fields(home).get(Integer.parseInt(c[2])).getCurrentTextColor());
        }
        waitFor(() -> true);
        // None of the refused edits changed member 1's e-mail or password, nor member 2's address.
        assertEquals("giulia@example.com marco@example.com marco123", backend.store().member(2).email + " " + backend.store().member(1).email + " " + backend.store().member(1).password);
    }

    @Test
    public void languageChangeIsStoredSentAndSwitchesTexts() {
        FCTabBarManager home = settings(1);
        tap(home, "Language");
        waitFor(() -> shown(home, "ENGLISH") != null);
        tap(home, "ENGLISH");
        tap(home, "Deutsch");
        tap(home, "Send");
        tap(home, "SAVE");
        // The change is done once the backend member's locale is "de" and the view shows its
        // German title.
        waitFor(() -> "de".equals(backend.store().member(1).locale) && shown(home, "Sprache wählen") != null);
        assertEquals("de", FCStorageService.get().userLang());
        assertNotNull(shown(home, "SPEICHERN"));
        back(home);
        // Going back shows the settings menu in German as well.
        waitFor(() -> shown(home, "Sprache") != null);
    }

    private FCTabBarManager settings(int member) {
        FCTabBarManager home = homeFromLauncher(member);
        home.tabBar.tabClick(5);
        // Settings opens from the right action bar button shown on the profile tab.
        home.getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_RIGHT_BUTTON").performClick();
        assertEquals("settings", home.actualViewName);
        waitFor(() -> shown(home, "Login details") != null);
        return home;
    }

    private static void back(FCTabBarManager home) {
        home.getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_LEFT_BUTTON").performClick();
    }

    private static List<EditText> fields(FCTabBarManager home) {
        List<EditText> l = new ArrayList<>();
        // The predicate adds each EditText and then returns false, so no view ever matches, the
        // search goes on through every view, and all shown edit texts are collected in the order
        // visited.
        shown(home.actualView, v -> v instanceof EditText && l.add((EditText) v) && false);
        return l;
    }
}
