package com.ixtarel.clubfour.classes.subclasses;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.utilities.FCUtilities;

/**
 * Custom FCImageView.
 */
public class FCImageView extends AppCompatImageView {

    // If image has been loaded
    private boolean loaded = false;

    // Background color, needed when using radius
    private int backgroundColor = 0;

    public FCImageView() {
        super(App.context());
    }

    /**
     Set image
     @param name Image name
     @return Instance of this object
     */
    public FCImageView image(String name) {
        // The scale type is set even when no image is found. A null lookup leaves the current
        // image in place.
        setScaleType(ScaleType.CENTER_CROP);
        Drawable drawable = FCUtilities.getImage(name);
        if (drawable != null) {
            setImageDrawable(drawable);
        }
        return this;
    }

    /**
     Set image
     @param target Absolute pathname.
     @return Instance of this object
     */
    public FCImageView imageAbsolute(String target) {
        setScaleType(ScaleType.CENTER_CROP);
        Drawable drawable = FCUtilities.getImageAbsolute(target);
        if (drawable != null) {
            setImageDrawable(drawable);
        }
        return this;
    }

    /**
     Set image
     @param drawable Drawable.
     @return Instance of this object
     */
    public FCImageView image(Drawable drawable) {
        // Unlike the String versions, this keeps the current scale type.
        setImageDrawable(drawable);
        return this;
    }

    /**
     Set frame with origin and size for image
     @param x Horizontal position of origin in dp.
     @param y Vertical position of origin in dp.
     @param width Frame width in dp.
     @param height Frame height in dp.
     @return Instance of this object
     */
    public FCImageView frame(int x, int y, int width, int height) {
        setX(FCUtilities.dpToPx(x));
        setY(FCUtilities.dpToPx(y));
        // Uses FrameLayout.LayoutParams. All values are converted from dp to px.
        setLayoutParams(new FrameLayout.LayoutParams(FCUtilities.dpToPx(width),FCUtilities.dpToPx(height)));
        return this;
    }

    /**
     Set aspect ration of image
     @param scaleType ImageView.ScaleType
     @return Instance of this object
     */
    public FCImageView aspect(ScaleType scaleType) {
        setScaleType(scaleType);
        return this;
    }

    /**
     Mark image as loaded
     */
    public void setLoaded() {
        // The flag is only set here and never cleared in this class.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     Set background color. Define using FCColor colors.
     @param color Background color
     @return Instance of this object
     */
    public FCImageView backgroundColor(int color) {
        // The color is stored so radius can reuse it. Call this before radius.
        backgroundColor = color;
        this.setBackgroundColor(color);
        return this;
    }

    /**
     Set border radius
     @param radius Border radius
     @return Instance of this object
     */
    public FCImageView radius(float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Radius is cut to an int before dp conversion, so 2.5 becomes 2 dp.
        shape.setCornerRadius(FCUtilities.dpToPx((int) radius));
        shape.setColor(backgroundColor);
        this.setBackground(shape);
        return this;
    }

    /**
     Set border radius
     @param radius Border radius
     @return Instance of this object
     */
    public FCImageView radius(float radius,int strokeWidth,int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(FCUtilities.dpToPx((int) radius));
        shape.setColor(backgroundColor);
        // Stroke width is passed as px, unconverted.
        shape.setStroke(strokeWidth,strokeColor);
        this.setBackground(shape);
        return this;
    }
}
