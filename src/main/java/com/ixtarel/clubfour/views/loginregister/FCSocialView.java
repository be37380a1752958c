/*
 * Builds the social-login block for the login and register screens. It has a header label between
 * two lines, five icon buttons and a footer note, and on the REGISTER screen a second label after
 * the footer. The constructor sizes everything from the container width, picks either one row or
 * three buttons over two, and then frames the view. Only after that are the header, buttons and
 * footer built, since they read the final size, gap and line widths. A tap on any button passes
 * its FCSocialName to the hosting activity's socialLogin.
 */
package com.ixtarel.clubfour.views.loginregister;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.social.FCSocialName;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;

public class FCSocialView extends FCView {

    /**
     * btnMargin is overwritten in the constructor: it becomes the spread gap for one row, or is
     * reset to 6 for two rows.
     */
    private int btnSize = 52, btnMargin = 6;
    private boolean oneLine = true;
    /**
     * This is cast from the constructor's context, so that context must be an FCLinearActivity or
     * construction throws ClassCastException.
     */
    FCLinearActivity target;
    int lineColor = 0, textColor = 0, lineWidth = 0, textWidth = 0;
    FCSocialViewType type;
    FCView mailruBtn, yandexBtn, vkontakteBtn, googleBtn, facebookBtn;

    public FCSocialView (Context context, int marginLR, int top, int containerWidth, FCSocialViewType viewType) {
        super (context);
        this.target = (FCLinearActivity) context;
        this.type = viewType;
        textColor = type == FCSocialViewType.LOGIN_REGISTER ? Color.WHITE : FCColor.flatGrayDark;
        lineColor = type == FCSocialViewType.LOGIN_REGISTER ? FCColor.flatWhiteDark : FCColor.flatGray;
        if (type == FCSocialViewType.LOGIN_REGISTER) btnSize = 45;

        // This is the row width at the minimum gap of 6, measured before btnMargin is overwritten.
        // For LOGIN_REGISTER it is 45*5+6*4 = 249, the same threshold LoginRegisterActivity
        // checks.
        int totalBtnWidth = btnSize * 5 + btnMargin * 4;
        // Spreads the five buttons over the whole container: at width 300 and size 45 the gap is
        // (300-225)/4 = 18.
        btnMargin = (containerWidth - btnSize * 5) / 4;

        int widthSV, heightSV = btnSize;

        // Not enough room for one row: three buttons on top, two below
        if (totalBtnWidth > containerWidth) {
            oneLine = false;
            btnMargin = 6;
            heightSV = btnSize * 2 + btnMargin * 2;
            // The block shrinks to three buttons wide and is centered: 45*3+12 = 147, so in a 240
            // container it starts at marginLR + (240-147)/2 = marginLR + 46.
            widthSV = btnSize * 3 + btnMargin * 2;
        } else {
            widthSV = containerWidth;
        }

        int left = widthSV < containerWidth ? marginLR + (containerWidth - widthSV) / 2 : marginLR;

        // The 85 covers the 40 above the buttons plus the footer, which starts 55 below the button
        // rows and is 30 tall. REGISTER adds 35 for its second label, placed 40 below the footer
        // and 25 tall.
        heightSV += 85;
        heightSV += type == FCSocialViewType.REGISTER ? 35 : 0;
        frame (left, top, widthSV, heightSV);

        // Each ratio sums with both side lines to the full width (0.15+0.7+0.15 or 0.2+0.6+0.2),
        // so the label text fills exactly the gap between the lines.
        double lineRatio = type == FCSocialViewType.LOGIN_REGISTER ? 0.15 : 0.2;
        lineWidth = (int) (widthSV * lineRatio);
        double textRatio = type == FCSocialViewType.LOGIN_REGISTER ? 0.7 : 0.6;
        textWidth = (int) (widthSV * textRatio);

        initHeader ();
        initButtons ();
        initFooter ();

    }

    private void initHeader () {
        String key = type == FCSocialViewType.REGISTER ? "translate_register_with" : "translate_or_sign_in_with";
        addView (getLinesLabelView (0, key));
    }

    private void initFooter () {
        String footerText = FCTranslate.t ("translate_we_dont_publish");
        // The footer starts right below the button rows; in two-row mode that includes the second
        // row and its spacing of twice the gap.
        int y = oneLine ? btnSize : btnSize * 2 + btnMargin * 2; y += 55;
        addView ( new FCTextView ().frame (0, y, width, 30).size (11).html (footerText).line (1, 1.1f).textColor (textColor).align (View.TEXT_ALIGNMENT_CENTER) );

        if (type == FCSocialViewType.REGISTER) {
            y += 40;
            addView (getLinesLabelView (y, "translate_or_login_with"));
        }
    }

    private FCView getLinesLabelView (int y, String key) {
        FCView mainView = new FCView ().frame (0, y, width, 25);
        mainView.addView (getLine (1));
        String text = FCTranslate.t (key);
        mainView.addView ( new FCTextView ().frame (lineWidth, 0, textWidth, 25).text (text).size (13).align (View.TEXT_ALIGNMENT_CENTER).gravity (Gravity.CENTER_VERTICAL).textColor (textColor) );
        mainView.addView (getLine (2));
        return mainView;
    }

    private FCView getLine (int side) {
        // Side 1 gives the left line at x 0, and any other value right-aligns it; y 14 places the
        // 1-high line near the middle of the 25-high label.
        return new FCView ().frame (side == 1 ? 0 : width - lineWidth, 14, lineWidth, 1).backgroundColor (lineColor);
    }

    private void initButtons () {
        mailruBtn = initBtn (0, FCSocialName.MAILRU, "mailru", false);
        yandexBtn = initBtn (1, FCSocialName.YANDEX, "yandex", false);
        vkontakteBtn = initBtn (2, FCSocialName.VK, "vk", false);
        // In two-row mode Google and Facebook sit at half steps (0.5 and 1.5), so the pair is
        // centered beneath the three buttons on top.
        googleBtn = initBtn (oneLine ? 3 : .5, FCSocialName.GOOGLE, "google", !oneLine);
        facebookBtn = initBtn (oneLine ? 4 : 1.5, FCSocialName.FACEBOOK, "fb", !oneLine);
    }

    private FCView initBtn (double position, final FCSocialName name, String icon, boolean nextLine) {
        FCImageView iconView = new FCImageView ().image ("social/social-" + icon + ".png")
                .frame (0, 0, btnSize, btnSize).aspect (ImageView.ScaleType.CENTER_CROP);
        // The first row is at y 40, below the 25-high header; a second row sits one button plus
        // twice the gap lower.
        final FCView btn = new FCView ().frame (getLeft (position),
                nextLine ? 40 + btnSize + btnMargin * 2 : 40,
                btnSize, btnSize);
        btn.setTag (name);
        btn.setClickable (true);
        btn.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                target.socialLogin (name);
            }
        });
        btn.addView (iconView);
        addView (btn);
        return btn;
    }

    private int getLeft (double position) {
        // The result is position times one button-plus-gap step: with size 45 and gap 6, position
        // 1.5 gives (int)(1.5*51) = 76.
        return (int) (position * (btnMargin + btnSize));
    }

}
