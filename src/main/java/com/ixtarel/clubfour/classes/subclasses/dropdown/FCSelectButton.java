/*
 * Draws a select-style field: a full-size background button, a dropdown arrow at the right edge
 * and an optional label on the left, all placed as children of this view. frame sizes the view and
 * then builds the background button and arrow from its width and height. Colors passed to the
 * two-argument constructor must therefore be in place before frame, and text must come after
 * frame. underline switches to a transparent field with a bottom rule, and because it reads the
 * label it needs text to have run first. value and buttonValue only hold the data the field stands
 * for.
 */
package com.ixtarel.clubfour.classes.subclasses.dropdown;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;

public class FCSelectButton extends FCView {
    private FCImageView icon;
    private FCButton button;
    private FCTextView text;
    private FCButtonValue buttonValue;
    /**
     * Sets the arrow's frame size; the arrow drawable itself is always drawn at 15 dp.
     */
    int iconSize = 15;
    private int bgColor = Color.WHITE;
    private int textColor = FCColor.flatGrayDark;

    private String value;


    /**
     * Custom select button with the given background and text colors.
     */
    public FCSelectButton(int bgColor, int textColor) {
        this();
        this.bgColor = bgColor;
        this.textColor = textColor;
    }


    public FCSelectButton() {
        super();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setButtonValue(FCButtonValue buttonValue) {
        this.buttonValue = buttonValue;
    }

    public FCButtonValue getButtonValue() {
        return buttonValue;
    }


    @Override
    public FCSelectButton frame(int x, int y, int width, int height) {
        super.frame(x, y, width, height);
        initButton();
        initIcon();
        return this;
    }

    private void initButton() {
        button = new FCButton().frame(0, 0, width, height).backgroundColor(bgColor);
        addView(button);
    }

    public void initIcon() {
        // The arrow sits 10 from the right edge and is centered vertically; a 200 by 40 field puts
        // it at x 175, y 12.
        int iconX = width - iconSize - 10;
        int iconY = (height - iconSize) / 2;

        IconicsDrawable drawable = new FCIcon().icon(Ionicons.Icon.ion_android_arrow_dropdown).color(textColor).sizeDp(15);
        icon = new FCImageView().frame(iconX, iconY, iconSize, iconSize).image(drawable);
        icon.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        addView(icon);
    }


    public FCSelectButton text(String label) {
        // The label leaves 10 on the left and 5 on the right, so a 200-wide field gets a 185-wide
        // label, wrapping to at most two lines.
        int textWidth = width - 10 - 5;
        text = new FCTextView().frame(10, 0, textWidth, height).text(label).size(15).textColor(textColor).align(View.TEXT_ALIGNMENT_VIEW_START).gravity(Gravity.CENTER_VERTICAL);
        text.setMaxLines(2);
        text.setMaxWidth(FCUtilities.dpToPx(textWidth));
        addView(text);
        return this;
    }

    public void setText(String text) {
        this.text.text(text);
    }

    public FCSelectButton underline() {
        this.getButton().backgroundColor(Color.TRANSPARENT);
        FCView underline = new FCView().frame(0, height-1, width, 2).backgroundColor(FCColor.flatGrayDark);
        addView(underline);

        // Moves the label flush to the left edge and enlarges it to match the underlined style.
        text.setX(0);
        text.size(17);

        return this;
    }


    public void click(View.OnClickListener callback) {
        // The listener goes on this view, not on the inner background button.
        setClickable(true);
        this.setOnClickListener(callback);
    }


    @Override
    public FCSelectButton radius(float radius, int strokeWidth, int color) {
        // Replaces the view's background with a transparent rounded outline; the radius is
        // converted from dp, while strokeWidth reaches setStroke unchanged, in pixels.
        GradientDrawable bdrawable= new GradientDrawable();
        bdrawable.setCornerRadius(FCUtilities.dpToPx((int)radius));
        bdrawable.setColor(Color.TRANSPARENT);
        bdrawable.setStroke(strokeWidth, color);
        this.setBackground(bdrawable);
        return this;
    }


    public FCButton getButton() {
        return this.button;
    }
}
