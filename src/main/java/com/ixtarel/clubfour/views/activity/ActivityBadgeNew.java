package com.ixtarel.clubfour.views.activity;

/**
 * Set once the first batch of a list has been shown, so its profiles are no longer marked new;
 * ActivityView clears a flag when its list has new items again.
 */
class ActivityBadgeNew {
    static boolean visits;
    static boolean favorites;
    static boolean friendsreq;
}
