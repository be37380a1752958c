/*
 * Shows the payment confirmation page: a success image, translated headings, a white details box
 * with the stored IP and the current date and time, a red button that switches the parent to the
 * "search" activity, and a closing note. As on the denied page, initView hides the parent's back
 * button, loadView clears the table and rebuilds everything through addBody, and viewWillAppear
 * sets the top title on each appearance.
 */
package com.ixtarel.clubfour.views.paypage;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SuccessPayPageView extends FCTabView {


/// INITIALIZATION
    public SuccessPayPageView(Context c, int w, int h) {
        super(c, w, h, FCTranslate.t("translate_paypage_confirm_title"));
        initViewOnShow();
        setBackgroundColor(FCColor.flatWhite);
        // The 10 of table padding on each side matches the card width of width-20 set in addBody.
        table.setPadding(FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10));
    }

    @Override
    protected void initView() {
        super.initView();
        parentView.hideBackButton();
    }

    @Override
    protected void loadView() {
        hideSoftKeyboard();
        table.removeAllViews();
        addBody();
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_paypage_confirm_title"));
    }


    ///func addBody
    private void addBody() {
        // The card has a fixed height of 540, and its children sit at absolute y offsets 20, 120,
        // 150, 220, 380 and 440. Changing the height of one child means moving every child below
        // it. The last child ends at 520.
        FCView card = new FCView().frame(0,0,width-20, 540).backgroundColor(FCColor.flatWhite);
        FCImageView img = new FCImageView().frame(0,20,LayoutParams.MATCH_PARENT,80).image("paypage/pp_success.png").aspect(ImageView.ScaleType.FIT_CENTER);
        img.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        card.addView(img);
        card.addView(new FCTextView().frame(0,120,LayoutParams.MATCH_PARENT,20).text(FCTranslate.t("translate_paypage_confirm_h1")).size(13).bold());
        FCTextView confirmLabel = new FCTextView().frame(0,150,LayoutParams.MATCH_PARENT,60).text(FCTranslate.t("translate_paypage_confirm_h2")).size(12);
        confirmLabel.setLineSpacing(1,1.2f);
        card.addView(confirmLabel);
        FCView detailsBox = new FCView().frame(0,220,LayoutParams.MATCH_PARENT,140).backgroundColor(Color.WHITE).radius(3);
        detailsBox.setPadding(FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10),FCUtilities.dpToPx(10));
        detailsBox.addView(new FCTextView().frame(0,0,LayoutParams.MATCH_PARENT,40).text(FCTranslate.t("translate_paypage_confirm_w1")).size(11));
        // The IP is read from FCStorageService each time the body is built, and it is concatenated
        // into text that is rendered as HTML.
        String ipHtml = FCTranslate.t("translate_paypage_confirm_w_ip")+": "+FCStorageService.get().ip();
        detailsBox.addView(new FCTextView().frame(0,40,LayoutParams.MATCH_PARENT,20).html(ipHtml).size(11));
        // The date and time are read when addBody runs, using the device's default locale and time
        // zone. Calendar.getInstance is called separately for the date and for the hour, so the
        // two come from two consecutive clock readings.
        String dateHtml = FCTranslate.t("translate_paypage_confirm_w_date")+": <b>"+new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime())+"</b>";
        detailsBox.addView(new FCTextView().frame(0,60,LayoutParams.MATCH_PARENT,20).html(dateHtml).size(11));
        String hourHtml = FCTranslate.t("translate_paypage_confirm_w_hour")+": <b>"+new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime())+"</b>";
        detailsBox.addView(new FCTextView().frame(0,80,LayoutParams.MATCH_PARENT,20).html(hourHtml).size(11));
        detailsBox.addView(new FCTextView().frame(0,100,LayoutParams.MATCH_PARENT,40).html(FCTranslate.t("translate_paypage_confirm_w2")).size(11));
        card.addView(detailsBox);
        FCButton bt = new FCButton().frame(0,380,LayoutParams.MATCH_PARENT,45).backgroundColor(FCColor.flatRed).
                text(FCTranslate.t("translate_paypage_confirm_button")).textColor(Color.WHITE).radius(5);
        bt.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the pay flow by switching the parent view to the search activity.
                parentView.setActivity("search");
            }

        });
        card.addView(bt);
        card.addView(new FCTextView().frame(0,440,LayoutParams.MATCH_PARENT,80).html(FCTranslate.t("translate_paypage_confirm_f1")).size(11));
        table.addView(card);
    }

}
