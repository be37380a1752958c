package com.ixtarel.clubfour.classes.subclasses;

import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.utilities.FCUtilities;

/**
 * Scroll view.
 */
public class FCScrollView extends ScrollView {

    /**
     * Built on the App context, with the vertical scroll bar turned on explicitly.
     */
    public FCScrollView() {
        super(App.context());
        setVerticalScrollBarEnabled(true);
    }

    /**
     Set frame with origin and size
     @param x Horizontal position of origin in dp.
     @param y Vertical position of origin in dp.
     @param width Frame width in dp.
     @param height Frame height in dp.
     @return Instance of this object
     */
    public FCScrollView frame(int x, int y, int width, int height) {
        setX(FCUtilities.dpToPx(x));
        setY(FCUtilities.dpToPx(y));
        // Uses FrameLayout.LayoutParams. Size and position are converted from dp to px.
        setLayoutParams(new FrameLayout.LayoutParams(FCUtilities.dpToPx(width),FCUtilities.dpToPx(height)));
        return this;
    }
}
