/*
 * Holds the app's palette as packed ARGB ints, parsed once from hex strings when the class loads,
 * plus helpers that make black or white at a chosen opacity. The fields are public, static and not
 * final, so an assignment anywhere changes the color for every later reader.
 */
package com.ixtarel.clubfour.utilities;

import android.graphics.Color;

public class FCColor {

    // Flat UI Colors
    public static int flatBlack = Color.parseColor("#2D2D38");            // 45 45 56
    public static int flatBlackDark = Color.parseColor("#282830");        // 40 40 48
    public static int flatGray = Color.parseColor("#bdc3c7");             // 189 195 199
    public static int flatGrayLight = Color.parseColor("#E6E6E6");        // 230 230 230
    public static int flatGrayDark = Color.parseColor("#7f8c8d");         // 127 140 141
    public static int flatWhite = Color.parseColor("#EFEFEF");            // 239 239 239
    public static int flatWhiteDark = Color.parseColor("#EDEDED");        // 237 237 237
    public static int flatYellow = Color.parseColor("#f1c40f");           // 241 196 15
    public static int flatYellowDark = Color.parseColor("#f39c12");       // 243 156 18
    public static int flatRed = Color.parseColor("#e74c3c");              // 231 76 60
    public static int flatRedDark = Color.parseColor("#c0392b");          // 192 57 43
    public static int flatBlue = Color.parseColor("#4183D7");             // 65 131 215
    public static int flatBlueDark = Color.parseColor("#446CB3");         // 68 108 179
    public static int flatGreen = Color.parseColor("#00B16A");            // 0 177 106
    public static int flatGreenDark = Color.parseColor("#1E824C");        // 30 130 76

    /**
     * Black (RGB 0,0,0) with the given alpha, which Color.argb expects in 0..255: alphaBlack(0) is
     * fully transparent, alphaBlack(255) solid and alphaBlack(128) about half.
     */
    public static int alphaBlack(int alpha) {
        return Color.argb(alpha, 0, 0, 0);
    }

    /**
     * Same as alphaBlack but with RGB 255,255,255, e.g. alphaWhite(51) gives white at about 20%
     * opacity, since 51/255 is 0.2.
     */
    public static int alphaWhite(int alpha) {
        return Color.argb(alpha, 255, 255, 255);
    }

}
