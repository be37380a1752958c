/*
 * Draws a bottom bar of six equal tabs inside one dark container, each tab an icon with a
 * transparent full-size button on top. The constructor builds the tabs from the icon list, then
 * initTabs collects them back by their icon tag so tabClickPush can recolour them. A click
 * highlights the chosen tab in red. It then asks the hosting FCTabBarManager, which must be the
 * view's context, to switch to the activity named by that icon. Tabs named "message" and "bell"
 * also carry a count badge, updated through setBadgeChat and setBadgeActivity.
 */
package com.ixtarel.clubfour.views.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;

import java.util.ArrayList;
import java.util.List;

public class FCTabBar extends RelativeLayout {
    /**
     * Height in dp. FCTabView leaves a 55 dp bottom margin so its content sits above this bar.
     */
    private int tabHeight = 55;
    /**
     * icons must hold at least this many entries, or addButtons and initTabs fail on icons.get.
     */
    private int tabsCount = 6;

    private List<String> icons = new ArrayList<>();
    private List<FCView> tabs = new ArrayList<>();

    private int tabWidth = 0, width;

    private FCView tabView;
    FCTextView badgeActivity, badgeChat;


    public FCTabBar(Context context, List<String>icons, int width) {
        super(context);

        this.icons = icons;
        this.width = width;

        LayoutParams tabBarLayoutParams = new LayoutParams(FCUtilities.dpToPx(width), FCUtilities.dpToPx(tabHeight));
        tabBarLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        this.setLayoutParams(tabBarLayoutParams);
        this.setTag("fctabbar");


        tabView = new FCView().frame(0,0,width,tabHeight).backgroundColor(FCColor.flatBlackDark);
        addButtons();

        this.addView(tabView);

        initTabs();
    }

    private void addButtons() {
        // Integer division: a width of 360 gives 60 per tab. With 365, the extra 5 dp stay
        // uncovered at the right.
        tabWidth = width / tabsCount;
        for (int i = 0; i < tabsCount; i++) {
            // The first tab starts highlighted.
            boolean selected = i == 0;
            tabView.addView(getItem(icons.get(i), i, selected));
        }
    }

    private FCView getItem( String icon, int i, boolean selected) {
        int tabColor = selected ? FCColor.flatRed : FCColor.flatBlackDark;

        FCView view = new FCView().frame( tabWidth * i,0, tabWidth, tabHeight).backgroundColor(tabColor);
        // initTabs finds this view again by this tag, so icon names should be distinct;
        // findViewWithTag returns only one match.
        view.setTag(icon);

        // The image is inset 13 dp on every side, so a 60 dp tab gives an image box of 34 by 29
        // dp.
        FCImageView imageView = new FCImageView().image("tabbar/tab_"+icon+".png").frame(13,13,tabWidth-26, tabHeight-26).aspect(ImageView.ScaleType.FIT_CENTER);
        view.addView(imageView);

        // The button covers the whole tab, so a tap anywhere on it selects the tab. It is added
        // after the image so it lies on top.
        FCButton button = new FCButton().frame(0,0,tabWidth, tabHeight).backgroundColor(Color.TRANSPARENT);
        button.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick(i);
            }
        });

        view.addView(button);

        // badgeChat and badgeActivity are created only here. Each stays null unless the icon list
        // contains "message" or "bell" respectively.
        if (icon.equals("message")) {
            badgeChat = new FCTextView().frame(tabWidth-32, 10,16,16).backgroundColor(FCColor.flatRed).text("").textColor(Color.WHITE).radius(8, 1, Color.WHITE).align(TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL).size(10);
            view.addView(badgeChat);
            // The badge starts hidden, since an empty string means no count.
            setBadgeChat("");
        } else if (icon.equals("bell")) {
            badgeActivity = new FCTextView().frame(tabWidth-32, 10,16,16).backgroundColor(FCColor.flatRed).text("").textColor(Color.WHITE).radius(8, 1, Color.WHITE).align(TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL).size(10);
            view.addView(badgeActivity);
            setBadgeActivity("");
        }

        return view;
    }

    public void setBadgeChat(String num) {
        // Empty or "0" hides the badge; otherwise the text length sets the width. "7" keeps the 16
        // dp round badge, "12" widens it to 24 dp, and "150" becomes "99+" at 24 dp.
        if (num.equals("") || num.equals("0")) {
            badgeChat.setVisibility(INVISIBLE);
        } else {
            badgeChat.setVisibility(VISIBLE);

            if (num.length() > 1) {
                if (num.length() > 2) {
                    num = "99+";
                }

                badgeChat.setLayoutParams(new RelativeLayout.LayoutParams(FCUtilities.dpToPx(24), FCUtilities.dpToPx(16)));
            } else {
                badgeChat.setLayoutParams(new RelativeLayout.LayoutParams(FCUtilities.dpToPx(16), FCUtilities.dpToPx(16)));
            }
        }

        // The text is set even when the badge is hidden, so a hidden badge holds "" or "0".
        badgeChat.text(num);
        badgeChat.refreshDrawableState();
    }

    public void setBadgeActivity(String num) {
        if (num.equals("") || num.equals("0")) {
            badgeActivity.setVisibility(INVISIBLE);
        } else {
            badgeActivity.setVisibility(VISIBLE);

            if (num.length() > 1) {
                if (num.length() > 2) {
                    num = "99+";
                }

                badgeActivity.setLayoutParams(new RelativeLayout.LayoutParams(FCUtilities.dpToPx(24), FCUtilities.dpToPx(16)));
            } else {
                badgeActivity.setLayoutParams(new RelativeLayout.LayoutParams(FCUtilities.dpToPx(16), FCUtilities.dpToPx(16)));
            }
        }

        badgeActivity.text(num);
        badgeActivity.refreshDrawableState();
    }

    private void initTabs(){
        // Rebuilt so its indices line up with icons and with the index passed to tabClick.
        tabs = new ArrayList<>();
        for (int i=0;i<tabsCount;i++) {
            FCView tab = tabView.findViewWithTag(icons.get(i));
            tabs.add(tab);
        }
    }

    public void tabClick(final int index) {
        // Recolours the tabs first, then navigates. The context cast throws if the bar was created
        // outside an FCTabBarManager.
        tabClickPush(index);
        ((FCTabBarManager) this.getContext()).setActivity(icons.get(index));
    }

    /**
     * Public so callers can move the highlight without switching activity.
     */
    public void tabClickPush(int index) {
        for (int i =0; i<tabs.size(); i++) {
            if (i == index) {
                tabs.get(i).backgroundColor(FCColor.flatRed);
            } else {
                tabs.get(i).backgroundColor(FCColor.flatBlackDark);
            }
        }
    }

}
