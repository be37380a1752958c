package com.ixtarel.clubfour.classes.subclasses;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.utilities.FCUtilities;

/**
 * Custom Button.
 */
public class FCCustomButton extends FCView {


    // ICON
    // Icon name
    private IIcon iconName;

    // Icon size
    private int iconSize;

    // Icon Position
    private int iconPos;

    // Icon button
    private FCImageView icon;

    // NORMAL BUTTON
    // Background color
    private int backgroundColor;

    // Text color
    private int textColor;

    // Border radius
    private float radius = 0;

    // Border width
    private int borderWidth;

    // Border color
    private int borderColor;

    // Button
    private FCButton button;

    // Button text
    private FCTextView text;

    /**
     Creates new custom button.
     @param name Icon.
     @param pos Icon position (FCPosition.LEFT, FCPosition.RIGHT)
     @param bgColor Button background color. Define using FCColor colors.
     @param textColor Button text color. Define using FCColor colors.
     @param radius Border radius
     @param borderWidth Border width
     @param borderColor Border color. Define using FCColor colors.
     */
    public FCCustomButton(IIcon name, int pos, int bgColor, int textColor, float radius, int borderWidth, int borderColor) {
        // Only stores the settings. No child view exists until frame runs, so setIcon and initText
        // must come after frame.
        super();
        this.iconName = name;
        this.iconPos = pos;
        this.backgroundColor = bgColor;
        this.textColor = textColor;
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    /**
     Creates new custom button.
     @param name Icon.
     @param pos Icon position (FCPosition.LEFT, FCPosition.RIGHT)
     @param bgColor Button background color. Define using FCColor colors.
     @param textColor Button text color. Define using FCColor colors.
     @param radius Border radius
     */
    public FCCustomButton(IIcon name, int pos, int bgColor, int textColor, float radius) {
        // No border: width 0 and color 0.
        this(name, pos, bgColor, textColor, radius, 0, 0);
    }

    /**
     Set frame with origin and size
     @param x Horizontal position of origin in dp.
     @param y Vertical position of origin in dp.
     @param width Frame width in dp.
     @param height Frame height in dp.
     @return Instance of this object
     */
    @Override
    public FCCustomButton frame(int x, int y, int width, int height) {
        // The parent frame runs first. The button and icon are then built from width and height,
        // and the icon size is fixed at 20 before initIcon reads it. The button is added before
        // the icon, so the icon draws on top.
        super.frame(x, y, width, height);

        // Fixed icon size.
        iconSize = 20;

        // Create button
        initButton();

        // Add icon to button
        initIcon();

        return this;
    }

    /**
     Setups the button.
     */
    private void initButton() {
        button = new FCButton()
                .frame(0,0,width,height)
                .size(14)
                .backgroundColor(backgroundColor)
                .radius(radius,borderWidth,borderColor);
        this.addView(button);
    }

    /**
     Setups the icon
     */
    private void initIcon() {
        // The icon sits 15 from the left edge, or 30 from the right edge, and is centered
        // vertically. With width 200 and height 50, a right icon lands at x 150, y 15.
        int px = 15;
        int py = (height - iconSize) / 2;
        if (iconPos == FCPosition.RIGHT) {
            px = (width - iconSize - 30);
        }

        icon = new FCImageView()
                .frame(px, py, iconSize, iconSize);
        setIcon(iconName);
        icon.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.addView(icon);
    }

    /**
     Add text to button
     @param text Text
     @param align Alignment (FCPosition.LEFT, FCPosition.CENTER, FCPosition.RIGHT)
     @return Instance of this object
     */
    public FCCustomButton initText(String text, int align) {
        // Left padding clears a left icon: 20 + 20 = 40 dp. With the icon on the right, 10 dp is
        // enough, and the right padding stays 20 dp. iconSize is 0 until frame runs, so call this
        // after frame.
        int margin = 20 + iconSize;
        if (iconPos == FCPosition.RIGHT) {
            margin = 10;
        }
        this.text = new FCTextView()
                .frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .text(text)
                .textColor(textColor)
                .size(15);
        this.text.setPadding(FCUtilities.dpToPx(margin),0,FCUtilities.dpToPx(20),0);
        this.text.line(1,1.2f);
        this.text.setMaxLines(2);
        this.text.setMaxWidth(FCUtilities.dpToPx(width));
        this.text.setTextAlignment(align);
        this.text.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(this.text);
        return this;
    }

    /**
     Updates text
     @param text New text
     */
    public void setText(String text) {
        // Throws NullPointerException if initText has not run.
        this.text.text(text);
    }

    /**
     Updates icon
     @param name New icon name
     */
    public void setIcon(IIcon name) {
        iconName = name;
        // The drawable is drawn at 35 dp but shown in the 20 dp icon view, and it takes the text
        // color.
        IconicsDrawable drawable = new FCIcon()
                .icon(iconName)
                .color(textColor)
                .sizeDp(35);
        icon.image(drawable);
    }

    /**
     Set click listener
     @param callback Click callback class
     */
    public void click(View.OnClickListener callback) {
        // The listener goes on this container, not on the inner FCButton.
        this.setOnClickListener(callback);
    }
}
