/*
 * Holds an icon and a view name together, which are read back through getIcon and getViewName.
 */
package com.ixtarel.clubfour.views.tabbar;

import com.mikepenz.iconics.typeface.IIcon;

class TopBarButtonAction {
    private IIcon icon;
    private String viewName;

     TopBarButtonAction(IIcon icon, String viewName) {
        this.icon = icon;
        this.viewName = viewName;
    }

    public IIcon getIcon() {
        return this.icon;
    }

    String getViewName() {
        return this.viewName;
    }
}
