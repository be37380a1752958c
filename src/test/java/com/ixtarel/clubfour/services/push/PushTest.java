/*
 * Drives the messaging service directly with RemoteMessage data maps and inspects the posted
 * notifications through Robolectric's notification manager shadow. Opening a notification replays
 * its content intent into MainActivity and follows the launcher to home. Home's actualViewName
 * then shows which page the push type chose. Before each test, createService stores member 2 and
 * resets the static badge counter, so counts start from zero.
 */
package com.ixtarel.clubfour.services.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.views.MainActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ClubTestBase {
    private FCFirebaseMessagingService service;

    @Before
    public void createService() {
        // badgeCount is static and would otherwise carry over from earlier tests.
        FCPushService.badgeCount = 0;
        storeMember(2);
        service = Robolectric.buildService(FCFirebaseMessagingService.class).create().get();
    }

    @Test
    public void newTokenIsStoredAndSavedForTheMember() {
        service.onNewToken("tok-41");
        waitFor(() -> "tok-41".equals(backend.store().member(2).token));
        assertEquals("tok-41", FCStorageService.get().token());
        // Saving the token is also expected to record on the backend that the member allows
        // notifications.
        assertTrue(backend.store().member(2).hasPermission);
    }

    @Test
    public void messagePushNotifiesBumpsTheBadgeAndOpensMessages() {
        service.onMessageReceived(new RemoteMessage(data("2", "Marco wrote to you", "")));
        Notification n = shadowOf(manager()).getNotification(1);
        assertEquals("Marco wrote to you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Club4", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, FCPushService.badgeCount);
        service.onMessageReceived(new RemoteMessage(data("1", "Giulia likes your photo", ""))); // keeps the message's notification
        // Two notifications remain, so the second push was posted under another id instead of
        // replacing the first.
        assertEquals(2, shadowOf(manager()).getAllNotifications().size());
        assertEquals("message", open(n).actualViewName);
    }

    @Test
    public void pushTypesOpenTheBellOrStayOnTheCurrentView() {
        // Pairs of push type and expected page: types 1 and 9 open the bell, while type 7 leaves
        // home on search.
        String[][] cases = {{"1", "bell"}, {"9", "bell"}, {"7", "search"}};
        for (String[] c : cases) {
            service.onMessageReceived(new RemoteMessage(data(c[0], "news", "")));
            Notification n = shadowOf(manager()).getNotification(1); // the badge restarts when home opens
            // The type is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], open(n).actualViewName);
        }
    }

    @Test
    public void iconBecomesThePictureOrFallsBackToTheLauncherIcon() {
        service.onMessageReceived(new RemoteMessage(data("1", "photo", backend.url() + "/photos/11.jpg")));
        // A photo the backend serves gives a picture 200 wide; a photo it cannot serve still posts
        // notification 2, with a picture of another width.
        assertEquals(200, picture(1).getWidth());
        service.onMessageReceived(new RemoteMessage(data("1", "no photo", backend.url() + "/photos/999.jpg")));
        assertTrue(picture(2).getWidth() != 200);
    }

    /** Lets the delayed icon download run and returns the picture of the notification it posted. */
    private Bitmap picture(int id) {
        // the download's delay, Picasso's batching; a garbage collection on the way must not lose it
        waitLong(() -> { System.gc(); return shadowOf(manager()).getNotification(id) != null; });
        // The picture is read from the big-picture extra; if it is missing, the test fails instead
        // of returning null.
        Bitmap b = shadowOf(manager()).getNotification(id).extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(b);
        return b;
    }

    /** Taps the notification: starts its intent and follows the launcher to home. */
    private FCTabBarManager open(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // Starting the launcher with the saved intent gives it the extras the notification set, as
        // a tap would.
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(main::isFinishing);
        return (FCTabBarManager) follow(main);
    }

    private static NotificationManager manager() {
        return (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * All three keys are always present; tests pass an empty icon when no picture is involved.
     */
    private static Map<String, String> data(String type, String message, String icon) {
        Map<String, String> m = new HashMap<>();
        m.put("type", type);
        m.put("message", message);
        m.put("icon", icon);
        return m;
    }
}
