package com.ixtarel.clubfour.classes.subclasses;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCFont;
import com.ixtarel.clubfour.utilities.FCUtilities;

/**
 * Custom FCButton.
 */
public class FCButton extends AppCompatButton {

    // Background color, needed when using radius
    private int backgroundColor = 0;

    /**
     * Uses the App context, so a button can be built without an Activity. Text size 15 is in sp,
     * the default unit of setTextSize.
     */
    public FCButton() {
        super(App.context());
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(15);
        setTypeface(FCFont.light());
        textColor(FCColor.flatBlack);
        // Each line gets 1 px of extra space on top of 1.1 times the font height.
        setLineSpacing(1, 1.1f);
    }

    /**
    Set font size.
     @param size Font size
     @return Instance of this object
     */
    public FCButton size(float size) {
        setTextSize(size);
        return this;
    }

    /**
     Set text alignment
     @param align Alignment (FCPosition.LEFT, FCPosition.CENTER, FCPosition.RIGHT)
     @return Instance of this object
     */
    public FCButton align(int align) {
        setTextAlignment(align);
        return this;
    }

    /**
     Set bold font
     @return Instance of this object
     */
    public FCButton bold() {
        setTypeface(FCFont.bold());
        return this;
    }

    /**
     Set frame with origin and size
     @param x Horizontal position of origin in dp
     @param y Vertical position of origin in dp.
     @param width Frame width in dp.
     @param height Frame height in dp.
     @return Instance of this object
     */
    public FCButton frame(int x, int y, int width, int height) {
        // Position and size are converted from dp to px. x and y are set as view position through
        // setX and setY, not as layout margins.
        setX(FCUtilities.dpToPx(x));
        setY(FCUtilities.dpToPx(y));
        setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(width),FCUtilities.dpToPx(height)));
        return this;
    }

    /**
     Set text
     @param text Text
     @return Instance of this object
     */
    public FCButton text(String text) {
        setText(text);
        return this;
    }

    /**
     Set text from formated HTML string.
     @param text Formated text
     @return Instance of this object
     */
    public FCButton html(String text) {
        // FROM_HTML_MODE_LEGACY exists only from Android N. Older versions fall back to the
        // one-argument fromHtml.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        }else{
            setText(Html.fromHtml(text));
        }
        return this;
    }

    /**
     Set font color. Define using FCColor colors.
     @param color Font color
     @return Instance of this object
     */
    public FCButton textColor(int color) {
        setTextColor(color);
        return this;
    }

    /**
     Set background color. Define using FCColor colors.
     @param color Background color
     @return Instance of this object
     */
    public FCButton backgroundColor(int color) {
        // The color is kept because radius builds a new drawable from it. Call this before radius,
        // or the rounded shape gets color 0.
        backgroundColor = color;
        setBackgroundColor(color);
        return this;
    }

    /**
     Set border radius
     @param radius Border radius
     @return Instance of this object
     */
    public FCButton radius(float radius) {
        GradientDrawable shape = new GradientDrawable();
        // The radius is cut to an int before dp conversion, so 4.7 becomes 4 dp.
        shape.setCornerRadius(FCUtilities.dpToPx((int) radius));
        shape.setColor(backgroundColor);
        setBackground(shape);
        return this;
    }

    /**
     Set border radius with border
     @param radius Border radius
     @param strokeWidth Stroke width
     @param strokeColor Stroke color (use FCColor colors)
     @return Instance of this object
     */
    public FCButton radius(float radius,int strokeWidth,int strokeColor){
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(FCUtilities.dpToPx((int) radius));
        shape.setColor(backgroundColor);
        // Stroke width is passed unconverted, so it is in px, not dp.
        shape.setStroke(strokeWidth,strokeColor);
        setBackground(shape);
        return this;
    }

    /**
     Set click listener
     @param callback Click callback class
     */
    public void click(View.OnClickListener callback) {
        // Returns void, so it has to end a builder chain.
        setOnClickListener(callback);
    }
}
