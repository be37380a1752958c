/*
 * Builds the hub as a table with one row for each VIEWS entry. Each row has a title, an optional
 * red count and an arrow, all under a transparent button that covers the whole row. loadView reads
 * the counts from FCActivitiesProvider and clears the ActivityBadgeNew flag of each list whose
 * count is not "0". Tapping a row asks the parent tab bar to show that list. An
 * activity:refreshBadge event rebuilds the rows, but only while this tab is the one shown.
 */
package com.ixtarel.clubfour.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TableRow;

import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.providers.FCActivitiesProvider;
import com.ixtarel.clubfour.services.socket.MessageEvent;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.HashMap;
import java.util.List;

/**
 * The "bell" tab: one row per activity list, with its new-item count, leading to that list.
 */
public class ActivityView extends FCTabView {

    // Row i opens VIEWS[i], titled "translate_" + VIEWS[i] + "_title"; BADGES[i] indexes
    // FCActivitiesProvider.getBadges() (visits, favorites, friend requests, notifications), -1 = no count.
    private static final String[] VIEWS = {"activity_visits", "activity_myfavorites", "activity_ourfavorites",
            "activity_myfriends", "activity_friendsreq", "activity_notify"};
    /**
     * Must have the same length as VIEWS, and each entry that is not negative must be a valid
     * index into the badges list.
     */
    private static final int[] BADGES = {0, -1, 1, -1, 2, 3};

    public ActivityView(Context context, int viewWidth, int viewHeight) {
        super(context, viewWidth, viewHeight, "");
        table.setPadding(FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), 0);
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        setTopTitle("");
    }

    @Override
    protected void loadView() {
        // Clearing first stops a reload from adding a second set of rows after the first.
        table.removeAllViews();
        List<String> badges = FCActivitiesProvider.getBadges();
        // Items that came since a list was last shown get their NEW mark again
        if (!badges.get(0).equals("0")) ActivityBadgeNew.visits = false;
        if (!badges.get(1).equals("0")) ActivityBadgeNew.favorites = false;
        if (!badges.get(2).equals("0")) ActivityBadgeNew.friendsreq = false;
        // The table width less the 20 + 20 side padding set in the constructor.
        int w = width - 40;
        int h = 50;
        for (int i = 0; i < VIEWS.length; i++) {
            final String view = VIEWS[i];
            // For the friend-requests row, BADGES[4] = 2 picks badges.get(2); rows with -1 count
            // as "0" and never show a pill.
            String count = BADGES[i] < 0 ? "0" : badges.get(BADGES[i]);

            FCView row = new FCView();
            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(h)));
            row.addView(new FCView().frame(0, h - 1, w, 1).backgroundColor(FCColor.flatGray));
            row.addView(new FCTextView().frame(10, 0, w - 90, h).text(FCTranslate.t("translate_" + view + "_title")).size(15.0f).align(TEXT_ALIGNMENT_VIEW_START).textColor(FCColor.flatGrayDark).gravity(Gravity.CENTER_VERTICAL));
            if (!count.equals("0")) {
                // Counts of three or more characters show as "99+", so "100" reads "99+" while
                // "42" shows as is.
                row.addView(new FCTextView().frame(w - 70, 15, 30, 20).backgroundColor(FCColor.flatRed).text(count.length() > 2 ? "99+" : count).textColor(Color.WHITE)
                        .radius(10, 1, Color.WHITE).align(TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL).size(11));
            }
            row.addView(new FCImageView().frame(w - 30, (h - 20) / 2, 20, 20).image(new FCIcon().icon(Ionicons.Icon.ion_ios_arrow_right).color(FCColor.flatGray)));

            // Added last, so it lies over the title, the count and the arrow and receives the
            // row's taps.
            FCButton button = new FCButton().frame(0, 0, w, h).backgroundColor(Color.TRANSPARENT);
            button.click(v -> parentView.setActivity(view, new HashMap<>(), true));
            row.addView(button);
            table.addView(row);
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // The rebuild touches views, so it is posted to the UI thread.
        if (event.type.equals("activity:refreshBadge") && parentView.actualView == this) runOnUiThread(this::loadView);
    }
}
