/*
 * Shows the account settings menu: a vertical list of tappable rows, each opening another settings
 * screen, followed by a logout button. loadView builds the rows first and uses the returned bottom
 * y to place the logout button 50 below them. Each row is a container with a divider, a label, an
 * arrow icon and a transparent full-size button on top that asks the parent view to switch
 * activity. Logout clears payer, country, storage and social state, refreshes products and then
 * shows the login screen.
 */
package com.ixtarel.clubfour.views.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayService;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.social.FCSocialManager;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCCountriesManager;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsView extends FCTabView {

    /**
     * @param context:   context
     * @param viewWidth: screen width
     * @param viewHeight : screen height
     */

    public SettingsView (Context context, int viewWidth, int viewHeight) {

        super(context, viewWidth, viewHeight, FCTranslate.t("translate_account_title"));
        setParent("profile");
        initViewOnShow();
    }

    @Override
    protected void loadView () {

        // buttons
        int y = addButtons();

        // add logout
        addLogoutButton(y);
    }

    @Override
    protected void viewWillAppear () {

        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_account_title"));
        hideSoftKeyboard();
    }


    private int addButtons () {

        // Clearing here lets loadView rebuild the whole menu, including the logout button added
        // afterwards, without duplicates.
        removeAllViews();

        // buttons
        //@formatter:off
        Map<String, String> buttonMap = new LinkedHashMap<>();
        // Keys are translation keys used as row titles and values are activity names;
        // LinkedHashMap keeps this insertion order on screen.
        buttonMap.put("translate_account_login", "settings_login");
        buttonMap.put("translate_account_lang", "settings_lang");
        buttonMap.put("translate_account_unsubscribe", "settings_subscription");
        buttonMap.put("translate_help_title", "settings_help");
        buttonMap.put("translate_account_tc", "settings_tc");
        //@formatter:on

        int y = 30;
        // Rows start at y 30 and step by 50, so the five entries end at 30 + 5 × 50 = 280, the
        // value returned.
        int h = 50;
        for (String buttonTitle : buttonMap.keySet()) {

            // title
            String title = FCTranslate.t(buttonTitle);
            // Final so the click listener below can capture it.
            final String activity = buttonMap.get(buttonTitle);

            // view
            int x = 30;
            int w = width - x * 2;
            FCView buttonContainer = new FCView().frame(x, y, w, h);

            // line
            buttonContainer.addView(new FCView().frame(0, h - 1, w, 1).backgroundColor(FCColor.flatGray));

            // text
            int txtPad = 10;
            // Label width is w minus the row height, which leaves room on the right for the arrow
            // icon.
            FCTextView txtView = new FCTextView().frame(txtPad, 0, w - h, h).text(title).size(15.0f).align(View.TEXT_ALIGNMENT_VIEW_START).textColor(FCColor.flatGrayDark).gravity(Gravity.CENTER_VERTICAL);
            buttonContainer.addView(txtView);

            // arrow icon
            int iconSize = 20;
            IconicsDrawable arrowIconSource = new FCIcon().icon(Ionicons.Icon.ion_ios_arrow_right).color(FCColor.flatGray);
            // The icon is 20 square, 30 from the right edge and vertically centered: (50 - 20) / 2
            // = 15.
            FCImageView arrowIcon = new FCImageView().frame(w - 30, (h - iconSize) / 2, iconSize, iconSize).image(arrowIconSource);
            buttonContainer.addView(arrowIcon);

            // button
            FCButton button = new FCButton().frame(0, 0, w, h)
                    .backgroundColor(Color.TRANSPARENT);
            // The transparent button is added after the label and icon, so it lies on top and
            // catches taps across the whole row.
            button.click(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    App.print(activity);
                    // Navigation goes through parentView with an empty parameter map.
                    parentView.setActivity(activity, new HashMap<>(), true);
                }
            });

            buttonContainer.addView(button);

            // add to view
            this.addView(buttonContainer);
            y += h;
        }

        // return
        return y;
    }

    private void addLogoutButton (int y) {

        // text
        String text = FCTranslate.t("translate_account_logout").toUpperCase();

        // width
        int x = 30;
        // Upper-cased logout text longer than 7 characters gets a 140 wide label, else 100; with
        // the 35 icon area and 5 padding the button is 180 or 140 wide.
        int textWidth = (text.length() > 7 ? 140 : 100);
        int height = 40;
        int logoutW = 35 + textWidth + 5;

        // container
        FCView container = new FCView().frame(x, y + 50, logoutW, height).backgroundColor(Color.WHITE).radius(5.0f, 1, FCColor.flatRed);

        // button
        IconicsDrawable powerIcon = new FCIcon().icon(FontAwesome.Icon.faw_power_off).sizeDp(26).color(FCColor.flatRed);
        // The icon is inset 7 on each side, so a 40 high button gives a 26 square icon.
        FCImageView logoutIcon = new FCImageView().frame(7, 7, height - 14, height - 14).image(powerIcon);
        container.addView(logoutIcon);

        // text
        FCTextView textView = new FCTextView().frame(35, 0, textWidth, height).text(text).textColor(FCColor.flatRed).size(14.0f).align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL);
        container.addView(textView);

        // button
        FCButton buttonView = new FCButton().frame(0, 0, logoutW, height).backgroundColor(Color.TRANSPARENT);
        buttonView.click(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // payer
                FCPayer.resetPayerCache();

                // country
                FCCountriesManager.forceOnlineReload();

                // logout
                FCStorageService.get().logout();

                // social
                FCSocialManager.logoutAllSocial();

                // subscription
                FCPayService.updateProducts();

                // show login
                parentView.showLogin();
            }
        });

        // Added last so the transparent button covers the icon and text and receives the taps.
        container.addView(buttonView);

        // add
        this.addView(container);
    }

}
