/*
 * Icon drawables that need no context argument, using the app-wide context instead.
 */
package com.ixtarel.clubfour.classes.subclasses;

import com.mikepenz.iconics.IconicsDrawable;
import com.ixtarel.clubfour.App;

/**
 * Custom Icon.
 */
public class FCIcon extends IconicsDrawable {

    public FCIcon(){
        // Callers chain icon, color and size onto this, as FCIconButton does.
        super(App.context());
    }
}
