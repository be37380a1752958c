package com.ixtarel.clubfour.classes.subclasses;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.ixtarel.clubfour.R;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.utilities.FCUtilities;

/**
 * Custom Icon Button.
 */
public class FCIconButton extends FCView {
    private IIcon iconName;
    private int iconSize;

    private int backgroundColor = 0;
    private FCImageView icon;
    private FCButton button;
    private int iconColor;

    /**
     Creates new custom icon button.
     @param backgroundColor Background color. Use FCColor colors.
     @param iconName Icon name.
     @param iconSize Icon size.
     @param iconColor Icon color. Use FCColor colors.
     */
    public FCIconButton(int backgroundColor, IIcon iconName, int iconSize, int iconColor) {
        super();

        this.iconSize = 30;
        this.iconColor = Color.WHITE;

        this.iconName = iconName;
        this.backgroundColor = backgroundColor;
        this.iconSize = iconSize;
        this.iconColor = iconColor;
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
    public FCIconButton frame(int x, int y, int width, int height){
        // The button is added before the icon, so the icon is drawn on top of it.
        super.frame(x,y,width,height);
        initButton();
        initIcon();
        return this;
    }

    /**
     Setup the button
     */
    private void initButton(){
        button = new FCButton()
                .frame(0,0,width,height)
                .backgroundColor(backgroundColor);
        this.addView(button);
    }

    /**
     Setup icon according to icon button size.
     */
    public void initIcon(){
        // Centers the icon. Width 60 and iconSize 30 give px 15.
        int px = (width-iconSize)/2;
        int py = (height-iconSize)/2;
        IconicsDrawable drawable = new FCIcon()
                .icon(iconName)
                .color(iconColor)
                .sizeDp(iconSize);
        icon = new FCImageView()
                .frame(px,py,iconSize,iconSize)
                .image(drawable);
        icon.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // setIcon finds the icon view by this id, so it must stay set.
        icon.setId(R.id.like_button_icon);
        this.addView(icon);
    }

    /**
     * Returns the name last passed in, through the constructor or setIcon.
     */
    public IIcon getIcon(){
        return this.iconName;
    }

    /**
     Updates the icon of this icon button.
     @param name New icon name.
     */
    public void setIcon(IIcon name){
        // Requires frame to have run. Otherwise the lookup finds no view and the cast call fails.
        iconName = name;
        FCImageView iconView = this.findViewById(R.id.like_button_icon);
        iconView.image(new FCIcon()
                .icon(iconName)
                .color(iconColor)
                .sizeDp(iconSize));
    }

    /**
     Set border radius
     @param radius Border radius
     @return Instance of this object
     */
    @Override
    public FCIconButton radius(float radius, int strokeWidth, int strokeColor){
        // Rebuilds the shape on the inner button, so frame must come first. The container's own
        // background is untouched. Radius is cut to an int before dp conversion; stroke width
        // stays in px.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(FCUtilities.dpToPx((int) radius));
        shape.setColor(backgroundColor);
        shape.setStroke(strokeWidth,strokeColor);
        button.setBackground(shape);
        return this;
    }

    /**
     Set click listener
     @param callback Click callback class
     */
    public void click(View.OnClickListener callback){
        this.setOnClickListener(callback);
    }
}
