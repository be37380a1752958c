/*
 * Receives Firebase push data, turns each data message into a system notification, and forwards
 * refreshed tokens to FCPushService. A data message goes from onMessageReceived to createMessage,
 * which either downloads the given icon through Picasso before showing the notification or shows
 * it straight away with the launcher icon. showNotification raises FCPushService's shared badge
 * count, applies it to the launcher icon, and uses it as the notification ID. The notification
 * opens MainActivity with the push type in its extras.
 */
package com.ixtarel.clubfour.services.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.FCConfig;
import com.ixtarel.clubfour.R;
import com.ixtarel.clubfour.views.MainActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.OkHttpClient;

@SuppressWarnings("unused")
public class FCFirebaseMessagingService extends FirebaseMessagingService {
    // Picasso holds a Target only weakly; the pending icon downloads are kept here until they answer.
    private static final Set<Target> iconTargets = new HashSet<>();

    /**
     * A null or empty token is only logged; otherwise saving is posted to the main thread, because
     * it writes to storage and starts a web request.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        App.print("-------------------------------------------------");
        App.print("TOKEN = " + token);
        App.print("-------------------------------------------------");

        if(token != null && !token.equals("")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FCPushService.saveToken(token, false);
                }
            });
        }
    }

    /**
     * Posts to a handler on the main looper and returns at once; the runnable runs later on the
     * main thread.
     */
    private void runOnUiThread(Runnable runnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Only messages carrying a data payload produce a notification; others are just logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        App.print(remoteMessage.getData());

        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            createMessage(data);
        }
    }

    /**
     * The type defaults to 0 when absent; a non-numeric type makes Integer.parseInt throw and no
     * notification is shown. A missing "message" key leaves the text null.
     */
    public void createMessage(final Map<String, String> data) {
        int type = 0;
        if(data.containsKey("type")) {
            type = Integer.parseInt(data.get("type"));
        }

        App.print("---> [NOTIFICATION]: NOTIFICATION RECEIVED | TYPE = " + type);

        final String title = FCConfig.APP_NAME;
        final String message = data.get("message");

        if(data.containsKey("icon") && !data.get("icon").equals("")) {
            App.print("---> [NOTIFICATION]: NOTIFICATION RECEIVED | ICON ONLINE OK! ");
            downloadImageAndShowNotification(data.get("icon"), title, message, type);
        } else {
            App.print("---> [NOTIFICATION]: NOTIFICATION RECEIVED | ICON DEFAULT APP! ");
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            showNotification(title, message, type, largeIcon, false);
        }
    }

    /**
     * The download starts one second later on the main thread, using a new Picasso instance with
     * an OkHttp downloader each time; the notification appears only after the load succeeds or
     * fails.
     */
    public void downloadImageAndShowNotification(final String imageUrl, final String title, final String message, final int notifType) {
        App.print("---> [NOTIFICATION]: NOTIFICATION START IMAGE DOWNLOAD -> INIT!");

        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            public void run() {

                Picasso picassoInstance = new Picasso.Builder(getApplicationContext())
                        .downloader(new OkHttp3Downloader(new OkHttpClient()))
                        .build();

                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Both outcomes remove the target first, so iconTargets only holds
                        // downloads still pending.
                        iconTargets.remove(this);
                        App.print("---> [NOTIFICATION]: NOTIFICATION IMAGE DOWNLOADED -> SHOW NOTIF!");
                        showNotification(title, message, notifType, bitmap, true);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // On failure the launcher icon is used and bigImage is false, matching the
                        // no-icon path in createMessage.
                        iconTargets.remove(this);
                        Resources res = getApplicationContext().getResources();
                        Bitmap largeIcon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
                        showNotification(title, message, notifType, largeIcon, false);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {}
                };
                iconTargets.add(target);
                picassoInstance.load(imageUrl).into(target);
            }
        }, 1000);
    }

    /**
     * Each call increments the shared FCPushService.badgeCount before anything else, so the
     * launcher badge and the notification ID both advance by one per notification shown.
     */
    public void showNotification(final String title, final String message, final int type, Bitmap largeIcon, boolean bigImage) {
        Resources res = getApplicationContext().getResources();
        Bitmap largeLogo = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);

        FCPushService.badgeCount++;

        ShortcutBadger.applyCount(this, FCPushService.badgeCount);

        Intent notificationIntent = new Intent(this, MainActivity.class);

        App.print("---> [NOTIFICATION]: NOTIF-TYPE = " + type);
        // MainActivity reads the push type from the "notification_type" extra to decide what to
        // open.
        Bundle bundle = new Bundle();
        bundle.putInt("notification_type", type);
        notificationIntent.putExtras(bundle);

        // A unique action makes each Intent differ for PendingIntent matching; without it, request
        // code 0 with FLAG_UPDATE_CURRENT would reuse one PendingIntent and overwrite the extras
        // of notifications already shown.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;

        // From Android 8.0 a notification needs a channel; the same channel ID is passed on every
        // call, so Android keeps a single channel rather than adding one per notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", importance);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder.setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)

                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(largeIcon)
                .setColor(0xDD4D3C);

        if(bigImage) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(largeIcon)
                    .bigLargeIcon(largeLogo)
                    .setSummaryText(message));
        }

        // The final style always replaces any style set above
        Notification notification = builder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(largeIcon)
                .bigLargeIcon(null)).build();

        // These are OR-ed onto the built notification, keeping any defaults and flags the builder
        // already set and adding sound, vibration, lights and auto-cancel.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        if (mNotificationManager != null) {
            // The ID is the badge count, raised above for each notification, so a later one of
            // another type does not replace an earlier one.
            mNotificationManager.notify(FCPushService.badgeCount, notification);
        }
    }

}
