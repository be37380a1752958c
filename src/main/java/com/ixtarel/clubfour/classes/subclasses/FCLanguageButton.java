package com.ixtarel.clubfour.classes.subclasses;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;

/**
 * Language button for choosing app languages.
 */
public class FCLanguageButton extends FCView {
    private int iconSize;
    private int iconPos;
    private FCImageView icon;
    private FCButton button;
    private FCTextView text;

    /**
     Creates new language button.
     @param iconPos Position of icon. Use FCPosition.LEFT or FCPosition.RIGHT.
     */
    public FCLanguageButton(int iconPos){
        super();
        this.iconPos = iconPos;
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
    public FCLanguageButton frame(int x, int y, int width, int height){
        super.frame(x,y,width,height);
        iconSize = 20;

        // Create button
        initButton();

        // Create icon
        initIcon();

        return this;
    }

    /**
     Update frame origin
     @param x Horizontal position of origin in px.
     @param y Vertical position of origin in px.
     @return Instance of this object
     */
    public FCLanguageButton origin(int x, int y){
        // Unlike frame, these values are px and are not converted.
        setX(x);
        setY(y);
        return this;
    }

    /**
     Create button
     */
    private void initButton(){
        // Corner radius is 5 dp with a 1 px gray stroke. The background color is set before
        // radius, so the rounded shape keeps it.
        button = new FCButton()
                .frame(0,0,width,height)
                .backgroundColor(FCColor.alphaWhite(200))
                .radius(5,1,FCColor.flatGray);
        addView(button);
    }

    /**
     Create icon
     */
    private void initIcon(){
        // A left icon sits at x 5. A right icon sits 10 from the right edge, so width 200 puts it
        // at 170.
        int py = (height-iconSize)/2;
        int px = 5;
        if(iconPos==FCPosition.RIGHT){
            px = (width - iconSize - 10);
        }
        IconicsDrawable drawable = new FCIcon()
                .icon(Ionicons.Icon.ion_android_arrow_dropdown)
                .color(Color.DKGRAY)
                .sizeDp(20);
        icon = new FCImageView()
                .frame(px,py,iconSize,iconSize)
                .image(drawable);
        icon.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.addView(icon);
    }

    /**
     Init the text
     @param text Text
     @return Instance of this object
     */
    public FCLanguageButton initText(String text){
        // The text starts after the icon and spans the rest. With width 200, a left icon gives x
        // 25 and width 170; a right icon gives x 10 and width 150.
        int margin = 5 + iconSize;
        int width = this.width - margin - 5;
        if(iconPos==FCPosition.RIGHT){
            margin = 10;
            width-=20;
        }
        this.text = new FCTextView()
                .frame(margin,0,width,height)
                .text(text)
                .size(15);
        this.text.setMaxLines(1);
        this.text.setMaxWidth(FCUtilities.dpToPx(width));
        this.text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        this.text.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(this.text);
        return this;
    }

    public String getText(){
        // Throws NullPointerException until initText has run.
        return text.getText().toString();
    }

    /**
     Updates text
     @param text New text
     */
    public void setText(String text){
        this.text.text(text);
    }

    /**
     Set click listener
     @param callback Click callback class
     */
    public void click(View.OnClickListener callback){
        this.setOnClickListener(callback);
    }
}
