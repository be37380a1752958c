/*
 * Shows one activity list of user profiles as a tab screen, picked by `type` from 1 to 5, and lays
 * them out as three square tiles per row. On each appearance getProfiles posts to "/activities",
 * rebuilds `profiles` from "infos" and keeps every id from "ids" as the source for `pagination`.
 * loadView then builds rows in a style set by type: plain tiles for 1 and 3, decline and accept
 * buttons for 5, and a remove button for 2 and 4. Every friend or favorite action posts to the
 * server and then calls getProfiles, which reloads the list from the first page. getMore requests
 * details for the next page of ids and appends them through fetchUsers, and the static
 * ActivityBadgeNew flags, shared with other code, decide whether later batches keep their "NEW"
 * label.
 */
package com.ixtarel.clubfour.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.FCPagination;
import com.ixtarel.clubfour.classes.FCUserProfile;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.providers.FCActivitiesProvider;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralActivityView extends FCTabView {

    /**
     * Set by the constructor to a value from 1 to 5. It picks the title, the "type" sent to the
     * server, the row layout, the badge flag and the counter to reset.
     */
    private int type = 1;
    /**
     * Page size. It is sent to the server as "pagination" and used by FCPagination to split the id
     * list into pages.
     */
    private int PAGINATION_MAX = 21;

    /**
     * Profiles shown in the table. Each getProfiles response clears the list, and fetchUsers
     * appends to it for the first batch and for every getMore batch.
     */
    private List<FCUserProfile> profiles = new ArrayList<>();
    /**
     * Every id from the last "ids" response. getMore removes ids once it has requested their
     * details, so the list only holds ids not yet fetched.
     */
    private List<String> userIds = new ArrayList<>();

    public GeneralActivityView(Context context, int width, int height, int type){
        // The parameter is used here because `this.type` is not assigned until after the super
        // call. A type above 5 makes getTitles().get throw, and type 0 maps to the empty key.
        super(context, width, height, FCTranslate.t(getTitles().get(type)));

        this.type = type;

        table.setPadding(FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10));

        addLoadMore();
    }

    /**
     * Index 0 holds an empty placeholder, so types 1 to 5 index their title keys directly. Each
     * call builds a new list.
     */
    public static List<String> getTitles(){
        List<String> titles = new ArrayList<>();
        titles.add("");
        titles.add("translate_activity_visits_title");
        titles.add("translate_activity_myfavorites_title");
        titles.add("translate_activity_ourfavorites_title");
        titles.add("translate_activity_myfriends_title");
        titles.add("translate_activity_friendsreq_title");

        return titles;
    }

    @Override
    protected void initView(){
        String sender = getSender();
        if(!sender.equals("")){
            setParent(sender);
        }
    }

    @Override
    protected void viewWillAppear(){
        super.viewWillAppear();
        setTopTitle(FCTranslate.t(getTitles().get(type)));
        // Each appearance fetches the first page again, so pages loaded earlier by getMore are
        // replaced.
        getProfiles();
    }

    @Override
    protected void loadView(){

        // The table is cleared first, so calling loadView again after a reload does not duplicate
        // rows.
        table.removeAllViews();

        if(profiles.size() > 0){

            // The reset calls run only when at least one profile came back. An empty list skips
            // them and only shows the empty message. A type outside 1 to 5 with profiles leaves
            // the table blank.
            if(type == 1){
                FCActivitiesProvider.resetVisits();
                addStandardView();
            }
            else if(type == 3){
                FCActivitiesProvider.resetFavorites();
                addStandardView();
            }
            else if(type == 5){
                FCActivitiesProvider.resetFriendReqs();
                addFriendReqView();
            }
            else if(type == 4){
                // Types 4 and 2 share this layout. The remove button inside it checks type to
                // decide which endpoint to call.
                addFriendsFavoritesView();
            }
            else if(type == 2){
                addFriendsFavoritesView();
            }
        }
        else{
            addEmptyMessage();
        }
    }

    private void addEmptyMessage(){
        String text = "translate_activity_empty";

        // Friends and favorites use their title keys as the empty text, while all other types fall
        // back to the generic empty key.
        if(type == 4){
            text = "translate_activity_myfriends_title";
        }
        else if(type == 2){
            text = "translate_activity_myfavorites_title";
        }

        table.addView(FCUtilities.getEmptyMessageView(width - 20, height, FCTranslate.t(text)));
    }

    private void getProfiles(){

        // Reset before the fresh first-page request so this load is not treated as a load-more.
        isLoadingMore = false;
        showLoading();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("pagination", PAGINATION_MAX);

        FCWebService.request("/activities", jsonObject, true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject response, Exception error) {

                App.print("---> ACTIVITIES");
                App.print(response);

                // Both lists are cleared in the callback even when the response is null or
                // "result" is false, so a failed request ends in the empty message.
                profiles.clear();
                userIds.clear();

                if(response != null && FCUtilities.getJsonBool(response, "result")){
                    if(response.get("infos") != null && response.get("infos").isJsonArray()){
                        JsonArray infos = response.get("infos").getAsJsonArray();
                        if(infos.size() > 0){
                            // "infos" carries details for the first page only. The full set of ids
                            // comes separately in "ids" and feeds pagination.
                            fetchUsers(infos);
                        }
                    }

                    if(response.get("ids") != null && response.get("ids").isJsonArray()){
                        JsonArray ids = response.get("ids").getAsJsonArray();

                        if(ids.size() > 0){
                            for(JsonElement object : ids){
                                String id = object.getAsString();
                                userIds.add(id);
                            }

                            // The paginator is built from all ids, including those of the first
                            // page shown here. It is only rebuilt when "ids" is non-empty.
                            pagination = new FCPagination(FCUtilities.listObject(userIds), PAGINATION_MAX);
                        }
                    }
                }

                // Runs after both lists are updated, and hideLoading follows in every path through
                // the callback.
                loadView();
                hideLoading();
            }
        });
    }

    private void fetchUsers(JsonArray infos){

        for(JsonElement object : infos){
            JsonObject info = object.getAsJsonObject();

            if(info != null){

                // The values are read through FCUtilities helpers, and the username is set on the
                // profile only when present and non-empty, so getUsername elsewhere is compared
                // against "".
                int userid = FCUtilities.getJsonInt(info, "userid");
                String photo = FCUtilities.getJsonString(info, "photo");
                boolean isOnline = FCUtilities.getJsonBool(info, "isOnline");
                boolean isNew = FCUtilities.getJsonBool(info, "isNew");
                boolean banned = FCUtilities.getJsonBool(info, "banned");

                // Once this list's badge has been marked, profiles are no longer flagged as new
                if(type == 1 && ActivityBadgeNew.visits){
                    isNew = false;
                }
                else if(type == 3 && ActivityBadgeNew.favorites){
                    isNew = false;
                }
                else if(type == 5 && ActivityBadgeNew.friendsreq){
                    isNew = false;
                }

                final FCUserProfile profile = new FCUserProfile(userid, photo, isOnline, isNew);
                profile.setBanned(banned);

                if(info.get("username") != null){
                    String username = FCUtilities.getJsonString(info, "username");
                    if(!username.equals("")){
                        profile.setUsername(username);
                    }
                }

                profiles.add(profile);
            }
        }

        // The flag is set after the loop, so the first batch for types 1, 3 and 5 keeps the
        // server's isNew. Any later batch, from getMore or a later reload, is cleared by the
        // checks above. For example, the first visits load shows NEW tiles, and the next one shows
        // none.
        if(type == 1){
            ActivityBadgeNew.visits = true;
        }
        else if(type == 3){
            ActivityBadgeNew.favorites = true;
        }
        else if(type == 5){
            ActivityBadgeNew.friendsreq = true;
        }
    }

    /**
     *
     * Default View
     */

    private FCView getDefaultView(final FCUserProfile profile, final int index){

        // Three tiles and two 10-unit gaps fill the width minus the table's 10 padding on each
        // side. With width 340, pSize is 100 and x is 0, 110 and 220, so the last tile ends at
        // 320.
        int pSize = (width - 40) / 3;
        // Height of the username band along the tile's bottom. It is 0 without a username, so the
        // online dot and banned badge sit lower.
        int pHeight = 30;

        if(profile.getUsername().equals("")){
            pHeight = 0;
        }

        int x = (pSize * index) + (index * 10);

        final FCView parent = new FCView().frame(x, 0, pSize, pSize);
        parent.setClickable(true);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Non-payers who tap a tile are sent to the pay page, not to the profile.
                if(FCPayer.isPayer()){
                    Map<String, Object> map = new HashMap<>();
                    map.put("userid", profile.getUserid());
                    parentView.setActivity("otherprofile", map);
                }
                else{
                    parentView.setActivity("paypage", new HashMap<String, Object>(), true);
                }
            }
        });

        final FCImageView imageView = new FCImageView().frame(0, 0, pSize, pSize);
        imageView.aspect(ImageView.ScaleType.CENTER_CROP);
        parent.addView(imageView);

        // run() is called directly, so the image load starts at once on the current thread.
        new Runnable() {
            @Override
            public void run() {
                // A target height of 0 with a fixed width lets Picasso keep the photo's aspect
                // ratio, and CENTER_CROP then fills the square.
                picasso.load(profile.getPhoto())
                        .placeholder(FCUtilities.placeholder(100))
                        .resize(FCUtilities.dpToPx(pSize), 0)
                        .into(imageView);
            }
        }.run();

        if(!profile.getUsername().equals("")){
            FCTextView textView = new FCTextView().frame(0, pSize - pHeight, pSize, pHeight);
            textView.text(profile.getUsername());
            textView.size(14);
            textView.align(View.TEXT_ALIGNMENT_CENTER);
            textView.textColor(Color.WHITE);
            textView.backgroundColor(FCColor.alphaBlack(110));
            textView.setPadding(FCUtilities.dpToPx(4), FCUtilities.dpToPx(3), FCUtilities.dpToPx(4), 0);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine();
            parent.addView(textView);
        }

        if(profile.isOnline()){
            // The 13-unit dot sits above the username band. With pSize 100 and pHeight 30 it lands
            // at x 80 and y 55.
            FCImageView online = new FCImageView().frame((pSize - 20), (pSize - 15 - pHeight), 13, 13);
            online.image(new FCIcon().icon(FontAwesome.Icon.faw_circle).color(FCColor.flatGreen));
            parent.addView(online);
        }

        if(profile.isNew()){
            FCTextView textView = new FCTextView().frame(6, 6, 40, 18);
            textView.text("NEW");
            textView.textColor(Color.WHITE);
            textView.size(10.5f);
            textView.backgroundColor(FCColor.flatRed);
            textView.align(View.TEXT_ALIGNMENT_CENTER);
            textView.gravity(Gravity.CENTER_VERTICAL);
            parent.addView(textView);
        }

        // Banned tiles get a badge and lose their click listener, so tapping them opens nothing.
        // Buttons that callers add to the tile still work.
        if(profile.isBanned()){
            int pad = 1;
            FCImageView banned = new FCImageView()
                                    .frame((pSize - 30), (pSize - 30), 24, 24)
                                    .image(new FCIcon().icon(FontAwesome.Icon.faw_ban).sizeDp(24).color(FCColor.flatRed));
            banned.backgroundColor(Color.WHITE);
            banned.radius(12);
            banned.setPadding(FCUtilities.dpToPx(pad), FCUtilities.dpToPx(pad), FCUtilities.dpToPx(pad), FCUtilities.dpToPx(pad));
            parent.addView(banned);
            // Runs after the listener set above, so it overrides it.
            parent.setClickable(false);
            parent.setOnClickListener(null);
        }

        return parent;
    }

    private void addStandardView(){
        // Steps three profiles at a time, and the checks below add the second and third tiles only
        // if they exist. Seven profiles give rows of 3, 3 and 1.
        for(int i = 0; i < profiles.size(); i += 3){
            TableRow.LayoutParams params = new TableRow.LayoutParams(FCUtilities.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT);
            FCView parent = new FCView();
            parent.setLayoutParams(params);
            // The bottom padding gives each row the same 10-unit gap as between tiles.
            parent.setPadding(0, 0, 0, FCUtilities.dpToPx(10));
            parent.addView(getDefaultView(profiles.get(i), 0));

            if(profiles.size() > (i + 1)){
                parent.addView(getDefaultView(profiles.get((i + 1)), 1));
            }

            if(profiles.size() > (i + 2)){
                parent.addView(getDefaultView(profiles.get((i + 2)), 2));
            }

            table.addView(parent);
        }
    }

    /**

     * Friend Request View
     * */

    private FCView getFriendReqProfileView(final FCUserProfile profile, final int index){

        // Starts from the default tile, which may already be unclickable if banned, and then adds
        // the two buttons below it.
        FCView parent = getDefaultView(profile, index);

        // The extra 28 holds the 25-unit buttons, placed 3 below the photo square.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FCUtilities.dpToPx(parent.width), FCUtilities.dpToPx(parent.height + 28));
        parent.setLayoutParams(params);

        // Splits the tile width into two buttons with a 5-unit gap. With width 100, w is 47 and
        // the confirm button starts at 52.
        int w = (parent.width - 5) / 2;

        FCIconButton cancel = new FCIconButton(Color.WHITE, FontAwesome.Icon.faw_times, 15, FCColor.flatRed).frame(0, (parent.height + 3), w, 25).radius(0, 1, FCColor.flatRed);
        cancel.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelFriendRequest(profile.getUserid());
            }
        });
        parent.addView(cancel);

        FCIconButton confirm = new FCIconButton(Color.WHITE, FontAwesome.Icon.faw_check, 15, FCColor.flatGreen).frame((w + 5), (parent.height + 3), w, 25).radius(0, 1, FCColor.flatGreen);
        confirm.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptFriendRequest(profile.getUserid());
            }
        });
        parent.addView(confirm);

        return parent;
    }

    private void addFriendReqView(){

        for(int i = 0; i < profiles.size(); i += 3){
            TableRow.LayoutParams params = new TableRow.LayoutParams(FCUtilities.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT);
            FCView parent = new FCView();
            parent.setLayoutParams(params);
            parent.setPadding(0, 0, 0, FCUtilities.dpToPx(10));
            parent.addView(getFriendReqProfileView(profiles.get(i), 0));

            if(profiles.size() > (i + 1)){
                parent.addView(getFriendReqProfileView(profiles.get((i + 1)), 1));
            }

            if(profiles.size() > (i + 2)){
                parent.addView(getFriendReqProfileView(profiles.get((i + 2)), 2));
            }


            table.addView(parent);
        }
    }

    private void cancelFriendRequest(int senderID){
        sendFriendPost(senderID, false);
    }

    private void acceptFriendRequest(int senderID){
        sendFriendPost(senderID, true);
    }

    /**
     * A true action accepts the request and false declines it. The callback reloads the whole list
     * whether or not the request succeeded.
     */
    private void sendFriendPost(int senderID, boolean action){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sender", senderID);
        jsonObject.addProperty("action", action);

        FCWebService.request("/send/requestedtome", jsonObject, true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject response, Exception error) {
                getProfiles();
            }
        });
    }

    /**
     *
     *
     * Friends / Favorites View
     *
     * */

    private FCView getFriendsFavoritesView(final FCUserProfile profile, final int index){

        FCView parent = getDefaultView(profile, index);

        // A 45-unit button in the tile's top-right corner, over the photo.
        FCIconButton remove = new FCIconButton(FCColor.alphaBlack(120), Ionicons.Icon.ion_ios_close_empty, 15, Color.WHITE).frame((parent.width - 45), 0, 45, 45);
        remove.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 is the favorites list and removes a favorite. Type 4, the only other type
                // using this view, removes a friend.
                if(type == 2){
                    removeFavorite(profile.getUserid());
                }
                else{
                    removeFriend(profile.getUserid());
                }

            }
        });
        parent.addView(remove);

        return parent;
    }

    private void addFriendsFavoritesView(){
        for(int i = 0; i < profiles.size(); i += 3){
            TableRow.LayoutParams params = new TableRow.LayoutParams(FCUtilities.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT);
            FCView parent = new FCView();
            parent.setLayoutParams(params);
            parent.setPadding(0, 0, 0, FCUtilities.dpToPx(10));
            parent.addView(getFriendsFavoritesView(profiles.get(i), 0));

            if(profiles.size() > (i + 1)){
                parent.addView(getFriendsFavoritesView(profiles.get((i + 1)), 1));
            }

            if(profiles.size() > (i + 2)){
                parent.addView(getFriendsFavoritesView(profiles.get((i + 2)), 2));
            }


            table.addView(parent);
        }
    }

    /**
     * Posts the profile id to "/remove/friend" and reloads the list from the first page in the
     * callback, whatever the response.
     */
    private void removeFriend(int profileid){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("profileid", profileid);

        FCWebService.request("/remove/friend", jsonObject, true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject response, Exception error) {
                getProfiles();
            }
        });
    }

    private void removeFavorite(int receiverid){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("receiver", receiverid);
        // A false action posts the favorite's removal, and the callback then reloads the list
        // whatever the response.
        jsonObject.addProperty("action", false);

        FCWebService.request("/send/favorite", jsonObject, true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject response, Exception error) {
                getProfiles();
            }
        });
    }

    /**
     * Get More profiles
     * */
    @Override
    protected void getMore(){
        super.getMore();

        // Takes the next page of ids from the paginator built in getProfiles.
        List<String> more = FCUtilities.listString(pagination.next());

        // Load-more is turned off once the paginator returns an empty page.
        enableLoadingMore = more.size() > 0;

        if(more.size() > 0){

            addLoadingMore();

            for(int i = 0; i < more.size(); i += 1){
                // Drops the requested ids so `userIds` keeps only ids not yet asked for.
                userIds.remove(more.get(i));
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", type);
            // Only this page's ids are sent, and the reply's "infos" is appended to `profiles`
            // without clearing what is already there.
            jsonObject.add("ids", FCUtilities.listToJsonArray(more));

            FCWebService.request("/activities/infos", jsonObject, true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject response, Exception error) {

                    if(response != null && FCUtilities.getJsonBool(response, "result")){
                        if(response.get("infos") != null && response.get("infos").isJsonArray()){
                            JsonArray infos = response.get("infos").getAsJsonArray();
                            if(infos.size() > 0){
                                fetchUsers(infos);
                            }
                        }
                    }

                    // Called after any response, success or failure, to end the load-more state.
                    stopGetMore();
                }
            });
        }
    }
}
