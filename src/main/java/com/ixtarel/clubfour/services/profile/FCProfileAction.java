/*
 * Sends the profile actions a user can take on another member (like, friend or unfriend, and a
 * canned flirt message) to the web service and reports the expected new state at once, without
 * waiting for the reply. Each request uses the member's user id from the FCUserProfile, and each
 * reply is only printed. The flirt action differs from the other two: it builds a single-choice
 * dropdown of four translated phrases, keeps it in a static field, and sends the chosen phrase as
 * a message when the dropdown fires its callback.
 */
package com.ixtarel.clubfour.services.profile;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.FCUserProfile;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCButtonValue;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FCProfileAction {

    /**
     * Set by each actionFlirt call; the selection callback reads the chosen value from this field
     * rather than from a local, so it always refers to the most recently built dropdown.
     */
    public static FCDropdownSingleCheck flirtDropdown;

    /**
     * Requests the opposite of the profile's current favorite state and returns that value
     * straight away; the profile object itself is not updated here, so callers must apply the
     * returned value.
     */
    public static boolean actionLike(FCUserProfile profile) {
        int receiver = profile.getUserid();
        boolean action = !profile.isFavorite();

        JsonObject data = new JsonObject();
        data.addProperty("receiver", receiver);
        data.addProperty("action", action);

        FCWebService.request("/send/favorite", data, true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject response, Exception error) {
                App.print("-> LIKE PROFILE");
                App.print(response);
            }
        });

        return action;
    }

    /**
     * A status of 1 posts to the remove endpoint and any other status posts a friend request;
     * "action" is true only for status 0. Return values: 0 gives 2, and any other status gives 0
     * (status 1 removes with action false and returns 0).
     */
    public static int actionFriend(FCUserProfile profile) {
        int receiver = profile.getUserid();
        int friendStatus = profile.getFriend();

        String url;
        if(friendStatus == 1) {
            url = "/remove/friend";
        } else {
            url = "/send/friendrequest";
        }

        JsonObject data = new JsonObject();
        data.addProperty("receiver", receiver);
        data.addProperty("action", friendStatus == 0);

        FCWebService.request(url, data, true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject response, Exception error) {
                App.print("-> FRIEND REQUEST");
                App.print(response);
            }
        });

        return friendStatus == 0 ? 2 : 0;
    }

    /**
     * The title is translated with the member's username substituted as the "username" field; the
     * caller receives the dropdown to show it, and nothing is sent until an entry is picked.
     */
    public static FCDropdownSingleCheck actionFlirt(int x, int y, final FCUserProfile profile, final FCCallbackListener<String> listener) {
        List<FCButtonValue> values = new ArrayList<>();
        values.add(new FCButtonValue(FCTranslate.t("translate_flirt_first")));
        values.add(new FCButtonValue(FCTranslate.t("translate_flirt_second")));
        values.add(new FCButtonValue(FCTranslate.t("translate_flirt_third")));
        values.add(new FCButtonValue(FCTranslate.t("translate_flirt_fourth")));

        Map<String, String> fields = new HashMap<>();
        fields.put("username", profile.getUsername());

        String title = FCTranslate.t("translate_flirt_title", fields);

        flirtDropdown = new FCDropdownSingleCheck(title, x, y, 150, values, new FCCallbackListener<String>() {
            @Override
            public void callback(String message) {
                // The callback's own argument is ignored; the text sent is the selected button's
                // value, the translated phrase itself.
                String text = flirtDropdown.getSelected().getValue();

                JsonObject data = new JsonObject();
                data.addProperty("profileid", profile.getUserid());
                data.addProperty("message", text);

                // The caller is told the text before the message request is even sent, so its UI
                // update does not depend on the server's answer.
                listener.callback(text);

                FCWebService.request("/messages/send", data, true, new FCWebCallbackListener() {
                    @Override
                    public void callback(JsonObject response, Exception error) {
                        App.print(response);
                    }
                });
            }
        });

        return flirtDropdown;
    }

}
