/*
 * Tests the search result list in the tab-bar home against the test backend's members. Rows are
 * read through their "ROWVIEW" tags; each username is the second child of a row's bottom bar, and
 * the row's icon buttons start at child 4 of that bar. Tests check who is listed, payer-only
 * access to profiles, loading of the next page on scroll, each filter field, and the message,
 * flirt, favourite and friend buttons. A filter is applied by storing it with the search flag set,
 * then switching to settings and back to the search tab.
 */
package com.ixtarel.clubfour.views.search;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearch;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearchService;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SearchViewTest extends ClubTestBase {
    /**
     * Set by openHome, which every test calls first.
     */
    private FCTabBarManager home;

    private void openHome(int member, String... expected) {
        storeMember(member);
        home = launch(FCTabBarManager.class);
        // Waits until the rows list exactly the expected names, in that order.
        waitFor(() -> shown().equals(Arrays.asList(expected)));
    }

    /** The usernames of the search rows shown, top to bottom. */
    public static List<String> shown(FCTabBarManager home) {
        List<String> names = new ArrayList<>();
        // Rows are tagged ROWVIEW0, ROWVIEW1 and so on; the loop stops at the first missing index,
        // so a gap would end the list early.
        for (int i = 0; home.getActivity("search").findViewWithTag("ROWVIEW" + i) != null; i++)
            names.add(((TextView) bottomBar(home, i).getChildAt(1)).getText().toString());
        return names;
    }

    private List<String> shown() {
        return shown(home);
    }

    private static ViewGroup bottomBar(FCTabBarManager home, int row) {
        // Child 1 of a row view is its bottom bar, which holds the username and the icon buttons.
        return (ViewGroup) ((ViewGroup) home.getActivity("search").findViewWithTag("ROWVIEW" + row)).getChildAt(1);
    }

    /** The row's icon button: 0 message, 1 flirt, 2 favorite, 3 friend. */
    private FCIconButton icon(int row, int k) {
        // The icons follow the bar's first four children, so k = 2 (favourite) is child 6.
        return (FCIconButton) bottomBar(home, row).getChildAt(4 + k);
    }

    private void showSearch(FCAdvancedSearch filter, String... expected) {
        // The search flag is set before the filter is stored; leaving for settings and returning
        // to tab 0 makes the list load again, with the stored filter.
        filter.setSearch(true);
        FCAdvancedSearchService.set(filter);
        home.setActivity("settings");
        home.tabBar.tabClick(0);
        waitFor(() -> shown().equals(Arrays.asList(expected)));
    }

    @Test
    public void resultsListOthersAndRowsOpenProfilesOnlyForPayers() {
        // Member 1 sees the five other members; the VIP button text is the translated pay label in
        // upper case.
        openHome(1, "giuliaroma", "claireparis", "lukasberlin", "annaundpaul", "pierrelyon");
        String vip = FCTranslate.t("translate_pay_btn_01").toUpperCase();
        click(home, vip);
        assertEquals("paypage", home.actualViewName);
        home.tabBar.tabClick(0);
        waitFor(() -> shown().size() == 5 && !FCPayer.isPayer());
        // A member who has not paid is sent to the pay page instead of the profile when tapping a
        // row.
        home.getActivity("search").findViewWithTag("ROW0").performClick();
        assertEquals("paypage", home.actualViewName);

        backend.store().member(1).setPaid(true);
        // After member 1 is marked paid, the cached payer state is reset so the next load sees the
        // change.
        FCPayer.resetPayerCache();
        home.tabBar.tabClick(0);
        waitFor(() -> find(home, vip) == null);
        home.getActivity("search").findViewWithTag("ROW0").performClick();
        assertEquals("otherprofile", home.actualViewName);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Twelve extra members aged 30 make 17 results: the first page shows 10, and scrolling to
        // the end loads the remaining 7, with extra11 last.
        for (int i = 0; i < 12; i++) backend.store().addMember("extra" + i + "@example.com", "pass123").age = 30;
        openHome(2, "marcomilano", "claireparis", "lukasberlin", "annaundpaul", "pierrelyon",
                "extra0", "extra1", "extra2", "extra3", "extra4");
        scrollToEnd(home.getActivity("search"));
        waitFor(() -> shown().size() == 17);
        assertEquals("extra11", shown().get(16));
    }

    @Test
    public void searchHonoursTheFilterAndHidesBannedAndBlockingMembers() {
        openHome(1, "giuliaroma", "claireparis", "lukasberlin", "annaundpaul", "pierrelyon");
        FCAdvancedSearch f = new FCAdvancedSearch();
        f.setSex("2");
        showSearch(f, "giuliaroma"); // women with an approved photo
        f.setHasPhoto(false);
        // Dropping the photo requirement adds claireparis to the women listed.
        showSearch(f, "giuliaroma", "claireparis");
        f = new FCAdvancedSearch();
        // Sex "1,4" with ages 30 to 39 leaves only annaundpaul.
        f.setSex("1,4");
        f.setAgeFrom(30);
        f.setAgeTo(39);
        showSearch(f, "annaundpaul");
        f = new FCAdvancedSearch();
        f.setHasPhoto(false);
        f.setCountryCode("FR");
        f.setOnline(true);
        showSearch(f, "pierrelyon");
        f.setOnline(false);
        f.setIdCity("201");
        // City 201 within France narrows the list to claireparis.
        showSearch(f, "claireparis");
        f = new FCAdvancedSearch();
        f.setHasPhoto(false);
        f.setSexualOrientation(3);
        showSearch(f, "claireparis", "annaundpaul");

        // Banning member 4 and a blacklist entry from member 3 to member 1 hide lukasberlin and
        // claireparis from member 1's results.
        backend.store().member(4).banned = true;
        backend.store().blacklist.add(new Store.Rel(3, 1));
        f.setSexualOrientation(0);
        showSearch(f, "giuliaroma", "annaundpaul", "pierrelyon");
    }

    @Test
    public void quickMessageAndFlirtReachTheOtherMember() {
        openHome(1, "giuliaroma", "claireparis", "lukasberlin", "annaundpaul", "pierrelyon");
        icon(0, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is typed with spaces around it; the store keeps it trimmed.
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(" Ciao Giulia ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(home, FCTranslate.t("translate_message_sent")) != null);
        // Index 1 is read because the store already held one message before this test; the flirt
        // below brings the count to 3.
        Store.Msg sent = backend.store().messages.get(1);
        assertEquals(Arrays.asList(1, 2, "Ciao Giulia"), Arrays.asList(sent.from, sent.to, sent.text));

        icon(1, 1).performClick();
        // Row 1's flirt icon opens a chooser whose send button posts the default flirt text to
        // member 3.
        click(home, FCTranslate.t("translate_send"));
        waitFor(() -> backend.store().messages.size() == 3);
        sent = backend.store().messages.get(2);
        assertEquals(Arrays.asList(1, 3, FCTranslate.t("translate_flirt_first")), Arrays.asList(sent.from, sent.to, sent.text));
        assertNotNull(find(home, FCTranslate.t("translate_feed_flirt_sent")));
    }

    @Test
    public void favoriteAndFriendButtonsToggleTheRelations() {
        Store s = backend.store();
        // A friendship from member 3 to member 1 is seeded, so row 1's friend icon starts in the
        // friend state.
        s.friends.add(new Store.Rel(3, 1));
        openHome(1, "giuliaroma", "claireparis", "lukasberlin", "annaundpaul", "pierrelyon");
        icon(0, 2).performClick();
        // Both relation lists already hold one entry before the test, so switching a relation on
        // makes two and switching it off makes one again.
        waitFor(() -> s.favorites.size() == 2);
        assertEquals(Ionicons.Icon.ion_ios_heart, icon(0, 2).getIcon());
        icon(0, 2).performClick();
        waitFor(() -> s.favorites.size() == 1);
        assertEquals(Ionicons.Icon.ion_ios_heart_outline, icon(0, 2).getIcon());

        icon(0, 3).performClick();
        waitFor(() -> s.friendRequests.size() == 2);
        // A pending request shows the clock icon; tapping again withdraws it.
        assertEquals(Ionicons.Icon.ion_ios_time_outline, icon(0, 3).getIcon());
        icon(0, 3).performClick();
        waitFor(() -> s.friendRequests.size() == 1);
        // Tapping the friend icon of an existing friend removes the friendship and shows the
        // add-person icon.
        assertEquals(Ionicons.Icon.ion_ios_person, icon(1, 3).getIcon());
        icon(1, 3).performClick();
        waitFor(() -> s.friends.isEmpty());
        assertEquals(Ionicons.Icon.ion_ios_personadd_outline, icon(1, 3).getIcon());
    }
}
