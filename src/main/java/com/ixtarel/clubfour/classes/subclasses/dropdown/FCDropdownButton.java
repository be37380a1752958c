/*
 * Builds one tappable dropdown row: a text label, a checkmark icon shown while the row is
 * selected, and a transparent button laid over the whole row. Callers must call frame before text
 * or addIcon, because both read the row size and the iconSize that frame sets.
 */
package com.ixtarel.clubfour.classes.subclasses.dropdown;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCPosition;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.utilities.FCUtilities;

public class FCDropdownButton extends FCView {
    private FCTextView text;
    private FCImageView icon;
    /**
     * Set to 20 by frame; text and addIcon use it for layout.
     */
    private int iconSize;
    private String value;
    private FCButtonValue buttonValue;
    private FCButton button;
    /**
     * The dropdowns read this directly to know which rows are checked, and setSelected keeps it in
     * step with the icon.
     */
    public boolean selected = false;
    // FCPosition.RIGHT places the checkmark on the right edge and the text on the left
    private int iconPos = FCPosition.RIGHT;

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setButtonValue(FCButtonValue buttonValue) {
        this.buttonValue = buttonValue;
    }

    public FCButtonValue getButtonValue() {
        return buttonValue;
    }

    /**
     * Besides setting the flag, this adds the checkmark when true and removes it when false.
     */
    @Override
    public void setSelected(boolean s) {
        selected = s;
        if (s) {
            addIcon();
        } else {
            removeIcon();
        }
    }

    @Override
    public FCDropdownButton frame(int x, int y, int w, int h){
        super.frame(x, y, w, h);
        iconSize = 20;
        initButton();
        return this;
    }
    private void initButton(){
        button = new FCButton().frame(0, 0, width, height).backgroundColor(Color.TRANSPARENT);
        this.addView(button);
    }

    @SuppressLint("WrongConstant")
    public void addIcon() {
        // Centres the icon vertically: a row 50 high with an icon of 20 gives iconY 15.
        int iconY = (height - iconSize) / 2;
        int x = 10;
        if (iconPos == FCPosition.RIGHT) {
            // Sits 20 in from the right edge, so width 300 puts the icon at 260 to 280.
            x = width - iconSize - 20;
        } else {
            x = 10;
        }
        IconicsDrawable d = new FCIcon().icon(Ionicons.Icon.ion_checkmark_round).color(Color.DKGRAY).sizeDp(20);
        icon = new FCImageView().frame(x, iconY, iconSize, iconSize).image(d);
        icon.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        this.addView(icon);
    }

    public void removeIcon() {
        this.removeView(icon);
    }

    public FCDropdownButton text(String text) {
        // With iconPos FCPosition.RIGHT the text starts at 10 and stops short of the checkmark. Example: width
        // 300 gives x = 10 and w = 300 - 30 - 10 - 20 = 240, so the text ends at 250, before the
        // icon at 260.
        int x = iconSize + 10;
        int w = width - x - 10;
        if (iconPos == FCPosition.RIGHT) {
            x = 10;
            w -= 20;
        }
        this.text = new FCTextView().frame(x, 0, w, height).text(text).size(15);
        this.text.setMaxLines(2);
        this.text.setLineSpacing(1, 1.3f);
        // setMaxWidth takes pixels, so the layout width w is converted with dpToPx.
        this.text.setMaxWidth(FCUtilities.dpToPx(w));
        this.text.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        this.text.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(this.text);
        return this;
    }

    /**
     * Registers the listener on the row view itself, so the view handed to onClick is this
     * FCDropdownButton.
     */
    public void click(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

}
