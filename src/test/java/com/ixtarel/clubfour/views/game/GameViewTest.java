/*
 * Covers the cards tab: voting through the queue of profiles, the match screen when both sides say
 * yes, and the reasons shown instead of cards when member 1 may not play. Tests seed the store,
 * open home on tab 2 through openCards, and press a card's buttons through button. girl adds a
 * member with one approved photo, so she can appear in the queue as "name 30, Torino".
 */
package com.ixtarel.clubfour.views.game;

import android.view.View;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class GameViewTest extends ClubTestBase {
    private FCTabBarManager home;

    private void openCards(int member) {
        storeMember(member);
        home = launch(FCTabBarManager.class);
        home.tabBar.tabClick(2);
    }

    /** The card's buttons: 0 no, 1 profile, 2 yes. */
    private View button(int k) {
        // Buttons are taken by position among the cards activity's icon buttons, so these indices
        // hold only while that order does.
        return views(home.getActivity("cards"), FCIconButton.class).get(k);
    }

    private Store.Member girl(String name) {
        Store.Member m = backend.store().addMember(name + "@example.com", "pass123");
        m.sex = "f";
        m.age = 30;
        m.cityName = "Torino";
        Store.Photo p = new Store.Photo();
        p.mediaId = backend.store().nextId();
        p.owner = m.id;
        p.approved = true;
        backend.store().photos.add(p);
        return m;
    }

    @Test
    public void votesWalkTheQueueAndMutualYesIsAMatch() {
        Store s = backend.store();
        Store.Member anna = girl("annatorino"), bea = girl("beatorino");
        // Member 2's yes vote for member 1 is stored first, so member 1's yes on member 2 is
        // mutual.
        Store.Rel yes = new Store.Rel(2, 1);
        yes.yes = true;
        s.votes.add(yes);
        openCards(1);
        waitFor(() -> find(home, "giuliaroma 28, Roma") != null);
        button(2).performClick();
        waitFor(() -> find(home, FCTranslate.t("translate_game_match_title")) != null);
        assertEquals("You and marcomilano like each other", s.notifications.get(1).text);
        // The second stored notification goes to member 2, the earlier voter, and names member 1.
        assertEquals(2, s.notifications.get(1).member);
        // The continue button shows its text upper-cased, so that is what is searched for.
        click(home, FCTranslate.t("translate_game_match_continue").toUpperCase());
        waitFor(() -> find(home, "annatorino 30, Torino") != null);
        button(0).performClick();
        waitFor(() -> find(home, "beatorino 30, Torino") != null);
        assertEquals(3, s.votes.size());
        // Three votes: the seeded one, member 1's yes, and at index 2 the no on anna.
        assertEquals(false, s.votes.get(2).yes);
        assertEquals(anna.id, s.votes.get(2).to);
    }

    @Test
    public void blockCodesFollowTheStore() {
        Store s = backend.store();
        // With all of member 1's photos unapproved, the tab shows the photo-approval reason.
        for (Store.Photo p : s.photos) if (p.owner == 1) p.approved = false;
        openCards(1);
        waitFor(() -> find(home, FCTranslate.t("translate_game_cantplay_photoappr")) != null);

        s.photos.removeIf(p -> p.owner == 1);
        home.tabBar.tabClick(0);
        // Leaving and reopening the tab reloads it, and with no photo at all the reason changes.
        home.tabBar.tabClick(2);
        waitFor(() -> find(home, FCTranslate.t("translate_game_cantplay_nophoto")) != null);
        click(home, FCTranslate.t("translate_uploadphoto").toUpperCase());
        assertEquals("photoupload", home.actualViewName);

        Store.Photo mine = new Store.Photo();
        mine.owner = 1;
        mine.approved = true;
        s.photos.add(mine);
        // Member 1 already has 49 votes to ids no member holds; one more vote brings the total to
        // 50 and the vote-limit reason replaces the card.
        for (int i = 0; i < 49; i++) s.votes.add(new Store.Rel(1, 1000 + i));
        home.tabBar.tabClick(2);
        waitFor(() -> find(home, "giuliaroma 28, Roma") != null);
        button(0).performClick();
        waitFor(() -> find(home, FCTranslate.t("translate_game_cantplay_vote")) != null);
        assertEquals(50, s.votes.size());
    }
}
