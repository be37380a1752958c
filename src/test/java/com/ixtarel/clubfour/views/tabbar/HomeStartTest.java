/*
 * Checks what a home screen start does for logged member 3: the notification prompt, resending the
 * push token, counting a widgets hit and logging a failed domain lookup. Each case sets stored
 * prefs and Robolectric's notification-enabled state before launching. It then waits on the
 * backend store or on the latest popup window.
 */
package com.ixtarel.clubfour.views.tabbar;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.views.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeStartTest extends ClubTestBase {

    @Before
    public void member() {
        // The flag is static and one test sets it true, so it is cleared here to keep each prompt
        // decision on the stored prefs.
        FCTabBarManager.AFTER_REGISTER_NOTIFICATION_POPUP = false;
        storeMember(3);
        FCStorageService.get().token("tok-3");
    }

    @Test
    public void promptOnTheFifthLaunchLeadsToSettingsAndSavesTheTokenOnReturn() {
        // Four stored launches with notifications off make this launch the fifth, which shows the
        // prompt and resets the counter to "0".
        notifications(false);
        pref("push_logins", "4");
        FCTabBarManager home = launch(FCTabBarManager.class);
        assertTrue(prompted(null));
        assertEquals("0", FCStorageSharedPref.INSTANCE.get(App.context(), "push_logins"));
        tap(find(popup().getContentView(), "Open Settings"));
        assertFalse(popup().isShowing());
        // Open Settings is expected to start the app notification settings screen for a result;
        // the token save is checked only after that result returns, here as RESULT_CANCELED.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // Notifications are turned on before the result comes back, so the token sent on return
        // carries hasPermission true.
        notifications(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> "tok-3".equals(backend.store().member(3).token));
        assertTrue(backend.store().member(3).hasPermission);
        assertNull("no login error on return", alertMessage());
    }

    @Test
    public void promptNeedsNotificationsOffAndFiveLaunchesAWeekAwayOrASignUp() {
        notifications(true);
        assertFalse(launchPrompts("4", 0));
        notifications(false);
        // A week is 168 hours: two launches with the last one 167 hours ago give no prompt, while
        // 169 hours ago gives one.
        assertFalse(launchPrompts("2", 167));
        assertTrue(launchPrompts("2", 169));
        // After a sign-up the prompt shows even on the first launch, and showing it clears the
        // flag.
        FCTabBarManager.AFTER_REGISTER_NOTIFICATION_POPUP = true;
        assertTrue(launchPrompts("1", 0));
        assertFalse(FCTabBarManager.AFTER_REGISTER_NOTIFICATION_POPUP);
        tap(find(popup().getContentView(), "Close"));
        assertFalse(popup().isShowing());
    }

    @Test
    public void tokenIsResentOnlyWhenTheEnabledStateFlipped() {
        notifications(true);
        pref("lastNotifStatus", "true");
        launch(FCTabBarManager.class);
        // Waiting for the widgets hit shows that the start reached the backend, so the null token
        // after it means nothing was resent while the state stayed true.
        waitFor(() -> backend.store().widgetHits.getOrDefault(3, 0) == 1);
        assertNull(backend.store().member(3).token);
        notifications(false);
        launch(FCTabBarManager.class);
        waitFor(() -> "tok-3".equals(backend.store().member(3).token));
        assertFalse(backend.store().member(3).hasPermission);
        assertEquals("false", FCStorageSharedPref.INSTANCE.get(App.context(), "lastNotifStatus"));
    }

    @Test
    public void homeStartCountsAWidgetsHit() {
        launch(FCTabBarManager.class);
        waitFor(() -> backend.store().widgetHits.getOrDefault(3, 0) == 1);
    }

    @Test
    public void failedDomainLookupIsLoggedWithTheLastParams() {
        // The one-byte body is not JSON, so the domain lookup fails; the log must carry member 3's
        // id, the last params with platform android and a non-empty error.
        backend.on("/getdomain", c -> new byte[]{'x'});
        Activity main = launch(MainActivity.class);
        waitFor(() -> !backend.store().logs.isEmpty());
        JsonObject log = backend.store().logs.get(0);
        assertEquals("3", log.get("userid").getAsString());
        assertEquals("android", log.getAsJsonObject("params").get("platform").getAsString());
        assertFalse(log.get("error").getAsString().isEmpty());
        waitFor(main::isFinishing);
    }

    /** Launches home with the launch count and the hours since the last launch stored; true when the prompt shows. */
    private boolean launchPrompts(String pushLogins, int hoursAgo) {
        pref("push_logins", pushLogins);
        pref("last_login", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L)));
        PopupWindow before = popup();
        launch(FCTabBarManager.class);
        return prompted(before);
    }

    private boolean prompted(PopupWindow before) {
        waitFor(() -> true);
        // Robolectric keeps returning the last popup ever shown, so only a different window that
        // is showing counts as a prompt from this launch.
        return popup() != before && popup().isShowing();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pref(String key, String value) {
        FCStorageSharedPref.INSTANCE.set(App.context(), key, value);
    }

    private static void notifications(boolean on) {
        shadowOf((NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(on);
    }
}
