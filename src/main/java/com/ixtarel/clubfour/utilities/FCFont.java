/*
 * Loads the two Gotham Rounded typefaces from the app assets once, when the class loads, and hands
 * out the shared instances; App.context() must be ready before first use.
 */
package com.ixtarel.clubfour.utilities;

import android.graphics.Typeface;

import com.ixtarel.clubfour.App;

public class FCFont {

    private static Typeface typeFaceLight = Typeface.createFromAsset(App.context().getAssets(), "fonts/GothamRoundedLight.ttf");
    private static Typeface typeFaceBold = Typeface.createFromAsset(App.context().getAssets(), "fonts/GothamRoundedBold.ttf");

    public static Typeface light() {
        return typeFaceLight;
    }

    public static Typeface bold() {
        return typeFaceBold;
    }

}
