/*
 * Wraps LinearLayout with chainable setters in the same style as FCView. It is built on
 * App.context() and starts vertical, with children placed at the top and centred horizontally.
 * Unlike FCView, size stores the converted pixel values in width and height, and radius(float)
 * uses them as the drawable's intrinsic size. Both radius methods take their fill from the last
 * backgroundColor call.
 */
package com.ixtarel.clubfour.classes.subclasses.view;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.utilities.FCUtilities;

public class FCViewLinear extends LinearLayout {
    public int height;
    public int width;
    private int backgroundColor;

    public FCViewLinear() {
        super(App.context());
        vertical();
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public FCViewLinear vertical() {
        setOrientation(LinearLayout.VERTICAL);
        return this;
    }

    public FCViewLinear horizontal() {
        setOrientation(LinearLayout.HORIZONTAL);
        return this;
    }

    public FCViewLinear backgroundColor(int c) {
        backgroundColor = c;
        setBackgroundColor(c);
        return this;
    }

    public FCViewLinear size(int w, int h) {
        int width = FCUtilities.dpToPx(w);
        int height = FCUtilities.dpToPx(h);
        // For example, size(100, 40) sets layout params of dpToPx(100) by dpToPx(40) and stores
        // those pixel values, not 100 and 40.
        this.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        this.width = width;
        this.height = height;
        return this;
    }

    public FCViewLinear frame(int x, int y, int w, int h) {
        setX(FCUtilities.dpToPx(x));
        setY(FCUtilities.dpToPx(y));
        size(w, h);
        return this;
    }

    public FCViewLinear radius(float r) {
        GradientDrawable gd = new GradientDrawable();
        // If size was never called, both fields are still 0.
        gd.setSize(width, height);
        gd.setCornerRadius(FCUtilities.dpToPx((int) r));
        gd.setColor(backgroundColor);
        setBackground(gd);
        return this;
    }

    public FCViewLinear radius(float r, int lineW, int lineC) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(FCUtilities.dpToPx((int) r));
        gd.setColor(backgroundColor);
        // The stroke width is passed on unconverted, in pixels.
        gd.setStroke(lineW, lineC);
        setBackground(gd);
        return this;
    }
}
