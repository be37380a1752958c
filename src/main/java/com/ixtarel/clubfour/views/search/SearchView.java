/*
 * Shows search results as a scrolling table of profile rows, each with a photo and a bar of
 * message, flirt, favorite and friend buttons. getProfiles posts the current search parameters to
 * the search route, rebuilds the table from the profiles in the response and builds an
 * FCPagination over the user ids it returns. getMore then requests later batches of those ids from
 * the profiles route and appends them through fetchUsers. The profiles list shares its indexes
 * with the row and button tags, and the action handlers use those indexes to find both the profile
 * and the button to redraw. Each time the view appears, a payer check and the advanced search
 * settings decide whether the VIP header is removed and whether a new search is run.
 */
package com.ixtarel.clubfour.views.search;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.squareup.picasso.Callback;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.FCPagination;
import com.ixtarel.clubfour.classes.FCUserProfile;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearchService;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.profile.FCProfileAction;
import com.ixtarel.clubfour.services.profile.FCProfileService;
import com.ixtarel.clubfour.services.socket.MessageEvent;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchView extends FCTabView {

    /**
     * Page size used both as the "pagination" search parameter and for every FCPagination built
     * here, so each batch holds at most 10 ids.
     */
    private int PAGINATION_MAX = 10;

    /**
     * Body of the search request; initSearch replaces it and compares old and new by content to
     * decide whether to search again.
     */
    private JsonObject searchParams = new JsonObject();

    /**
     * A profile's position in this list is the index carried by its row, LIKE_ICON and FRIEND_ICON
     * tags, so the list is cleared and refilled together with the table.
     */
    private List<FCUserProfile> profiles = new ArrayList<>();
    /**
     * Ids still waiting to be fetched: filled from the search response and reduced as getMore
     * sends each batch.
     */
    private List<String> userIds = new ArrayList<>();
    /**
     * One placeholder drawable is shared by every row while its photo loads.
     */
    Drawable placeholder = FCUtilities.placeholder(200);

    /**
     * Last known payer status; viewWillAppear only acts when a fresh check returns a different
     * value.
     */
    private boolean isPayer = false;

    // load state
    private int loadResultsError = 0;
    /**
     * Blocks a second search while one is pending; loadResultsError above counts consecutive
     * failed searches and drops back to zero on a successful one.
     */
    private boolean isSearching = false;

    private FCView vipHeader;

    /**
     * searchParams is always a new empty object here, so the pagination size is always added
     * before the first search.
     */
    public SearchView(Context context, int width, int height) {
        super(context, width, height, FCTranslate.t("translate_search_title"), false, true);

        if(searchParams.get("pagination") == null) {
            searchParams.addProperty("pagination", PAGINATION_MAX);
        }

        addLoadMore();
    }

    /**
     * A background refresh event reruns the search with the current parameters.
     */
    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);

        if(event.type.equals("background:refreshSearch")) {
            getProfiles();
        }
    }

    @Override
    protected void initView() {
        // get and show profiles
        getProfiles();
    }

    /**
     * The payer check answers asynchronously, so initSearch runs only once that answer reaches the
     * UI thread. Becoming a payer removes the VIP header at once; losing payer status adds nothing
     * here, and the header comes back on the next table rebuild in getProfiles.
     */
    @Override
    protected void viewWillAppear() {
        // set title of the view
        setTopTitle(FCTranslate.t("translate_search_title"));
        parentView.hideVipButton();

        loading.setMessage(FCTranslate.t("translate_paypage_crd_loading_2"));

        // check if user is payer
        FCPayer.check(isPayer -> runOnUiThread(() -> {
            if(isPayer != this.isPayer) {
                this.isPayer = isPayer;

                if(this.isPayer) {
                    if (vipHeader != null) {
                        table.removeView(vipHeader);
                    }
                }
            }

            initSearch();
        }));
    }

    /**
     * Pull-to-refresh reruns the same search; getProfiles also stops the refresh spinner.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();

        getProfiles();
    }

    /**
     * With advanced search active, its JSON becomes the parameters; otherwise only the pagination
     * size is sent. A search runs only when the content changed or the profile-edited flag is set,
     * and the flag is cleared so it triggers once. Returning to the tab with unchanged filters
     * keeps the rows already shown.
     */
    private void initSearch() {
        // init search view
        JsonObject previousSearch = searchParams;

        if(FCAdvancedSearchService.get().getSearch()) {
            searchParams = FCAdvancedSearchService.get().toJSON();
        } else {
            searchParams = new JsonObject();
            searchParams.addProperty("pagination", PAGINATION_MAX);
        }

        if(!previousSearch.equals(searchParams) || FCProfileService.profileEditedSearch) {
            FCProfileService.profileEditedSearch = false;

            // get and show profiles
            getProfiles();
        }
    }

    /**
     * Resets every container that can hold an offset (this view, the scroll view, the table and
     * the refresh layout), so the list starts at the top whichever of them was scrolled.
     */
    private void scrollToTop() {
        scrollTo(0,0);
        scrollView.scrollTo(0, 0);
        scrollView.fullScroll(View.FOCUS_UP);

        table.scrollTo(0,0);

        swipeRefreshLayout.scrollTo(0,0);
    }

    /*
        ADD PROFILE VIEW IN THE MAIN VIEW
     */
    private void addProfileView(int index) {
        // Builds the row for profiles.get(index) and appends it to the end of the table, so rows
        // appear in list order.
        FCUserProfile profile = profiles.get(index);

        TableRow tableRow = new TableRow(context);
        // if user is payer and click, go to other profile, otherwise go to payer
        tableRow.setClickable(true);
        // Payer status is read at tap time, not when the row is built, so a later purchase takes
        // effect on rows already shown.
        tableRow.setOnClickListener(view -> {
            if(FCPayer.isPayer()) {
                Map<String, Object> data = new HashMap<>();

                data.put("userid", profile.getUserid());

                parentView.setActivity("otherprofile", data);
            } else {
                parentView.setActivity("paypage", new HashMap<>(), true);
            }
        } );

        tableRow.setId(View.generateViewId());
        tableRow.setTag("ROW" + index);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        // add mainview to an horizontal row of the main table
        FCView mainView = new FCView();
        mainView.setTag("ROWVIEW" + index);
        mainView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        FCImageView image = new FCImageView();
        image.aspect(ImageView.ScaleType.CENTER_CROP);
        image.setId(View.generateViewId());
        // Until the photo arrives the image is a square as tall as the view is wide, which
        // reserves room for the placeholder.
        image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(width)));
        mainView.addView(image);

        mainView.addView(getBottomView(profile, index));

        tableRow.addView(mainView);

        table.addView(tableRow);

        // Picasso resizes to the view width with height 0, which keeps the photo's aspect ratio;
        // on success the image switches to wrap content so the row takes the photo's real height.
        // A failed load is retried once with the same request, and a second failure is only
        // logged, leaving the placeholder in place.
        Runnable runnable = () -> {
            picasso.load(profile.getPhoto()).placeholder(placeholder).resize(FCUtilities.dpToPx(width), 0).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }

                @Override
                public void onError() {
                    picasso.load(profile.getPhoto()).placeholder(placeholder).resize(FCUtilities.dpToPx(width), 0).into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        }

                        @Override
                        public void onError() {
                            App.print("--> IMAGE ERROR");
                        }
                    });
                }
            });
        };

        runnable.run();
    }

    /**
     * Fills the area below a 110 unit band with one centered refresh button; for width 360 and
     * height 640 the area is 530 high and the 50 unit button sits at left 155, top 240.
     */
    private void addResultsError() {
        int viewHeight = height - 110;
        FCView mainView = new FCView();
        mainView.frame(0,0,width,viewHeight);

        // add a centered refresh button
        int hBtn = 50;
        int top = (viewHeight - hBtn) / 2;
        int left = (width - hBtn) / 2;

        FCIconButton button = new FCIconButton(Color.TRANSPARENT, Ionicons.Icon.ion_android_refresh, hBtn, FCColor.flatRed).frame(left, top, hBtn, hBtn);
        // A tap reruns getProfiles; if that search fails again the counter is still above three,
        // so this button is shown once more.
        button.click(v -> getProfiles());
        mainView.addView(button);

        table.addView(mainView);
    }

    /**
     * Builds a 70 dp bar pinned to the bottom of the row, drawn over the photo.
     */
    private FCView getBottomView(FCUserProfile profile, int index) {

        // bottom info bar
        FCView bottomBar = new FCView().backgroundColor(FCColor.alphaBlack(100));
        // Setting even a null listener marks the bar clickable, so taps on the bar are consumed
        // there and do not reach the row's listener.
        bottomBar.setOnClickListener(null);

        // white bottom strip
        bottomBar.addView(new FCView().frame(0, 60, width, 10).backgroundColor(Color.WHITE));

        // align the bar to the bottom of the row
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FCUtilities.dpToPx(width), FCUtilities.dpToPx(70));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(params);

        // calculate buttons width
        int bW = (width < 400) ? 45 : 50;
        int marginLateral = 5;
        int btnLeft = width - ((bW + marginLateral) * 4);

        // add label username
        FCTextView userName = new FCTextView();
        bottomBar.addView(userName.frame(25, 9, btnLeft - marginLateral * 6, 26).text(profile.getUsername()).textColor(Color.WHITE).size(16).bold());

        // add label other info
        String otherInfo = profile.getAge() + " " + profile.getCityName();
        bottomBar.addView(new FCTextView().frame(25, 33, btnLeft - marginLateral * 6, 22).text(otherInfo).textColor(Color.WHITE).size(15));

        // go online icon
        int color = FCColor.flatYellow;
        int top = 16;
        int size = 11;
        // Green dot for online users, yellow for everyone else.
        if(profile.isOnline()) {
            color = FCColor.flatGreen;
        }

        IconicsDrawable iconOnline = new FCIcon().icon(FontAwesome.Icon.faw_circle).color(color).sizeDp(12);
        bottomBar.addView(new FCImageView().frame(7, top, size, size).image(iconOnline));

        // add buttons
        // message button
        FCIconButton message = new FCIconButton(Color.WHITE, Ionicons.Icon.ion_ios_chatbubble_outline, 24, FCColor.flatRed).frame(btnLeft, 5, bW, 50);
        message.click(view -> actionMsg(index));
        bottomBar.addView(message);

        FCIconButton flirts = new FCIconButton(Color.WHITE, Ionicons.Icon.ion_android_bar, 22, FCColor.flatRed).frame(btnLeft + (bW + marginLateral), 5, bW, 50);
        flirts.click( view -> actionFlirt(index) );
        bottomBar.addView(flirts);

        Ionicons.Icon heartIcon = (profile.isFavorite()) ? Ionicons.Icon.ion_ios_heart : Ionicons.Icon.ion_ios_heart_outline;
        FCIconButton like = new FCIconButton(Color.WHITE, heartIcon, 24, FCColor.flatRed).frame(btnLeft + (bW + marginLateral) * 2, 5, bW, 50);
        // The tag lets actionLike find this button again from the index alone.
        like.setTag("LIKE_ICON" + index);
        like.click(v -> actionLike(index));
        bottomBar.addView(like);

        // Friend state 0 shows the add-person icon, 1 the person icon, and any other value the
        // clock icon; actionFriend redraws with the same mapping.
        int friend = profile.getFriend();
        Ionicons.Icon iconFriend = (friend == 0) ?
                Ionicons.Icon.ion_ios_personadd_outline : (friend == 1) ?
                Ionicons.Icon.ion_ios_person : Ionicons.Icon.ion_ios_time_outline;

        FCIconButton personBtn = new FCIconButton(Color.WHITE, iconFriend, 22, FCColor.flatRed).frame(btnLeft + (bW + marginLateral) * 3, 5, bW, 50);
        personBtn.setTag("FRIEND_ICON" + index);
        personBtn.click(v -> actionFriend(index));
        bottomBar.addView(personBtn);

        return bottomBar;
    }

    /**
     * Runs only for non-payers, right after getProfiles clears the table, so the header is the
     * table's first child; the field is kept so viewWillAppear can remove it later.
     */
    private void addVipHeader() {
        if(!isPayer) {
            vipHeader = new FCView().frame(0, 0, width, 80).backgroundColor(Color.WHITE);

            FCButton button = new FCButton().frame(10, 10, width - 20, 60).text(FCTranslate.t("translate_pay_btn_01").toUpperCase()).textColor(Color.WHITE).backgroundColor(FCColor.flatYellow).size(20).bold();
            button.click(click -> parentView.setActivity("paypage"));
            vipHeader.addView(button);

            table.addView(vipHeader);
        }
    }

    /**
     * Calls made while a search is pending return without sending anything. The request uses
     * searchParams as they are at send time, and the response replaces everything in the table.
     */
    private void getProfiles() {
        // Results are about to be replaced, so any pending load-more state is dropped.
        isLoadingMore = false;

        if(isSearching) {
            return;
        }

        isSearching = true;
        // stop refresh
        swipeRefreshLayout.setRefreshing(false);
        // scroll to top
        scrollToTop();
        // show loading
        if(!FCTabBarManager.IS_SHOWING_NOTIFICATION_POPUP) {
            runOnUiThread(() -> showLoading());
        }

        // call the search route
        FCWebService.request("/search", searchParams, true, (response, error) -> {

            // The callback rebuilds from scratch: table cleared, VIP header re-added, lists
            // emptied and pagination reset over no ids. A failed search therefore leaves an empty
            // list.
            table.removeAllViews();

            addVipHeader();

            isSearching = false;
            // The counter is raised first and reset only when the result flag is true, so a null
            // or false response counts as a failure.
            loadResultsError++;

            profiles.clear();
            userIds.clear();
            pagination = new FCPagination(FCUtilities.listObject(userIds), PAGINATION_MAX);

            if(response != null && FCUtilities.getJsonBool(response, "result")) {
                loadResultsError = 0;

                this.profiles = new ArrayList<>();

                // Profiles sent inline with the search response are shown right away.
                if(response.get("profiles") != null && response.get("profiles").isJsonArray()) {
                    JsonArray profilesArray = response.get("profiles").getAsJsonArray();
                    if(profilesArray.size() > 0) {
                        // by default fetch first part of profiles in pagination
                        fetchUsers(profilesArray);
                    }
                }

                // Every returned id goes into a new pagination for getMore. Replacing the object
                // is also what lets getMore discard batches that belong to an older search.
                if (response.get("users") != null && response.get("users").isJsonArray()) {
                    JsonArray usersArray = response.get("users").getAsJsonArray();
                    if(usersArray.size() > 0) {
                        // store all profiles ids
                        for (JsonElement user : usersArray) {
                            userIds.add(user.getAsString());
                        }

                        // init pagination
                        pagination = new FCPagination(FCUtilities.listObject(userIds), PAGINATION_MAX);
                    }
                }
            }

            // Failures 1 to 3 in a row retry at once, so a search is sent at most four times in a
            // row. The fourth straight failure shows the reload button instead.
            if(loadResultsError > 0 && loadResultsError <= 3) {
                getProfiles();
            } else if(loadResultsError > 3) {
                // add button to reload
                addResultsError();
            }

            // hide loading
            hideLoading();
            // scroll to top
            scrollToTop();

        });
    }

    /**
     * Removes the load-more indicator, then turns each JSON profile into an FCUserProfile and
     * appends its row. "favorite" arrives as an int: 1 means true and any other value false.
     */
    private void fetchUsers(JsonArray array) {
        // add profiles in the view
        if (table.findViewWithTag("LOADING_MORE") != null) {
            table.removeView(table.findViewWithTag("LOADING_MORE"));
        }

        for (JsonElement otherUser : array) {
            JsonObject userJSON = otherUser.getAsJsonObject();

            if(userJSON != null) {

                int userId = FCUtilities.getJsonInt(userJSON, "userid");
                String username = FCUtilities.getJsonString(userJSON, "username");
                int age = FCUtilities.getJsonInt(userJSON, "age");
                String cityName = FCUtilities.getJsonString(userJSON, "cityName");
                String cityId = FCUtilities.getJsonString(userJSON, "cityId");
                String photo = FCUtilities.getJsonString(userJSON, "photo");
                boolean isOnline = FCUtilities.getJsonBool(userJSON, "isOnline");
                boolean favorite = (FCUtilities.getJsonInt(userJSON, "favorite") == 1) ? true : false;
                int friend = FCUtilities.getJsonInt(userJSON, "friend");
                boolean banned = FCUtilities.getJsonBool(userJSON, "banned");

                FCUserProfile profile = new FCUserProfile(userId, username, age, cityName, cityId, photo, true, isOnline, favorite, friend, banned, 0);
                profiles.add(profile);

                // The new row's index is the profile's position in the list, which keeps tags
                // aligned with the list across later batches.
                addProfileView(profiles.size() - 1);
            }
        }
    }
    /**
     * The target id is taken before the dialog opens. Text is trimmed, and blank text sends
     * nothing; the dialog still closes, since a positive button dismisses an AlertDialog by
     * default.
     */
    private void actionMsg(int index) {
        FCUserProfile profile = profiles.get(index);

        int userId = profile.getUserid();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(FCTranslate.t("translate_messages_newmex"));
        final EditText input = new EditText(context);
        input.setHint(FCTranslate.t("translate_messages_writemex"));

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton(FCTranslate.t("translate_send"), (dialog, which) -> {
            String message = input.getText().toString().trim();
            if (!message.equals("")) {
                JsonObject params = new JsonObject();
                params.addProperty("profileid", userId);
                params.addProperty("message", message);

                // send message to webservice
                FCWebService.request("/messages/send", params, true, (response1, error1) -> {
                    dialog.cancel();
                    showFeed(FCTranslate.t("translate_message_sent"));
                });
            }
        });

        builder.setNegativeButton(FCTranslate.t("translate_cancel"), (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * The dropdown is sized to the width and height minus 100 and added on top of this view.
     * FCProfileAction sends the flirt, and the callback only shows a notice. The first option is
     * preselected when one exists, so a value is set before the dropdown is shown.
     */
    private void actionFlirt(int index) {
        FCUserProfile profile = profiles.get(index);

        FCDropdownSingleCheck flirtDropdown = FCProfileAction.actionFlirt(width, height - 100, profile, response -> {
            showFeed(FCTranslate.t("translate_feed_flirt_sent"));
        });

        addView(flirtDropdown);

        if(flirtDropdown.getButtons().size() > 0) {
            flirtDropdown.setSelectedValue(flirtDropdown.getButtons().get(0).getButtonValue().getValue());
        }

        flirtDropdown.show();

        // Hides any keyboard still open, for example one left by the message dialog.
        hideSoftKeyboard();
    }
    /**
     * FCProfileAction.actionLike returns the new favorite state. It is stored on the profile
     * first, and both the notice and the icon are chosen from it.
     */
    private void actionLike(int index) {
        // update index
        profiles.get(index).setFavorite(FCProfileAction.actionLike(profiles.get(index)));

        // added to favorite
        if(profiles.get(index).isFavorite()) {
            showFeed(FCTranslate.t("translate_feed_favorite_added"));
        } else {
            showFeed(FCTranslate.t("translate_feed_favorite_deleted"));
        }

        // update icon
        FCIconButton button = table.findViewWithTag("LIKE_ICON" + index);
        button.setIcon((profiles.get(index).isFavorite()) ? Ionicons.Icon.ion_ios_heart : Ionicons.Icon.ion_ios_heart_outline);
    }
    /**
     * The notice is chosen from the status before the action: 0 gives the request-sent notice, 1
     * and 2 their own notices, and other values none. The status returned by FCProfileAction then
     * replaces it, and the icon is redrawn from the new value.
     */
    private void actionFriend(int index) {
        // check response code on add friend
        int friendStatus = profiles.get(index).getFriend();
        if(friendStatus == 0) {
            showFeed(FCTranslate.t("translate_feed_friend_request_sent"));
        } else if(friendStatus == 1) {
            showFeed(FCTranslate.t("translate_feed_favorite_deleted"));
        } else if(friendStatus == 2) {
            showFeed(FCTranslate.t("translate_feed_friend_request_deleted"));
        }

        profiles.get(index).setFriend(FCProfileAction.actionFriend(profiles.get(index)));

        // update icon
        FCIconButton friendBtn = table.findViewWithTag("FRIEND_ICON" + index);
        int friend = profiles.get(index).getFriend();
        friendBtn.setIcon( (friend == 0) ?
                Ionicons.Icon.ion_ios_personadd_outline : (friend == 1) ?
                Ionicons.Icon.ion_ios_person : Ionicons.Icon.ion_ios_time_outline);
    }

    /**
     * Takes the next batch of ids from pagination; an empty batch turns enableLoadingMore off and
     * sends no request. A batch's ids are removed from userIds before the request, and the
     * returned profiles are appended below the existing rows.
     */
    @Override
    protected void getMore() {
        super.getMore();

        // get the next batch of user ids
        List<String> usersBatch = FCUtilities.listString(pagination.next());
        enableLoadingMore = usersBatch.size() > 0;

        if(usersBatch.size() > 0) {

            addLoadingMore();

            for(int i = 0; i < usersBatch.size(); i++) {
                userIds.remove(usersBatch.get(i));
            }

            JsonObject params = new JsonObject();
            params.add("users", FCUtilities.listToJsonArray(usersBatch));

            // A search answered since has its own paging, and this batch belongs to the old one.
            final FCPagination batchPagination = pagination;
            FCWebService.request("/profiles", params, true, (response, error) -> {
                if(batchPagination == pagination && response != null && FCUtilities.getJsonBool(response, "result")) {
                    if(response.get("profiles") != null && response.get("profiles").isJsonArray()) {
                        JsonArray profilesArray = response.get("profiles").getAsJsonArray();
                        fetchUsers(profilesArray);
                    }
                }

                // The indicator is hidden and stopGetMore called whatever the outcome, so a failed
                // or discarded batch does not leave loading stuck.
                hideLoadingMore();
                stopGetMore();
            });
        }
    }
}
