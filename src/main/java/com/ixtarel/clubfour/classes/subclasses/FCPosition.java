package com.ixtarel.clubfour.classes.subclasses;

import android.view.View;

/**
 * Position constants.
 */
public class FCPosition {
    /**
     * The align methods pass these to setTextAlignment, where they mean center, view start and
     * view end.
     */
    public static final int CENTER = View.TEXT_ALIGNMENT_CENTER;
    public static final int LEFT = View.TEXT_ALIGNMENT_VIEW_START;
    public static final int RIGHT = View.TEXT_ALIGNMENT_VIEW_END;
}
