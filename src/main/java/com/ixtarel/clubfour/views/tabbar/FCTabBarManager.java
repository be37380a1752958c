/*
 * Hosts every screen of the signed-in app inside one activity. onCreate builds a custom action
 * bar, registers each FCTabView under a string key, creates the FCTabBar from those keys and shows
 * a first screen chosen from a pending push page or actualViewName. setActivity is the single
 * routing point: it finishes the current view, swaps the new one into the content layout, resets
 * the top bar's back, VIP and right buttons, and records the new view in actualView and
 * actualViewName. EventBus messages received between onStart and onStop go to every registered
 * view and also update activity and message counters, which loadBadges seeds from the server and
 * refreshBadges draws on the tab bar. From stored launch counts and times, it also decides whether
 * to show a popup asking the user to turn notifications on.
 */
package com.ixtarel.clubfour.views.tabbar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.providers.FCActivitiesProvider;
import com.ixtarel.clubfour.services.providers.FCMessagesProvider;
import com.ixtarel.clubfour.services.push.FCPushChecker;
import com.ixtarel.clubfour.services.push.FCPushService;
import com.ixtarel.clubfour.services.socket.FCEvent;
import com.ixtarel.clubfour.services.socket.FCSocketManager;
import com.ixtarel.clubfour.services.socket.MessageEvent;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.activity.ActivityView;
import com.ixtarel.clubfour.views.activity.GeneralActivityView;
import com.ixtarel.clubfour.views.activity.NotifyActivityView;
import com.ixtarel.clubfour.views.chat.ChatDetailView;
import com.ixtarel.clubfour.views.chat.ChatListView;
import com.ixtarel.clubfour.views.gallery.GalleryView;
import com.ixtarel.clubfour.views.game.GameView;
import com.ixtarel.clubfour.views.loginregister.LoginRegisterActivity;
import com.ixtarel.clubfour.views.paypage.BuyProductPageView;
import com.ixtarel.clubfour.views.paypage.DeniedPayPageView;
import com.ixtarel.clubfour.views.paypage.PayPageView;
import com.ixtarel.clubfour.views.paypage.SuccessPayPageView;
import com.ixtarel.clubfour.views.profile.ProfileView;
import com.ixtarel.clubfour.views.profile.UploadPhotoView;
import com.ixtarel.clubfour.views.search.SearchView;
import com.ixtarel.clubfour.views.search.advanced.AdvancedSearchView;
import com.ixtarel.clubfour.views.settings.HelpSettingsView;
import com.ixtarel.clubfour.views.settings.LanguageSettingsView;
import com.ixtarel.clubfour.views.settings.LoginSettingsView;
import com.ixtarel.clubfour.views.settings.SettingsView;
import com.ixtarel.clubfour.views.settings.SubscriptionSettingsView;
import com.ixtarel.clubfour.views.settings.TermsView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onCreate fills the fields in a fixed order. The content layout and top bar come first, because
 * setActivity uses both. The screens come next, then the tab bar, and only then is the first
 * screen shown.
 */
public class FCTabBarManager extends FCLinearActivity{

    /**
     * Request code for the system notification settings screen; onActivityResult matches it to
     * re-save the push token.
     */
    private int                             NOTIF_SETTINGS          = 23246;

    /**
     * Built in onCreate from getNames(), so its tabs follow the insertion order of activities.
     */
    public FCTabBar                         tabBar                  = null;
    /**
     * Screen key to view, in insertion order. Each view is built once in onCreate and reused on
     * every visit. Putting an existing key replaces its view but keeps its original position.
     */
    private LinkedHashMap<String,FCTabView> activities              = new LinkedHashMap<>();
    /**
     * Screens that get a right-hand top button, each mapped to the button's icon and the screen
     * key it opens. setActivity hides that button for any screen missing from this map.
     */
    private LinkedHashMap<String,TopBarButtonAction> topButtons     = new LinkedHashMap<>();

    /**
     * Key of the screen on show. It is also the first screen when no push page is pending, and the
     * "sender" handed to the next screen.
     */
    public String                           actualViewName              = "search";
    public FCTabView                        actualView;
    /**
     * When true, loadBadges sets the notification count to 0 whatever the server returns.
     */
    public boolean                          notifyReset                 = false;

    private FCTextView                      titleLabel;
    private FCIconButton                    topLeftButton;
    private FCIconButton                    topRightButton;
    private FCView                          topRightCustomView;
    private FCButton                        topRightVipButton;

    private RelativeLayout                  layout;
    /**
     * Lets initLoadBadges fetch badges at most once per activity instance.
     */
    private boolean                         firstLoad=true;
    /**
     * Set by checkForNotification and read by checkShowNotificationPopup. It is static, so the
     * value outlives this instance.
     */
    public static boolean                   IS_SHOWING_NOTIFICATION_POPUP       = false;
    /**
     * Forces the popup at the next checkForNotification; it is cleared once the popup has been
     * chosen.
     */
    public static boolean                   AFTER_REGISTER_NOTIFICATION_POPUP   = false;
    /**
     * The white message card, shown and dismissed together with backgroundPopup, the full-screen
     * dim layer.
     */
    private PopupWindow                     popupWindow;
    private PopupWindow                     backgroundPopup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Payer cache, widgets and translations are set up before any view or label is built.
        FCPayer.resetPayerCache();
        FCWebService.widgets();

        FCTranslate.start();

        // Holds only the current screen; setActivity empties it and adds the next one.
        layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(layout);

        // Must run before setActivity, which shows and hides the top-bar buttons that this call
        // creates and stores in fields.
        initTopView();

        // Every screen gets the same width and height.
        int h = getHeight();
        int w = getWidth();

        // This insertion order becomes the tab order through getNames. "message" sits at index 1
        // and "bell" at index 4, matching the indexes passed to tabClickPush below.
        addActivity("search",new SearchView(this,w,h));
        addActivity("message",new ChatListView(this,w,h));
        addActivity("cards",new GameView(this,w,h));
        addActivity("camera",new GalleryView(this,w,h));
        addActivity("bell",new ActivityView(this,w,h));
        addActivity("profile",new ProfileView(this,w,h,false));
        addActivity("advancedsearch",new AdvancedSearchView(this,w,h));
        addActivity("paypage",new PayPageView(this,w,h));
        addActivity("chatdetail",new ChatDetailView(this,w,h));
        addActivity("otherprofile",new ProfileView(this,w,h,true));
        addActivity("photoupload",new UploadPhotoView(this,w,h));
        addActivity("settings",new SettingsView(this,w,h));
        addActivity("settings_login",new LoginSettingsView(this,w,h));
        addActivity("settings_lang",new LanguageSettingsView(this,w,h));
        addActivity("settings_subscription",new SubscriptionSettingsView(this,w,h));
        addActivity("settings_help",new HelpSettingsView(this,w,h));
        addActivity("settings_tc",new TermsView(this,w,h));
        addActivity("buyproductpage",new BuyProductPageView(this,w,h));
        addActivity("successpaypage",new SuccessPayPageView(this,w,h));
        addActivity("deniedpaypage",new DeniedPayPageView(this,w,h));
        addActivity("activity_visits",new GeneralActivityView(this,w,h,1));
        addActivity("activity_myfavorites",new GeneralActivityView(this,w,h,2));
        addActivity("activity_ourfavorites",new GeneralActivityView(this,w,h,3));
        addActivity("activity_myfriends",new GeneralActivityView(this,w,h,4));
        addActivity("activity_friendsreq",new GeneralActivityView(this,w,h,5));
        addActivity("activity_notify",new NotifyActivityView(this,w,h));

        // Only two screens get the right-hand button: search opens advancedsearch, and profile
        // opens settings.
        topButtons.put("search",new TopBarButtonAction(Ionicons.Icon.ion_ios_settings_strong,"advancedsearch"));
        topButtons.put("profile",new TopBarButtonAction(FontAwesome.Icon.faw_list_ul,"settings"));



        // Creates the tab bar from the screen keys and width, then adds it below the content
        // layout.
        if (tabBar==null){
            App.print("-> ACTIVITY: ON TABBAR INIT");
            tabBar = new FCTabBar(this,getNames(),w);
            addView(tabBar);
        }


        // EventBus registration happens in onStart, which runs after onCreate. This call therefore
        // normally reschedules itself until registration is done.
        initLoadBadges();
        // Must come before checkShowNotificationPopup, which reads the flag this sets.
        checkForNotification();
        
        // A pending push page is used once. Codes 1 and 9 open "bell", code 2 opens "message", and
        // any other positive code opens the default screen. The code is then reset to 0 so that
        // later creations start normally.
        if (FCPushService.pushOpenPage>0){
            if (FCPushService.pushOpenPage==1 || FCPushService.pushOpenPage==9){
                tabBar.tabClickPush(4);
                setActivity("bell");
            } else if (FCPushService.pushOpenPage==2){
                tabBar.tabClickPush(1);
                setActivity("message");
            } else {
                setActivity(actualViewName);
            }
            FCPushService.pushOpenPage=0;
        } else
            setActivity(actualViewName);

        FCSocketManager.shared.connect(true);
        checkShowNotificationPopup();
        checkNotificationLastStatus();


    }

    /**
     * Compares the system notification permission with the value stored at the previous launch.
     * When it has changed, the push token is saved again. For example, stored "true" with
     * notifications now off gives "false" != "true", so the token is saved and "false" is stored.
     */
    private void checkNotificationLastStatus(){
        String notifString = FCStorageSharedPref.INSTANCE.get(this,"lastNotifStatus");
        String currentNotif = "false";

        boolean notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

        if (notificationEnabled)
            currentNotif = "true";

        // An empty stored value is taken to equal the current one, so the first launch never saves
        // the token here.
        if (notifString.equals(""))
            notifString=currentNotif;

        if (!notifString.equals(currentNotif)){
            FCPushService.saveTokenAfterLogin();
        }

        FCStorageSharedPref.INSTANCE.set(this,"lastNotifStatus",currentNotif);
    }

    /**
     * Counts launches and hours since the previous launch in shared preferences. It sets
     * IS_SHOWING_NOTIFICATION_POPUP only when notifications are off and a threshold or the
     * after-register flag calls for the popup.
     */
    private void checkForNotification(){

        boolean showPopup = false;

        Date last_login = null;
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        String lastLoginString = FCStorageSharedPref.INSTANCE.get(this,"last_login");
        // A missing or unparsable last login counts as now, which makes diffHours 0.
        if (!lastLoginString.equals("")){
            try {
                last_login = format.parse(lastLoginString);
            } catch (ParseException e) {
                last_login = now;
            }
        } else
            last_login = now;

        long diff = now.getTime() - last_login.getTime();
        // Integer division truncates: 5,400,000 ms gives 1 hour, not 1.5.
        long diffHours = diff / (60 * 60 * 1000);

        // Stored before the checks, so the next launch measures from this one.
        FCStorageSharedPref.INSTANCE.set(this,"last_login",format.format(now));

        int pushLogins = 1;
        String pushLoginsString = FCStorageSharedPref.INSTANCE.get(this,"push_logins");


        // The first launch stores 1, and each later launch adds one. Showing the popup resets the
        // count to "0", so the next launch stores 1 again.
        if (!pushLoginsString.equals(""))
            pushLogins = Integer.parseInt(pushLoginsString)+1;

        FCStorageSharedPref.INSTANCE.set(this,"push_logins",""+pushLogins);

        boolean notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

        // Any one condition is enough. For example, stored "2" becomes 3, and if getPUSH_LOGINS()
        // is 3 the popup is chosen even when diffHours is 0.
        if (pushLogins>=FCPushChecker.INSTANCE.getPUSH_LOGINS() || diffHours>=FCPushChecker.INSTANCE.getPUSH_LAST_LOGIN_HOURS() || AFTER_REGISTER_NOTIFICATION_POPUP)
            showPopup = true;

        // While notifications are enabled the popup is never shown, and
        // AFTER_REGISTER_NOTIFICATION_POPUP stays set for a later launch.
        if (notificationEnabled || !showPopup) {
            IS_SHOWING_NOTIFICATION_POPUP = false;
        } else {
            IS_SHOWING_NOTIFICATION_POPUP = true;
            AFTER_REGISTER_NOTIFICATION_POPUP=false;
        }

    }


    /**
     * Builds and shows the popup only when checkForNotification chose it, and restarts the launch
     * counter. It needs actualView, so it runs after the first setActivity.
     */
    private void checkShowNotificationPopup(){
        if (IS_SHOWING_NOTIFICATION_POPUP) {
            FCStorageSharedPref.INSTANCE.set(this,"push_logins","0");

            // Full-screen black layer at alpha 150, created with focusable set to false.
            FCView backgroundView = new FCView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(150));
            backgroundPopup = new PopupWindow(backgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

            FCView container = new FCView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // 20dp side margins keep the card off the screen edges.
            container.setPadding(FCUtilities.dpToPx(20),0,FCUtilities.dpToPx(20),0);

            FCView messageView = new FCView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT).backgroundColor(Color.WHITE).radius(20);
            messageView.setPadding(FCUtilities.dpToPx(20),FCUtilities.dpToPx(25),FCUtilities.dpToPx(20),FCUtilities.dpToPx(15));


            LinearLayout messageContainer = new LinearLayout(this);
            messageContainer.setOrientation(LinearLayout.VERTICAL);
            messageContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            FCTextView popupTitleLabel = new FCTextView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT).size(18).text(FCTranslate.t("translate_popup_notifications_title")).align(View.TEXT_ALIGNMENT_CENTER);
            messageContainer.addView(popupTitleLabel);

            FCTextView spacerLabel = new FCTextView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,25);
            messageContainer.addView(spacerLabel);

            LinearLayout settingsContainer = new LinearLayout(this);
            settingsContainer.setOrientation(LinearLayout.HORIZONTAL);
            settingsContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FCImageView settingsImage = new FCImageView().frame(0,0,25,25).image("popup/popup_settings.png").aspect(ImageView.ScaleType.CENTER_INSIDE);
            settingsContainer.addView(settingsImage);

            // Tapping this row closes the popup and opens the system notification settings.
            FCTextView settingsLabel = new FCTextView().frame(10,0,ViewGroup.LayoutParams.MATCH_PARENT,35).html(FCTranslate.t("translate_popup_notifications_1"));
            settingsLabel.setOnClickListener(v -> {
                showNotificationSettings();
            });
            settingsContainer.addView(settingsLabel);

            messageContainer.addView(settingsContainer);


            LinearLayout onContainer = new LinearLayout(this);
            onContainer.setOrientation(LinearLayout.HORIZONTAL);
            onContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FCImageView onImage = new FCImageView().frame(0,0,25,25).image("popup/popup_on.png").aspect(ImageView.ScaleType.CENTER_INSIDE);
            onContainer.addView(onImage);

            // This row only explains the switch; it has no click handler.
            FCTextView onLabel = new FCTextView().frame(10,0,ViewGroup.LayoutParams.MATCH_PARENT,35).html(FCTranslate.t("translate_popup_notifications_3"));
            onContainer.addView(onLabel);

            messageContainer.addView(onContainer);

            FCTextView spacerLabel2 = new FCTextView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,15);
            messageContainer.addView(spacerLabel2);

            // Tapping this line closes both popup windows.
            FCTextView closeLabel = new FCTextView().frame(0,0,ViewGroup.LayoutParams.MATCH_PARENT,40).size(18).text(FCTranslate.t("translate_popup_notifications_close")).align(View.TEXT_ALIGNMENT_CENTER);
            closeLabel.setOnClickListener(v -> {
                hideNotificationsPopup();
            });
            messageContainer.addView(closeLabel);

            messageView.addView(messageContainer);

            container.addView(messageView);

            popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

            // Posted so that it runs once actualView is attached. PopupWindow.showAtLocation needs
            // the anchor's window token, and the dim layer is shown first so the card sits above
            // it.
            actualView.post(() -> {
                backgroundPopup.showAtLocation(actualView, Gravity.CENTER,  0, 0);
                popupWindow.showAtLocation(actualView, Gravity.CENTER,  0, 0);
            });

        }
    }

    /**
     * Called from the close label, from showNotificationSettings and from onDestroy. Both windows
     * must exist, which holds once checkShowNotificationPopup has built them.
     */
    private void hideNotificationsPopup(){
        backgroundPopup.dismiss();
        popupWindow.dismiss();
    }

    /**
     * Opens this app's notification settings page. The app_package and app_uid extras serve system
     * versions before O, and EXTRA_APP_PACKAGE serves O and later. The result comes back to
     * onActivityResult under NOTIF_SETTINGS.
     */
    private void showNotificationSettings(){
        hideNotificationsPopup();
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivityForResult(intent, NOTIF_SETTINGS);
    }

    //------------------------------------------------------------------------------------------------------------------------//
    // BUS MESSAGE
    //------------------------------------------------------------------------------------------------------------------------//
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MessageEvent event) {

        // DISPATCH EVENT TO ALL VIEWS
        for (FCTabView view:getActivities().values()) {
            // Every view gets every event, including the ones handled below. POSTING runs this on
            // the poster's thread, so views and providers can be called off the main thread;
            // refreshBadges switches to it.
            view.onMessageEvent(event);
        }

        // CATCH EVENT BADGE
        if (event.type.equals("activity:refreshBadge"))
            refreshBadges();
        // Both badge event types redraw the tab badges from the provider counters.
        if (event.type.equals("messages:refreshBadge"))
            refreshBadges();
        if (event.type.equals("activity:addFavorites")){
            // Each activity event passes its sender payload to the matching FCActivitiesProvider
            // list.
            FCActivitiesProvider.addFavorite(event.getFrom());
        }
        if (event.type.equals("activity:requestFriend"))
            FCActivitiesProvider.addFriendReq(event.getFrom());
        if (event.type.equals("activity:visits"))
            FCActivitiesProvider.addVisit(event.getFrom());
        if (event.type.equals("activity:notify"))
            FCActivitiesProvider.addNotification(event.getFrom());

        // CATCH EVENT MESSAGE
        if (event.type.equals("messages:new_message"))
            FCMessagesProvider.addPushMessage(event.getFrom());
        if (event.type.equals("messages:list")) {
            // Only flags the provider to reload its list; nothing is fetched here.
            FCMessagesProvider.loadNewMessages = true;
        }

    }

    //------------------------------------------------------------------------------------------------------------------------//
    // ROUTINES
    //------------------------------------------------------------------------------------------------------------------------//
    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the visible
        // lifetime; initLoadBadges waits for this registration.
        EventBus.getDefault().register(this);

        // Clears the launcher badge on every start. Any exception is swallowed so that a launcher
        // problem does not stop onStart.
        try {
            // REMOVE ALL BADGE LAUNCHER NOTIFICATIONS
            ShortcutBadger.removeCount(this);
            FCPushService.badgeCount = 0;
        } catch (Exception e){

        }
    }
    /**
     * Polls until EventBus registration is in place, then loads badges once.
     */
    private void initLoadBadges() {
        if (EventBus.getDefault().isRegistered(this)) {
            App.print("---> [BADGES] REGISTERED = TRUE");
            if (firstLoad) {
                firstLoad = false;
                loadBadges();
            }
        } else {
            App.print("---> [BADGES] REGISTERED = FALSE -> RETRY");
            // nextInt(1) always returns 0, so the delay is 0 + 1 = 1 ms and the check repeats on
            // the next pass of the main looper.
            int retry = new Random().nextInt((1 - 1) + 1) + 1;
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                initLoadBadges();
            }, retry);

        }
    }

    @Override
    protected void onStop() {
        // Unregisters before the superclass stops, so no event arrives during or after the stop.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The notification popup's windows go with the activity's window.
        if (popupWindow != null) hideNotificationsPopup();
        // Each view's image loader holds its own threads and HTTP client.
        for (FCTabView view : getActivities().values()) view.picasso.shutdown();
        super.onDestroy();
    }

    //------------------------------------------------------------------------------------------------------------------------//
    // MENU
    //------------------------------------------------------------------------------------------------------------------------//
    public void addActivity(String name,FCTabView view) {
        // A key that is already present gets its view replaced.
        getActivities().put(name,view);
    }
    public LinkedHashMap<String,FCTabView> getActivities(){
        return activities;
    }
    public LinkedHashMap<String,TopBarButtonAction> getTopButtons(){
        return topButtons;
    }
    public ArrayList<String> getNames(){
        // Copy of the keys in insertion order.
        return Collections.list(Collections.enumeration(getActivities().keySet()));
    }
    /**
     * Returns null for an unknown key. Each lookup tags the view "FCTABVIEW_" plus its key, for
     * example "FCTABVIEW_search".
     */
    public FCTabView getActivity(String name) {
        FCTabView view = getActivities().get(name);
        if (view!=null)
            view.setTag("FCTABVIEW_"+name);
        return view;
    }
    public void setActivity(String activityName) {
        setActivity(activityName,new HashMap<>());
    }
    public void setActivity(String activityName, Map<String, Object> params) {
        setActivity(activityName,params,false);
    }
    /**
     * Changes the screen in a fixed order: finish the old view, clear the layout, reset the top
     * bar, start the new view, add it to the layout, set the right-hand button, record it as
     * current, and hide the keyboard. activityName must be a registered key, because getActivity
     * returns null otherwise.
     */
    public void setActivity(String activityName, Map<String, Object> params,boolean refresh) {

        // SETTA SENDER
        params.put("sender",actualViewName);

        // CHECK VIEW PRECEDENTE
        if(actualView != null){
            // The old view is finished before it is removed from the layout.
            actualView.finishView();
        }

        layout.removeAllViews();


        // Chat detail resizes the window around the keyboard, and leaving it restores
        // ADJUST_NOTHING. Other changes of screen leave the input mode as it was.
        if (activityName.equals("chatdetail")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else if (actualViewName.equals("chatdetail")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        FCTabView actualActivityNow = getActivity(activityName);
        actualActivityNow.setActivity(this);

        // RESET TOP VIEW
        hideBackButton();
        hideVipButton();
        hideTopRightCustomView();

        // AVVIA LA PROSSIMA VIEW
        actualActivityNow.startView(params,refresh);

        // CHECK BACK BUTTON
        if(!actualActivityNow.getParentName().equals("")) {
            showBackButton();
        }

        layout.addView(actualActivityNow);

        // The right-hand button is shown only for keys in topButtons.
        if(getTopButtons().containsKey(activityName)) {
            TopBarButtonAction btn = getTopButtons().get(activityName);
            if (btn!=null)
                setActionBarButton(btn);
        } else
            hideActionBarButton();

        // SETTA LA NUOVA COME C.V.
        actualView = actualActivityNow;
        actualViewName = activityName;

        // NASCONDI TASTIERA
        hideSoftKeyboard(actualActivityNow);

    }

    //------------------------------------------------------------------------------------------------------------------------//
    // TOP BAR
    //------------------------------------------------------------------------------------------------------------------------//
    private void initTopView(){
        // Builds the custom action bar and fills the button fields by tag lookup at the end. This
        // local titleLabel is not the field; the field is assigned from the lookup.
        FCView barView = new FCView().backgroundColor(Color.TRANSPARENT);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#282830")));

        // TITLE
        RelativeLayout titleContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleContainer.setLayoutParams(paramTitle);
        // Starts after the 40-wide back area and narrows to leave room for the right-hand buttons.
        FCTextView titleLabel = new FCTextView().frame(40,10,getWidth()-110,40);
        titleLabel.text("").textColor(Color.WHITE).bold().size(18).line(1f,1);
        titleLabel.setTag("FC_ACTIONBAR_TITLE");
        titleLabel.align(View.TEXT_ALIGNMENT_CENTER);
        titleLabel.gravity(Gravity.CENTER_VERTICAL);
        titleContainer.addView(titleLabel);
        barView.addView(titleContainer);

        // BACK BUTTON
        RelativeLayout topBackContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(FCUtilities.dpToPx(40), FCUtilities.dpToPx(50));
        paramsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topBackContainer.setLayoutParams(paramsBack);
        FCView backView = new FCView().frame(0,10,40,40);
        // Hidden and wired per screen by showBackButton and hideBackButton.
        FCIconButton backButton = new FCIconButton(Color.TRANSPARENT, Ionicons.Icon.ion_chevron_left,20, Color.WHITE).frame(0,0,40,40);
        backButton.setTag("FC_ACTIONBAR_LEFT_BUTTON");
        backView.addView(backButton);
        topBackContainer.addView(backView);
        barView.addView(topBackContainer);

        // RIGHT BUTTON
        RelativeLayout topActionContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramsAction = new RelativeLayout.LayoutParams(FCUtilities.dpToPx(40), FCUtilities.dpToPx(50));
        paramsAction.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topActionContainer.setLayoutParams(paramsAction);
        FCView actionView = new FCView().frame(0,10,40,40);
        actionView.setTag("FC_ACTIONBAR_RIGHT_VIEW");
        // The custom view, the settings button and the VIP button overlap in the same right-hand
        // container; visibility decides which one shows.
        topRightCustomView = new FCView().frame(0,0,40,40).backgroundColor(Color.TRANSPARENT);
        actionView.addView(topRightCustomView);
        FCIconButton actionButton = new FCIconButton(Color.TRANSPARENT, Ionicons.Icon.ion_ios_settings_strong,20, Color.WHITE).frame(0,0,40,40);
        actionButton.setTag("FC_ACTIONBAR_RIGHT_BUTTON");
        actionView.addView(actionButton);
        topActionContainer.addView(actionView);
        barView.addView(topActionContainer);
        FCButton topVipButton = new FCButton().frame(0,5,50,30).bold().text("VIP").size(17).backgroundColor(FCColor.flatYellow).textColor(Color.WHITE);
        topVipButton.setTag("FC_ACTIONBAR_RIGHT_VIP_BUTTON");
        topVipButton.setVisibility(View.INVISIBLE);
        // The VIP button always opens the pay page.
        topVipButton.click(e -> setActivity("paypage"));
        actionView.addView(topVipButton);


        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setCustomView(barView, params);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }


        // Found back by the tags set above through the action bar's custom view.
        // topRightCustomView needs no lookup because its field was assigned directly.
        this.titleLabel = getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_TITLE");
        topLeftButton = getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_LEFT_BUTTON");
        topRightButton = getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_RIGHT_BUTTON");
        topRightVipButton = getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_RIGHT_VIP_BUTTON");

    }

    /**
     * Replaces whatever was in the custom slot. It leaves the settings button as it is, while
     * hideTopRightCustomView hides both.
     */
    public void setTopRightCustomView(FCView v){
        topRightCustomView.setVisibility(View.VISIBLE);
        topRightCustomView.removeAllViews();
        topRightCustomView.addView(v);
    }

    public void hideTopRightCustomView(){
        topRightCustomView.removeAllViews();
        topRightCustomView.setVisibility(View.INVISIBLE);
        // setActivity calls this on every change, and later shows the settings button again for
        // screens in topButtons.
        topRightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Titles over 25 characters shrink the font to 15. For example, a 30-character title gets 15
     * and a 25-character title keeps 18.
     */
    public void setActionBarTitle(String title){
        if (title.length()>25)
            titleLabel.size(15);
        else
            titleLabel.size(18);
        titleLabel.text(title);
    }

    /**
     * Sets the icon and points the click at the target screen each time, because one button serves
     * every screen.
     */
    private void setActionBarButton(TopBarButtonAction action) {
        showActionBarButton();
        topRightButton.setIcon(action.getIcon());
        topRightButton.click(e -> setActivity(action.getViewName()));
    }

    /**
     * The settings button and the VIP button exclude each other: showing either one hides the
     * other.
     */
    private void showActionBarButton(){
        hideVipButton();
        topRightButton.setVisibility(View.VISIBLE);
    }

    private void hideActionBarButton(){
        topRightButton.setVisibility(View.INVISIBLE);
    }

    public void showVipButton(){
        hideActionBarButton();
        topRightVipButton.setVisibility(View.VISIBLE);
    }
    public void hideVipButton(){
        topRightVipButton.setVisibility(View.INVISIBLE);
    }


    /**
     * On tap, goes back to the current view's parent, read at tap time. The keyboard is hidden
     * both before and after the switch.
     */
    public void showBackButton(){
        topLeftButton.setVisibility(View.VISIBLE);
        topLeftButton.click(view -> {
            if (actualView!=null)
                if(!actualView.getParentName().equals("")) {
                    hideSoftKeyboard();
                    setActivity(actualView.getParentName());
                    hideSoftKeyboard();
                }

        });
    }

    /**
     * Clearing the click keeps the hidden button from acting.
     */
    public void hideBackButton(){
        topLeftButton.setVisibility(View.INVISIBLE);
        topLeftButton.click(null);
    }

    @Override
    public void showLogin(){
        presentNew(this, LoginRegisterActivity.class);
    }

    //------------------------------------------------------------------------------------------------------------------------//
    // INTENT
    //------------------------------------------------------------------------------------------------------------------------//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked before the RESULT_OK test, so the token is saved whatever result the settings
        // screen returns.
        if (requestCode == NOTIF_SETTINGS){
            FCPushService.saveTokenAfterSettings();
        }

        if (resultCode == RESULT_OK) {
            // PICKER
            if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                // Get the first picked image
                try {
                    Image image = ImagePicker.getFirstImageOrNull(data);
                    if (image!=null) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(image.getPath());
                        if (actualView!=null)
                            if (myBitmap!=null)
                                actualView.photoPickerListener(myBitmap);
                    }
                } catch (Exception e){
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------//
    // BADGES
    //------------------------------------------------------------------------------------------------------------------------//
    public void loadBadges(){
        // Runs on the web service callback. It fills the activity counters, then replaces the
        // message list and count, and asks FCEvent for a refresh after each part.
        FCWebService.request("/activities/badges",new JsonObject(),true,(response,error) -> {

            App.print("-> ACTIVITY: ON BADGES LOADED");
            App.print(response);

            if (response!=null) {
                if (FCUtilities.getJsonBool(response, "result")) {

                    int tempNotification = FCUtilities.getJsonInt(response, "notify");
                    // notifyReset overrides only the notification count; the other counters take
                    // the server values.
                    if (notifyReset)
                        tempNotification=0;

                    FCActivitiesProvider.favoritesNum = FCUtilities.getJsonInt(response, "favorites");
                    FCActivitiesProvider.friendReqsNum= FCUtilities.getJsonInt(response, "friends");
                    FCActivitiesProvider.visitsNum = FCUtilities.getJsonInt(response, "visits");
                    FCActivitiesProvider.notificationsNum = tempNotification;
                    FCEvent.refreshActivityBadge();

                    // The message list is cleared before it is refilled, so ids from an earlier
                    // load do not linger.
                    FCMessagesProvider.resetMessages();
                    FCMessagesProvider.messagesNum = FCUtilities.getJsonInt(response, "messages");
                    if (response.get("messages_ids") != null) {
                        List<String> listChat  = FCUtilities.getJsonStringArray(response,"messages_ids");


                        // messages_ids may be an array or a single string. For example, ["7","9"]
                        // adds two ids, "42" adds one, and [] or "" adds none.
                        if (listChat.size()>0){
                            for (String s: listChat) {
                                FCMessagesProvider.addMessage(s);
                            }
                        } else {
                            if (!response.get("messages_ids").isJsonArray()) {
                                String singleChat = FCUtilities.getJsonString(response,"messages_ids");
                                if (!singleChat.equals(""))
                                    FCMessagesProvider.addMessage(singleChat);
                            }
                        }

                    }
                    FCEvent.refreshMessageBadge();
                }
            }

        });
    }
    /**
     * Posts to the main thread because the events that call this can arrive on other threads.
     * Counts are drawn as text, for example 3 becomes "3".
     */
    public void refreshBadges(){
        runOnUiThread(() -> {
            tabBar.setBadgeChat(""+ FCMessagesProvider.messagesNum);
            tabBar.setBadgeActivity(""+ FCActivitiesProvider.getTotNum());
        });
    }


    //------------------------------------------------------------------------------------------------------------------------//
    // BACK BUTTON
    //------------------------------------------------------------------------------------------------------------------------//
    @Override
    public void onBackPressed() {
        // The framework's back handling runs first, and then the current view gets its own back
        // hook.
        super.onBackPressed();
        actualView.backPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed here and handed only to the current view. Returning true skips
        // the superclass key handling.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                actualView.backPressed();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }




}
