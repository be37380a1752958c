/*
 * Base for full-screen dropdown overlays: it tags itself "fc_dropdown", and subclasses show, hide
 * and clear the selection.
 */
package com.ixtarel.clubfour.classes.subclasses.dropdown;

import com.ixtarel.clubfour.classes.subclasses.view.FCView;

public abstract class FCDropdown extends FCView{
    public abstract void hide(boolean clearSelection);
    FCDropdown(){
        setTag("fc_dropdown");
    }
    public abstract void show();
    public abstract void resetSelection();
}
