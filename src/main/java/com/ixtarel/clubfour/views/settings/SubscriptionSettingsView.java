/*
 * Shows a fixed subscription page: a VIP-Pass label with the logo beside it, a translated HTML
 * description, and a renewal status line whose text and font color depend on whether FCPayer
 * reports the user as a payer. addBody clears and rebuilds this block each time loadView runs.
 */
package com.ixtarel.clubfour.views.settings;

import android.content.Context;
import android.widget.ImageView;

import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

public class SubscriptionSettingsView extends FCTabView {
    public FCDropdownSingleCheck langDropdown;

    /**
     *
     * @param context: context
     * @param viewWidth: screen width
     * @param viewHeight: screen height
     */

    public SubscriptionSettingsView (Context context, int viewWidth, int viewHeight) {

        super(context, viewWidth, viewHeight, FCTranslate.t("translate_account_unsubscribe"));
        setParent("settings");
        initViewOnShow();
    }

    @Override
    protected void loadView () {

        // add view
        addBody();
        hideSoftKeyboard();
    }

    @Override
    protected void viewWillAppear () {

        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_account_unsubscribe"));
        hideSoftKeyboard();
    }

    // add body
    private void addBody () {

        // Clearing first means each load replaces the block instead of adding a second copy.
        removeAllViews();

        // body
        int x = 20;
        int w = width - x*2;
        int h = 240;
        int y = 30;
        // One 240 high container at (20, 30); children use offsets inside it: the label row at 0,
        // the description at 40 with height 140, and the status at 190 with height 45.
        FCView bodyView = new FCView().frame (x, y, w, h);

        // vip
        int leftW = 70;
        int logoW = 80;
        FCTextView vipTxt = new FCTextView().frame (0, 0, leftW, 20).bold().text("VIP-Pass").size(14.0f);
        bodyView.addView(vipTxt);
        // The logo starts right after the 70 wide label and is 80 wide, scaled to fit its 20 high
        // frame.
        FCImageView logoImg = new FCImageView().frame (leftW, 0, logoW, 20).image("logo.png").aspect(ImageView.ScaleType.FIT_CENTER);
        bodyView.addView(logoImg);

        // content
        FCTextView contentTxt = new FCTextView().frame (0, 40, w, 140).html(FCTranslate.t("translate_account_status_vip")).size(13.0f);
        bodyView.addView(contentTxt);

        // status label
        String profileStatus = FCTranslate.t("translate_account_unsubscribeProfile_status")+": ";

        // profile status
        if (FCPayer.isPayer()) {
            // The label and the chosen text are joined into one HTML string, so only the renewal
            // word is colored.
            profileStatus += "<font color='#00B16A'>"+FCTranslate.t("translate_account_unsubscribeProfile_renewal_on")+"</font>";
        } else {
            profileStatus += "<font color='#e74c3c'>"+FCTranslate.t("translate_account_unsubscribeProfile_renewal_off")+"</font>";
        }
        FCTextView profileStatusTxt = new FCTextView().frame (0, 190, w, 45).html(profileStatus).size(13.0f).line(1, 1.3f);
        bodyView.addView(profileStatusTxt);


        // add table
        this.addView (bodyView);
    }

    private void removeProfile () {
    }

}
