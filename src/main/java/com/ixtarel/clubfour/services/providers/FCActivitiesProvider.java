/*
 * Keeps in-memory activity counters and username lists for four categories: favorites, friend
 * requests, visits and notifications. Every add increments a category's counter and appends to its
 * list, every reset zeroes both, and each change then fires FCEvent.refreshActivityBadge so the
 * badge is redrawn from the new values. getBadges and getTotNum read the counters for display.
 */
package com.ixtarel.clubfour.services.providers;

import com.ixtarel.clubfour.services.socket.FCEvent;

import java.util.ArrayList;
import java.util.List;

public class FCActivitiesProvider {

    /**
     * Each counter is changed only together with its list by the methods below, so it equals the
     * list's size unless outside code writes these public fields directly.
     */
    public static int favoritesNum = 0;
    public static List<String> favorites = new ArrayList<>();

    public static int friendReqsNum = 0;
    public static List<String> friendReqs = new ArrayList<>();

    public static int visitsNum = 0;
    public static List<String> visits = new ArrayList<>();

    public static int notificationsNum = 0;
    public static List<String> notifications = new ArrayList<>();



    /**
     * The order is visits, favorites, friend requests, notifications, which differs from the field
     * order; callers index by position. With 3 visits and 1 notification the result is
     * ["3","0","0","1"].
     */
    public static List<String> getBadges() {
        List<String> badges = new ArrayList<>();

        badges.add("" + visitsNum);
        badges.add("" + favoritesNum);
        badges.add("" + friendReqsNum);
        badges.add("" + notificationsNum);

        return badges;
    }

    public static int getTotNum() {
        return favoritesNum + friendReqsNum + visitsNum + notificationsNum;
    }



    // FAVORITES
    public static void addFavorite(String username) {
        // The counter and list are both updated before the event fires, so whatever handles the
        // badge refresh already sees the new count.
        favoritesNum++;
        favorites.add(username);
        FCEvent.refreshActivityBadge();
    }

    public static void resetFavorites() {
        favoritesNum = 0;
        favorites.clear();
        FCEvent.refreshActivityBadge();
    }



    // FRIEND-REQ
    public static void addFriendReq(String username) {
        friendReqsNum++;
        friendReqs.add(username);
        FCEvent.refreshActivityBadge();
    }

    public static void resetFriendReqs() {
        friendReqsNum = 0;
        friendReqs.clear();
        FCEvent.refreshActivityBadge();
    }



    // VISIT
    public static void addVisit(String username) {
        visitsNum++;
        visits.add(username);
        FCEvent.refreshActivityBadge();
    }

    public static void resetVisits() {
        visitsNum = 0;
        visits.clear();
        FCEvent.refreshActivityBadge();
    }



    // NOTIFICATION
    public static void addNotification(String message) {
        notificationsNum++;
        notifications.add(message);
        FCEvent.refreshActivityBadge();
    }

    public static void resetNotifications() {
        notificationsNum = 0;
        notifications.clear();
        FCEvent.refreshActivityBadge();
    }

}
