/*
 * Shows a static help page: one padded, translated text block under the help title, with a back
 * target of "settings" that a non-empty sender replaces when the view initializes.
 */
package com.ixtarel.clubfour.views.settings;

import android.content.Context;

import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

public class HelpSettingsView extends FCTabView {


    /**
     * @param context:   context
     * @param viewWidth: screen width
     * @param viewHeight : screen height
     */

    public HelpSettingsView (Context context, int viewWidth, int viewHeight) {

        super(context, viewWidth, viewHeight, FCTranslate.t("translate_help_title"));
        setParent("settings");
        initViewOnShow();
    }

    @Override
    protected void initView () {

        super.initView();

        // use the sender as parent when present
        String sender = getSender();
        // An empty sender keeps the "settings" parent set in the constructor; any other value
        // becomes the navigation parent.
        if (!sender.equals("")) {
            setParent(sender);
        }
    }

    @Override
    protected void loadView () {

        addMainView();
        hideSoftKeyboard();
    }

    @Override
    protected void viewWillAppear () {

        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_help_title"));
        hideSoftKeyboard();
    }

    private void addMainView () {
        // Clearing first keeps repeated loads from stacking duplicate text blocks; the frame
        // leaves 20 on each side, so a 360 wide view gives a 320 wide block.
        removeAllViews();
        FCTextView bodyTxt = new FCTextView()
            .frame (20, 20, width-40, 100)
            .text (FCTranslate.t("translate_help_body"))
            .size(13.0f);
        bodyTxt.setPadding(10,10,10,10);
        bodyTxt.setLineSpacing(1, 1.3f);
        this.addView (bodyTxt);
    }


}
