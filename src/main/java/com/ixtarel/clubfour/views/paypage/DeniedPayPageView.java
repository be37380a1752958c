/*
 * Shows a single white card telling the user a card payment was denied: a centred subtitle, an
 * alert image, an explanation and a green button that switches the parent view to the
 * "buyproductpage" activity. The FCTabView lifecycle drives it. initView hides the parent's back
 * button, loadView clears the table and rebuilds the card through addBody, and viewWillAppear sets
 * the top title again each time the tab appears.
 */
package com.ixtarel.clubfour.views.paypage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

@SuppressLint("ViewConstructor")
public class DeniedPayPageView extends FCTabView {


/// LIFECYCLE
    public DeniedPayPageView(Context c, int w, int h) {
        super(c, w, h, FCTranslate.t("translate_paypage_crd_deined_title"));
        initViewOnShow();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(55));
    }

    @Override
    protected void initView() {
        super.initView();
        // Back navigation is hidden on this page, which leaves the card's button as the way onward
        // from within this view.
        parentView.hideBackButton();
    }

    @Override
    protected void loadView() {
        hideSoftKeyboard();
        // Clearing the table first means each loadView call replaces the card instead of stacking
        // a second copy under the first.
        table.removeAllViews();
        addBody();
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_paypage_crd_deined_title"));
    }

    ///func addBody
    private void addBody() {
        // The card is inset by 10 on each side (width-20) and is 430 tall. Its children sit at
        // fixed y offsets 20, 70, 200 and 290, so the 45-high button ends at 335, inside the card.
        FCView card = new FCView().frame(10,0,width-20, 430).backgroundColor(Color.WHITE);
        card.addView(new FCTextView().frame(0,20,LayoutParams.MATCH_PARENT,40).text(FCTranslate.t("translate_paypage_crd_deined_subtitle")).align(View.TEXT_ALIGNMENT_CENTER));
        FCImageView img = new FCImageView().frame(0,70,LayoutParams.MATCH_PARENT,100).image("paypage/crd/crd_denied_alert.png").aspect(ImageView.ScaleType.FIT_CENTER);
        img.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        card.addView(img);
        FCTextView explainLabel = new FCTextView().frame(0,200,LayoutParams.MATCH_PARENT,80).text(FCTranslate.t("translate_paypage_crd_deined_explain")).size(15).align(View.TEXT_ALIGNMENT_CENTER);
        explainLabel.setLineSpacing(1,1.2f);
        card.addView(explainLabel);
        FCButton bt = new FCButton().frame(0,290,LayoutParams.MATCH_PARENT,45).backgroundColor(FCColor.flatGreen).
                text(FCTranslate.t("translate_paypage_crd_deined_button")).textColor(Color.WHITE).radius(5);
        bt.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.print("CLICK");
                // Opens the purchase page with no arguments, unlike PayPageView.buyProduct, which
                // passes the chosen product in a map.
                parentView.setActivity("buyproductpage");
            }
        });
        card.addView(bt);

        table.addView(card);
    }
}
