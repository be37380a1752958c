/*
 * Starts the tab bar home screen from the launcher, taps tabs and top bar buttons, and checks
 * after each tap which view actualViewName names. Tabs are found by tag in the tab bar and buttons
 * by tag in the action bar's custom view. The steps must run in this order because each tap acts
 * on the view the previous one left.
 */
package com.ixtarel.clubfour.views.tabbar;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtarel.clubfour.ClubTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FCTabBarManagerTest extends ClubTestBase {

    /**
     * Clicks the tab's second child; a tab view with fewer than two children makes getChildAt
     * return null and the click throw.
     */
    private static void tab(FCTabBarManager home, String name) {
        ((ViewGroup) home.tabBar.findViewWithTag(name)).getChildAt(1).performClick();
    }

    @Test
    public void homeFromLauncherSwitchesTabsAndTopBarButtons() {
        FCTabBarManager home = homeFromLauncher(1);
        assertEquals(26, home.getActivities().size());
        assertEquals("search", home.actualViewName);
        View bar = home.getSupportActionBar().getCustomView(), action = bar.findViewWithTag("FC_ACTIONBAR_RIGHT_BUTTON");
        View back = bar.findViewWithTag("FC_ACTIONBAR_LEFT_BUTTON"), vip = bar.findViewWithTag("FC_ACTIONBAR_RIGHT_VIP_BUTTON");
        tab(home, "message");
        waitFor(() -> vip.getVisibility() == View.VISIBLE);
        vip.performClick();
        assertEquals("paypage", home.actualViewName);

        // Search is tapped last so that the right button below acts on the search tab and opens
        // advancedsearch.
        for (String tab : new String[]{"message", "cards", "camera", "bell", "profile", "search"}) {
            tab(home, tab);
            assertEquals(tab, home.actualViewName);
            assertEquals(true, home.getActivity(tab).isShown());
        }
        action.performClick();
        assertEquals("advancedsearch", home.actualViewName);
        back.performClick();
        assertEquals("search", home.actualViewName);
        tab(home, "profile");
        action.performClick();
        assertEquals("settings", home.actualViewName);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("profile", home.actualViewName);
    }
}
