/*
 * Builds one row of a multi-choice list: a full-size button, a round icon on the left and a
 * one-line title beside it. frame sizes the row, builds those children in order and attaches a
 * click handler that flips the selected flag. Flipping swaps the icon between an empty gray circle
 * and a red checkmark. The icon is always built as the empty circle, so a row created with
 * selected true shows no check until select is called. The selected flag is public so a container
 * can read it directly.
 */
package com.ixtarel.clubfour.classes.subclasses.multicheck;

import android.graphics.Color;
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

public class FCCheckButton extends FCView {

    public boolean selected;
    private String title, value;
    private FCButton button;
    private FCImageView icon;
    private int iconSize = 25;
    private FCTextView text;

    public FCCheckButton(String title, String value, boolean selected) {
        super();
        this.title = title;
        this.value = value;
        this.selected = selected;
    }

    @Override
    public FCCheckButton frame(int x, int y, int width, int height) {
        super.frame(x, y, width, height);

        // Setup button with x,y,w,h
        initButton();

        // Setup icon
        initIcon();

        // Setup text
        initTitle();

        // Add click action
        addClickAction();

        return this;
    }

    private void initButton() {
        // Init button at x:0, y:0 because it will be inside this view.
        this.button = new FCButton().frame(0, 0, width, height);
        addView(button);
    }

    private void initIcon() {
        // Centers the icon vertically; a 35-high row gives y 5.
        int iconY = (height - iconSize) / 2;


        // Empty circle
        IconicsDrawable drawable = new FCIcon().icon(Ionicons.Icon.ion_ios_circle_outline).color(Color.DKGRAY).sizeDp(iconSize);
        icon = new FCImageView().frame(10, iconY, iconSize, iconSize).image(drawable);
        icon.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        icon.setPadding(FCUtilities.dpToPx(2), FCUtilities.dpToPx(2), FCUtilities.dpToPx(2), FCUtilities.dpToPx(2));

        addView(icon);
    }

    // Title shown in a FCTextView next to the icon
    public void initTitle() {
        // The title starts after the 10 left inset, the 25 icon and a 15 gap, at x 50, and leaves
        // 10 at the right; a 300-wide row gives a 240-wide title.
        int titleX = iconSize + 10 + 15;
        int textWidth = width - titleX - 10;
        text = new FCTextView().frame(titleX, 0, textWidth, height).text(title).size(15f);
        text.setMaxLines(1);
        text.setMaxWidth(FCUtilities.dpToPx(textWidth));
        text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        text.setGravity(Gravity.CENTER_VERTICAL);
        addView(text);
    }

    public void setText(String text) {
        this.text.text(text);
    }

    public void click(View.OnClickListener callback) {
        // This replaces the toggle handler set in frame, so a tap no longer changes the selection
        // unless the callback does it.
        this.setOnClickListener(callback);
    }

    private void addClickAction() {
        // Toggle the selection on click
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelect();
            }
        });
    }


    public String getValue() {
        return value;
    }


    public void toggleSelect() {
        // Goes through select or deselect so the flag and the icon always change together.
        if (!selected) select();
        else deselect();
    }

    public void select() {
        // Needs frame to have run first, since icon is created there.
        selected = true;
        IconicsDrawable drawable = new FCIcon().icon(Ionicons.Icon.ion_ios_checkmark).color(FCColor.flatRed).sizeDp(iconSize);
        icon.image(drawable);
    }

    public void deselect() {
        selected = false;
        IconicsDrawable drawable = new FCIcon().icon(Ionicons.Icon.ion_ios_circle_outline).color(Color.DKGRAY).sizeDp(iconSize);
        icon.image(drawable);
    }


}
