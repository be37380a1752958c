/*
 * Tracks which conversations have unread messages as a username list plus a counter shown on the
 * messages badge. Pushed messages raise the counter and refresh the badge, while addMessage only
 * records the name. removeMessage and resetMessages lower the count and refresh the badge. The
 * remaining static fields carry conversation and deletion state between screens.
 */
package com.ixtarel.clubfour.services.providers;

import com.ixtarel.clubfour.services.socket.FCEvent;

import java.util.ArrayList;
import java.util.List;

public class FCMessagesProvider {

    public static int messagesNum = 0;
    public static List<String> messages = new ArrayList<>();

    /**
     * Only this path raises messagesNum; the badge refresh follows both the count and the list
     * update.
     */
    public static void addPushMessage(String username) {
        messagesNum++;
        addMessage(username);

        FCEvent.refreshMessageBadge();
    }

    public static void addMessage(String username) {
        messages.add(username);
    }

    /**
     * List.remove(Object) drops only the first matching name, and the counter falls by one with
     * it; an absent name changes nothing and fires no refresh.
     */
    public static void removeMessage(String username) {
        if(messages.contains(username)) {
            messages.remove(username);
            messagesNum--;

            FCEvent.refreshMessageBadge();
        }
    }

    public static void resetMessages() {
        messagesNum = 0;
        messages.clear();

        FCEvent.refreshMessageBadge();
    }

    public static String currentConversation = "";
    public static boolean loadNewMessages = false;

    public static boolean MESSAGE_DELETED = false;
    public static int MESSAGE_DELETED_USERID = 0;

}
