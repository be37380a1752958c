package com.ixtarel.clubfour.views.settings;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.services.social.FCSocialManager;
import com.ixtarel.clubfour.services.social.FCSocialName;
import com.ixtarel.clubfour.services.social.FCSocialUser;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.views.MainActivity;
import com.ixtarel.clubfour.views.loginregister.LoginRegisterActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsViewTest extends ClubTestBase {

    @Test
    public void menuOpensEachSettingsView() {
        FCTabBarManager home = settings(1);
        String[][] rows = {{"Login details", "settings_login", "Change password"}, {"Language", "settings_lang", "Choose your language"},
                {"Subscription", "settings_subscription", "Automatic renewal: off"}, {"Help", "settings_help", FCTranslate.t("translate_help_body")},
                {"Terms and privacy", "settings_tc", "Terms and conditions"}};
        for (String[] row : rows) {
            tap(home, row[0]);
            assertEquals(row[1], home.actualViewName);
            waitFor(() -> shown(home, row[2]) != null);
            back(home);
            assertEquals("settings", home.actualViewName);
        }
    }

    @Test
    public void logoutForgetsMemberAndOpensStartScreen() {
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
        assertNotNull(shown(home, "E-mail status: not confirmed"));
        fields(home).get(1).setText("marco123");
        fields(home).get(2).setText("nuova#2024");
        tap(home, "SAVE");
        waitFor(() -> shown(home, "Password changed") != null);
        assertEquals("nuova#2024 nuova#2024", backend.store().member(1).password + " " + FCStorageService.get().userPass());
        back(home);
        tap(home, "Login details");
        waitFor(() -> shown(home, "Your e-mail: marco.rossi@example.com") != null);
    }

    @Test
    public void emailAndPasswordRules() {
        FCTabBarManager home = settings(1);
        tap(home, "Login details");
        waitFor(() -> shown(home, "Your e-mail: marco@example.com") != null);
        for (String email : new String[]{"giulia@example.com", "marco@example"}) {
            int dialogs = ShadowDialog.getShownDialogs().size();
            fields(home).get(0).setText(email);
            tap(home, "SEND");
            waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
            assertEquals("Error", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        }
        String[][] cases = {{"marco999", "nuova1234", "1"}, {"marco123", "abc", "2"}, {"marco123", "nuova pass", "2"}, {"marco123", "nuova12345678", "2"}};
        for (String[] c : cases) {
            fields(home).get(1).setText(c[0]);
            fields(home).get(2).setText(c[1]);
            tap(home, "SAVE");
            assertEquals(FCColor.flatRed, fields(home).get(Integer.parseInt(c[2])).getCurrentTextColor());
        }
        waitFor(() -> true);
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
        waitFor(() -> "de".equals(backend.store().member(1).locale) && shown(home, "Sprache wählen") != null);
        assertEquals("de", FCStorageService.get().userLang());
        assertNotNull(shown(home, "SPEICHERN"));
        back(home);
        waitFor(() -> shown(home, "Sprache") != null);
    }

    private FCTabBarManager settings(int member) {
        storeMember(member);
        Activity main = launch(MainActivity.class);
        waitFor(main::isFinishing);
        FCTabBarManager home = (FCTabBarManager) follow(main);
        home.tabBar.tabClick(5);
        home.getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_RIGHT_BUTTON").performClick();
        assertEquals("settings", home.actualViewName);
        waitFor(() -> shown(home, "Login details") != null);
        return home;
    }

    private static void back(FCTabBarManager home) {
        home.getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_LEFT_BUTTON").performClick();
    }

    /** Waits while the clock moves on, for what the view shows after a delay. */
    private void waitLong(BooleanSupplier condition) {
        waitFor(() -> { SystemClock.sleep(100); return condition.getAsBoolean(); });
    }

    private static List<EditText> fields(FCTabBarManager home) {
        List<EditText> l = new ArrayList<>();
        shown(home.actualView, v -> v instanceof EditText && l.add((EditText) v) && false);
        return l;
    }

    /** The first shown view under root that matches, or null. */
    private static View shown(View root, java.util.function.Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (match.test(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), match);
                if (v != null) return v;
            }
        return null;
    }

    private static View shown(FCTabBarManager home, String text) {
        return shown(home.actualView, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Taps the text: its view, a clickable view laid over it (a later sibling), or the nearest clickable parent. */
    private static void tap(FCTabBarManager home, String text) {
        View view = shown(home, text);
        assertNotNull("no view shows " + text, view);
        for (View v = view; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = parent.getChildCount() - 1; i > parent.indexOfChild(v) && !v.hasOnClickListeners(); i--)
                if (parent.getChildAt(i).hasOnClickListeners()) v = parent.getChildAt(i);
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
    }
}
