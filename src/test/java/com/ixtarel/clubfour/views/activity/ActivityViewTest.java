/*
 * Exercises the hub and its lists end to end against the backend replacement. The tests open home
 * as a member, read the tab and row badges, and open lists by tapping a row's overlay button. They
 * also page lists by scrolling and act on favourites, friends and friend requests. The
 * ActivityBadgeNew flags are static, so each test starts with all three false. Helpers find rows
 * by their title text and rely on ActivityView's child order, with the count pill at index 2 when
 * one is drawn and the button last.
 */
package com.ixtarel.clubfour.views.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.Store;
import backend.Store.Rel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ActivityViewTest extends ClubTestBase {
    private FCTabBarManager home;

    @Before
    public void resetNewMarks() {
        ActivityBadgeNew.visits = ActivityBadgeNew.favorites = ActivityBadgeNew.friendsreq = false;
    }

    /** Opens home as the member, waits for the bell tab's badge, then taps the bell tab. */
    private void openBell(int member, String bellBadge) {
        storeMember(member);
        home = launch(FCTabBarManager.class);
        waitFor(() -> badge(home, "bell").equals(bellBadge));
        // Tapping tab 4 opens the hub, which counts as open once the Visits title appears.
        home.tabBar.tabClick(4);
        waitFor(() -> find(home, "Visits") != null);
    }

    /** The count on the hub's row with the title, "" for none. */
    private String count(String title) {
        // Child 2 is the pill only when the row's count is not zero; a child that is not a
        // TextView gives "".
        View c = ((ViewGroup) find(home, title).getParent()).getChildAt(2);
        return c instanceof TextView ? ((TextView) c).getText().toString() : "";
    }

    /** Taps the hub's row (a button over it) and waits for its list. */
    private void open(String title, String shown) {
        ViewGroup row = (ViewGroup) find(home, title).getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
        waitFor(() -> find(home, shown) != null);
    }

    private List<FCIconButton> buttons() {
        return views(home.actualView, FCIconButton.class);
    }

    @Test
    public void badgesHubAndVisitsWithLiveVisit() {
        openBell(1, "3");
        assertEquals("1", badge(home, "message"));
        // The friends row has no badge index in ActivityView, so its count is always empty.
        assertEquals(Arrays.asList("1", "1", "", "1"), Arrays.asList(count("Visits"), count("Who likes me"), count("My friends"), count("Notifications")));
        open("Visits", "claireparis");
        assertEquals(1, views(home.actualView, TextView.class).stream().filter(t -> t.getText().toString().equals("NEW")).count());
        // Opening the list marks the visit as seen on the backend, and the bell badge then drops
        // from 3 to 2.
        assertTrue(backend.store().visits.get(0).seen);
        waitFor(() -> badge(home, "bell").equals("2"));
        click(home, "claireparis");
        assertEquals("paypage", home.actualViewName);

        home.tabBar.tabClick(4);
        assertEquals("", count("Visits"));
        open("Who likes me", "giuliaroma");
        assertTrue(backend.store().favorites.get(0).seen);
        waitFor(() -> badge(home, "bell").equals("1"));

        // Another member visits (as /profile records it): the live event raises the counts, and the visitor is marked NEW
        waitFor(() -> backend.live().connections(1) > 0);
        backend.store().visits.add(new Rel(6, 1));
        backend.live().emit(1, "activity:visits", "6", null);
        waitFor(() -> badge(home, "bell").equals("2"));
        home.tabBar.tabClick(4);
        assertEquals("1", count("Visits"));
        open("Visits", "pierrelyon");
        View newMark = find(home, "NEW");
        // The NEW mark must share its parent with the new visitor's name.
        assertTrue(newMark != null && find((View) newMark.getParent(), "pierrelyon") != null);
    }

    @Test
    public void visitsPageOnScroll() {
        // The 21 extra visitors raise the bell badge from 3 to 24; the first page stops before the
        // oldest stored visitor, who loads only after scrolling.
        for (int i = 0; i < 21; i++) backend.store().visits.add(new Rel(backend.store().addMember("v" + i + "@example.com", "pw").id, 1));
        openBell(1, "24");
        open("Visits", "v20");
        assertTrue(find(home, "v0") != null && find(home, "claireparis") == null);
        scrollToEnd(home.actualView);
        waitFor(() -> find(home, "claireparis") != null);
    }

    @Test
    public void notificationsPageOnScrollAndResetTheCounter() {
        Store s = openElevenNotifications();
        assertNull(find(home, "giuliaroma"));
        scrollToEnd(home.actualView);
        waitFor(() -> find(home, "New activity from giuliaroma") != null);
        // Loading the second page shows the older stored notification, sets home.notifyReset and
        // marks every notification as seen.
        assertTrue(find(home, "2025-01-10 18:00:00") != null && home.notifyReset);
        assertTrue(s.notifications.stream().allMatch(n -> n.seen));
        // The bell falls from 14 to 2: the eleven added notifications and the stored one are now
        // seen, which leaves the visit and like counts.
        waitFor(() -> badge(home, "bell").equals("2"));
    }

    @Test
    public void notificationsGoneFromTheServerLeaveAnEmptyListThatScrolls() {
        Store s = openElevenNotifications();
        // The server drops member 1's notifications before the list is reopened, so the empty
        // state shows, and scrolling it must still work.
        s.notifications.removeIf(n -> n.member == 1);
        home.tabBar.tabClick(4);
        open("Notifications", "No activity yet");
        scrollToEnd(home.actualView);
        // waitLong lets delayed work run, so the check sees the empty state after the scroll.
        waitLong(() -> find(home, "No activity yet") != null);
    }

    /** Eleven notifications from lukasberlin besides the stored ones, opened: the first page shows. */
    private Store openElevenNotifications() {
        Store s = backend.store();
        for (int i = 0; i < 11; i++) {
            Store.Notif n = new Store.Notif();
            n.id = s.nextId();
            n.member = 1;
            n.from = 4;
            s.notifications.add(n);
        }
        // The stored badge of 3 plus 11 new notifications gives 14.
        openBell(1, "14");
        open("Notifications", "New activity from lukasberlin");
        return s;
    }

    @Test
    public void removingMyFavoritesAndFriendsChangesTheStore() {
        Store s = backend.store();
        s.favorites.add(new Rel(1, 4));
        s.friends.add(new Rel(5, 1));
        openBell(1, "3");
        open("My favourites", "lukasberlin");
        buttons().get(0).performClick();
        waitFor(() -> find(home, "lukasberlin") == null);
        // Only member 1's favourite is removed; the other stored favourite stays.
        assertTrue(s.favorites.stream().noneMatch(r -> r.from == 1) && s.favorites.size() == 1);

        home.tabBar.tabClick(4);
        open("My friends", "annaundpaul");
        buttons().get(0).performClick();
        waitFor(() -> find(home, "annaundpaul") == null);
        assertTrue(s.friends.isEmpty());
    }

    @Test
    public void answeringFriendRequestsRefusesOrMakesFriends() {
        Store s = backend.store();
        s.friendRequests.add(new Rel(6, 2));
        openBell(2, "3");
        open("Friend requests", "pierrelyon");
        buttons().get(0).performClick(); // refuse the newest, pierrelyon
        waitFor(() -> find(home, "pierrelyon") == null && find(home, "lukasberlin") != null);
        // Refusing removes the request without creating a friendship.
        assertTrue(s.friends.isEmpty() && s.friendRequests.size() == 1);

        buttons().get(1).performClick(); // accept lukasberlin
        waitFor(() -> find(home, "No activity yet") != null);
        assertTrue(s.friendRequests.isEmpty() && s.friends.size() == 1 && s.friends.get(0).from == 4);
        // Accepting also creates a notification for the requester, member 4.
        assertTrue(s.notifications.stream().anyMatch(n -> n.member == 4 && n.from == 2));
        assertEquals("1", badge(home, "bell"));
    }
}
