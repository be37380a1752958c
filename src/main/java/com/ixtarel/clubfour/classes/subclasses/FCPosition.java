package com.ixtarel.clubfour.classes.subclasses;

/**
 * Position constants.
 */
public class FCPosition {
    /**
     * The align methods pass these to setTextAlignment, where 4, 5 and 6 mean center, view start
     * and view end.
     */
    public static final int CENTER = 0x00000004;
    public static final int LEFT = 0x00000005;
    public static final int RIGHT = 0x00000006;
}
