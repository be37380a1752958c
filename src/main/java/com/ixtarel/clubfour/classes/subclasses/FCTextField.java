package com.ixtarel.clubfour.classes.subclasses;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCFont;
import com.ixtarel.clubfour.utilities.FCUtilities;

/**
 * Custom FCTextField based on MaterialEditText.
 * MaterialEditText offers a floaring hint label.
 */
public class FCTextField extends MaterialEditText {

    /**
     Create new TextField
     @param context Context of app
     @param placeholder Placeholder
     */
    public FCTextField(Context context,String placeholder){
        // The placeholder is used both as hint and as floating label text. All colors default to
        // white, with red for errors.
        super(context);
        this.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        setHint(placeholder);
        this.setHintTextColor(Color.WHITE);
        this.setFloatingLabelText(placeholder);
        this.setFloatingLabelTextColor(Color.WHITE);
        this.setFloatingLabelTextSize(30);
        this.setBaseColor(Color.WHITE);
        this.setPrimaryColor(Color.WHITE);
        this.setErrorColor(Color.RED);
        this.setTextColor(Color.WHITE);
        this.setTextSize(17);
        this.setTypeface(FCFont.light());
        this.setTextIsSelectable(true);
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        // The field is focusable but not focused at creation, so it does not grab focus when
        // added.
        this.clearFocus();
        this.setMinLines(1);
        this.setMaxLines(1);
        this.setLines(1);
        // The line settings pin the field to one line. setSingleLine also stops Enter from
        // inserting a newline.
        this.setSingleLine();
        // The keyboard shows Next and moves focus on to the next field.
        this.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    /**
     Create textfield
     @param placeholder Placeholder
     */
    public FCTextField(String placeholder){
        this(App.context(),placeholder);
    }

    /**
     Disable floating label.
     @return Instance of this object
     */
    public FCTextField fixed(){
        this.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        return this;
    }

    /**
     Set dark font color
     @return Instance of this object
     */
    public FCTextField dark(){
        setHintTextColor(Color.BLACK);
        this.setFloatingLabelTextColor(Color.BLACK);
        this.setBaseColor(Color.BLACK);
        this.setPrimaryColor(Color.BLACK);
        this.setTextColor(Color.BLACK);
        return this;
    }

    /**
     Set error font color
     */
    public void error(){
        // Returns nothing, so it cannot be chained. The red stays until dark or other colors are
        // set again.
        setHintTextColor(FCColor.flatRed);
        this.setFloatingLabelTextColor(FCColor.flatRed);
        this.setBaseColor(FCColor.flatRed);
        this.setPrimaryColor(FCColor.flatRed);
        this.setTextColor(FCColor.flatRed);
    }

    /**
     Turn textfield into password field
     @return Instance of this object
     */
    public FCTextField password(){
        // A password input type switches the font to monospace, so size and typeface are applied
        // again after it.
        setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.setTextSize(17);
        this.setTypeface(FCFont.light());
        // Hands MaterialEditText a length range of 6 to 12 characters.
        setMinCharacters(6);
        setMaxCharacters(12);
        return this;
    }

    /**
     Turn textfield into email field
     @return Instance of this object
     */
    public FCTextField email(){
        // Font settings are repeated after setInputType, as in password.
        setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        this.setTextSize(17);
        this.setTypeface(FCFont.light());
        return this;
    }

    /**
     Set frame with origin and size
     @param x Horizontal position of origin in dp.
     @param y Vertical position of origin in dp.
     @param width Frame width in dp.
     @param height Frame height in dp.
     @return Instance of this object
     */
    public FCTextField frame(int x, int y, int width, int height) {
        // Width, height, x and y are all converted from dp to px.
        setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(width), FCUtilities.dpToPx(height)));
        setX(FCUtilities.dpToPx(x));
        setY(FCUtilities.dpToPx(y));
        return this;
    }

    /**
     Return text of textfield.
     @return Textfield text.
     */
    public String text(){
        return getText().toString();
    }

    /**
     Set text for textfield
     @param text New text
     */
    public void text(String text){
        setText(text);
    }

    /**
     Set font size
     @param size Font size
     @return Instance of this object
     */
    public FCTextField size(float size){
        setTextSize(size);
        return this;
    }
}
