/*
 * Wraps RelativeLayout with chainable setters that each return the view, so a view can be built in
 * one expression, as in frame(...).backgroundColor(...). Positions and sizes are given in dp and
 * converted with FCUtilities.dpToPx. radius builds a GradientDrawable from the color last passed
 * to backgroundColor, so backgroundColor must be called first or the fill is 0.
 */
package com.ixtarel.clubfour.classes.subclasses.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.utilities.FCUtilities;

public class FCView extends RelativeLayout {
    public int width;
    public int height;
    private int backgroundColor = 0;

    public FCView() {
        super(App.context());
    }

    public FCView(Context context){
        super(context);
    }

    public FCView backgroundColor(int c){
        backgroundColor = c;
        this.setBackgroundColor(c);
        return this;
    }

    public FCView size(int w, int h){
        this.setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(w), FCUtilities.dpToPx(h)));
        // width and height keep the dp values given, not the converted pixels.
        this.width = w;
        this.height = h;
        return this;
    }

    public FCView frame(int x, int y, int w, int h){
        setX(FCUtilities.dpToPx(x));
        setY(FCUtilities.dpToPx(y));
        size(w, h);
        return this;
    }

    public FCView radius(float r){
        GradientDrawable gd = new GradientDrawable();
        // An intrinsic size of -1 means the drawable has none and follows the view's bounds.
        gd.setSize(-1, -1);
        gd.setCornerRadius(FCUtilities.dpToPx((int) r));
        gd.setColor(backgroundColor);
        setBackground(gd);
        return this;
    }

    public FCView radius(float r, int lineW, int lineC){
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(FCUtilities.dpToPx((int) r));
        gd.setColor(backgroundColor);
        // lineW goes to setStroke unconverted, so it is in pixels rather than dp.
        gd.setStroke(lineW, lineC);
        setBackground(gd);
        return this;
    }

}
