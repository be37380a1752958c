/*
 * Posts a MessageEvent that has a type but no JSON on the default EventBus. The two helpers post
 * the fixed badge-refresh types.
 */
package com.ixtarel.clubfour.services.socket;

import org.greenrobot.eventbus.EventBus;

public class FCEvent {
    public static void post(String type) {
        EventBus.getDefault().post(new MessageEvent(type));
    }

    public static void refreshActivityBadge() {
        post("activity:refreshBadge");
    }

    public static void refreshMessageBadge() {
        post("messages:refreshBadge");
    }
}
