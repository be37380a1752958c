/*
 * Checks two reactions of the whole app against the backend replacement. Connectivity broadcasts
 * show and hide the offline banner on every tab, and resuming home after a long time in the
 * background sends a new search. The first test switches Robolectric's active network and sends
 * the connectivity broadcast. The second test counts /search requests and ages the tracker's
 * recorded pause time through reflection instead of waiting.
 */
package com.ixtarel.clubfour.receivers;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReceiversTest extends ClubTestBase {

    @Test
    public void connectivityChangeShowsAndHidesEveryTabsOfflineBanner() {
        storeMember(1);
        FCTabBarManager home = launch(FCTabBarManager.class);
        // Offline first, then online, so the banner is seen both appearing and going away; null
        // network info means no connection.
        for (boolean online : new boolean[]{false, true}) {
            shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
            home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> true);
            // Every tab that home holds is checked, not only the one shown; online must give
            // INVISIBLE, not GONE.
            for (FCTabView tab : home.getActivities().values())
                assertEquals(online ? View.INVISIBLE : View.VISIBLE, find(tab, "NO INTERNET CONNECTION").getVisibility());
        }
    }

    @Test
    public void sameActivityResumedTwoHoursAfterPauseRefreshesSearch() throws Exception {
        AtomicInteger searches = new AtomicInteger();
        backend.on("/search", c -> {
            searches.incrementAndGet();
            return Backend.result(true);
        });
        storeMember(1);
        ActivityController<FCTabBarManager> home = Robolectric.buildActivity(FCTabBarManager.class).setup();
        waitFor(() -> searches.get() > 0);
        // Lets search requests still in flight from startup arrive, so that before is a settled
        // count.
        Thread.sleep(300);
        waitFor(() -> true);
        int before = searches.get();
        home.pause().resume();
        waitFor(() -> true);
        // A pause followed at once by a resume must not search again.
        assertEquals(before, searches.get());

        home.pause();
        // The tracker read its clock at the pause: make that reading two hours old
        List<?> trackers = ReflectionHelpers.getField(home.get().getApplication(), "mActivityLifecycleCallbacks");
        for (Object t : trackers)
            if (t instanceof FCAppLifecycleTracker) ReflectionHelpers.setField(t, "backgroundDate", new Date(System.currentTimeMillis() - 7200000));
        home.resume();
        waitFor(() -> searches.get() == before + 1);
    }
}
