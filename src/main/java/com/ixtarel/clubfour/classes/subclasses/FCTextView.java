package com.ixtarel.clubfour.classes.subclasses;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.ViewGroup;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCFont;
import com.ixtarel.clubfour.utilities.FCUtilities;

/**
 * Custom FCTextView.
 */
public class FCTextView extends AppCompatTextView {

    // Background color, needed when using radius
    private int backgroundColor = 0;

    /**
     * setTypeface(0) is this class's int overload, not TextView's, and picks the light font.
     */
    public FCTextView() {
        super(App.context());

        // Default values
        setTypeface(0);
        this.size(16);
        this.line(1,1.3f);
        this.textColor(FCColor.flatBlack);
    }

    /**
     Creates new instance of itself, needed when using with
     inherited class of FCTextView.
     */
    public FCTextView create(){
        // Always builds a plain FCTextView, whatever subclass it is called on.
        return new FCTextView();
    }

    /**
     Set frame with origin and size
     @param x Horizontal position of origin in dp.
     @param y Vertical position of origin in dp.
     @param width Frame width in dp.
     @param height Frame height in dp.
     @return Instance of this object
     */
    public FCTextView frame(int x, int y, int width, int height){
        setX(FCUtilities.dpToPx(x));
        setY(FCUtilities.dpToPx(y));
        setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(width),FCUtilities.dpToPx(height)));
        return this;
    }

    /**
     Set light font (default)
     @return Instance of this object
     */
    public FCTextView light(){
        setTypeface(0);
        return this;
    }

    /**
     Set bold font
     @return Instance of this object
     */
    public FCTextView bold(){
        setTypeface(1);
        return this;
    }

    /**
     Set text
     @param text Text
     @return Instance of this object
     */
    public FCTextView text(String text){
        setText(text);
        return this;
    }

    /**
     Set text from formated HTML string.
     @param text Formated text
     @return Instance of this object
     */
    public FCTextView html(String text){
        // Always uses the one-argument fromHtml, unlike FCButton.html.
        setText(Html.fromHtml(text));
        return this;
    }

    /**
     Set font size
     @param size Font size
     @return Instance of this object
     */
    public FCTextView size(float size){
        setTextSize(size);
        return this;
    }

    /**
     Set text alignment
     @param align Alignment (FCPosition.LEFT, FCPosition.CENTER, FCPosition.RIGHT)
     @return Instance of this object
     */
    public FCTextView align(int align){
        setTextAlignment(align);
        return this;
    }

    /**
     Set font color. Define using FCColor colors.
     @param color Font color
     @return Instance of this object
     */
    public FCTextView textColor(int color){
        setTextColor(color);
        return this;
    }

    /**
     Set background color. Define using FCColor colors.
     @param color Background color
     @return Instance of this object
     */
    public FCTextView backgroundColor(int color){
        // Kept for radius, which rebuilds the background from it. Call this before radius.
        backgroundColor = color;
        setBackgroundColor(color);
        return this;
    }

    /**
     Set width
     @param width Width
     @return Instance of this object
     */
    public FCTextView width(int width){
        // setWidth and setHeight take px. Unlike frame, these are not converted from dp.
        setWidth(width);
        return this;
    }

    /**
     Set height
     @param height Height
     @return Instance of this object
     */
    public FCTextView height(int height){
        setHeight(height);
        return this;
    }

    /**
     Set gravity of content
     @return Instance of this object
     */
    public FCTextView gravity(int gravity){
        setGravity(gravity);
        return this;
    }

    /**
     Sets bold font if style is 1, otherwise light font.
     @param style Style
     */
    public void setTypeface(int style){
        // 1 gives bold. Any other value, such as 2, gives light.
        if(style==1){
            super.setTypeface(FCFont.bold());
        }else{
            super.setTypeface(FCFont.light());
        }
    }

    /**
     Set border radius
     @param radius Border radius
     @return Instance of this object
     */
    public FCTextView radius(float radius,int strokeWidth,int strokeColor){
        GradientDrawable shape = new GradientDrawable();
        // Radius is cut to an int before dp conversion. Stroke width stays in px.
        shape.setCornerRadius(FCUtilities.dpToPx((int) radius));
        shape.setColor(backgroundColor);
        shape.setStroke(strokeWidth,strokeColor);
        setBackground(shape);
        return this;
    }

    /**
     * addSpace is in px and is added to each line. multSpace scales the font height, so line(1,
     * 1.3f) gives 1.3 times the height plus 1 px.
     */
    public FCTextView line(float addSpace, float multSpace){
        setLineSpacing(addSpace,multSpace);
        return this;
    }
}
