package com.ixtarel.clubfour.classes.subclasses;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixtarel.clubfour.utilities.FCUtilities;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Custom FCCircleImageView.
 */
public class FCCircleImageView extends CircleImageView {

    /**
     * Takes the context from the caller, unlike the sibling views that use App.context().
     */
    public FCCircleImageView(Context context) {
        super(context);
    }

    /**
     Set frame with origin and size
     @param x Horizontal position of origin in dp.
     @param y Vertical position of origin in dp.
     @param width Frame width in dp.
     @param height Frame height in dp.
     @return Instance of this object
     */
    public FCCircleImageView frame(int x, int y, int width, int height) {
        setX(FCUtilities.dpToPx(x));
        setY(FCUtilities.dpToPx(y));
        // Uses FrameLayout.LayoutParams. All four values are converted from dp to px.
        setLayoutParams(new FrameLayout.LayoutParams(FCUtilities.dpToPx(width),FCUtilities.dpToPx(height)));
        return this;
    }
}
