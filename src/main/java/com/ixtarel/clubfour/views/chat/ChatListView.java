/*
 * Shows the user's conversations as a table with one row per chat partner: photo, name, relative
 * send time, a two-line preview and an unread badge. getMessages fetches the first chats from
 * /messages along with a list of chat ids; those ids feed an FCPagination, and getMore requests
 * later pages from /messages/infos and appends them through fetchMessages. loadView rebuilds the
 * whole table from the chats list, so reloads and deletions call it after changing chats. Static
 * flags in FCMessagesProvider, checked in viewWillAppear, and socket events in onMessageEvent
 * decide when to reload, drop a chat or show the new-messages banner. What a user may open or
 * delete depends on FCPayer.isPayer().
 */
package com.ixtarel.clubfour.views.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.FCChat;
import com.ixtarel.clubfour.classes.FCPagination;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.providers.FCMessagesProvider;
import com.ixtarel.clubfour.services.socket.MessageEvent;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCAlert;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatListView extends FCTabView {

    /**
     * Page size: sent as the pagination parameter of /messages and used as the slice size of each
     * FCPagination built here.
     */
    private int PAGINATION_MAX = 10;
    private List<FCChat> chats = new ArrayList<>();
    /**
     * Ids of chats still to be fetched: filled from the ids array of /messages, and getMore
     * removes each page's ids as it requests them.
     */
    private List<String> chatIds = new ArrayList<>();
    private final Drawable placeholder = FCUtilities.placeholder(80);
    /**
     * New-messages banner; it is created in loadView only when chats is non-empty.
     */
    private FCView newMessagesView;
    /**
     * Wanted banner state, kept apart from the view so loadView can reapply it after rebuilding
     * the table; getMessages resets it to false.
     */
    private boolean showNewMessagesView = false;
    /**
     * Count of /messages callbacks since the last success; a success sets it back to 0, and its
     * value decides whether getMessages retries.
     */
    private int loadResultsError = 0;

    private boolean isLoading = false;

    public ChatListView(Context context,
                        int width,
                        int height) {
        super(context, width, height, FCTranslate.t("translate_messages_title"), true, true);
        addLoadMore();
    }

    @Override
    protected void initView() {
        getMessages();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getMessages();
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_messages_title"));
        parentView.hideTopRightCustomView();
        // Clearing the flag after starting the request makes one raised flag cause only one
        // reload.
        if (FCMessagesProvider.loadNewMessages) {
            getMessages();
            FCMessagesProvider.loadNewMessages = false;
        }

        // A pending deletion reported through FCMessagesProvider is applied here: the flag is
        // cleared first, the chat is dropped only when the stored user id is positive, and the
        // feed is shown in either case.
        if (FCMessagesProvider.MESSAGE_DELETED) {
            FCMessagesProvider.MESSAGE_DELETED = false;
            if (FCMessagesProvider.MESSAGE_DELETED_USERID > 0) {
                deleteChatByUserId(FCMessagesProvider.MESSAGE_DELETED_USERID);
                FCMessagesProvider.MESSAGE_DELETED_USERID = 0;
            }
            showFeed(FCTranslate.t("translate_feed_message_deleted"));
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // Reacts only while the message view is current. With no chats it reloads at once;
        // otherwise it only reveals the banner and keeps the current list until the user taps it.
        if (event.type.equals("messages:list") && parentView.actualViewName.equals("message")) {
            if (chats.size() == 0) getMessages();
            else showNewMessagesView(true);
        }
    }

    /**
     * Hiding sets the height to 0 as well as making the banner invisible, so it takes no space in
     * the table; showing gives it a 70 dp row.
     */
    private void showNewMessagesView(boolean show) {
        showNewMessagesView = show;
        if (show) {
            newMessagesView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(70)));
            newMessagesView.setVisibility(View.VISIBLE);
        } else {
            newMessagesView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(0)));
            newMessagesView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Load chat list view
     */
    @Override
    protected void loadView() {
        // The table is rebuilt from scratch each time, so rows mirror the current chats list and
        // row tags restart at ROW0.
        table.removeAllViews();
        if (chats.size() > 0) {

            // The banner is the first row of the table; it starts at height 0 and gets its real
            // size from showNewMessagesView just below.
            newMessagesView = new FCView()
                    .frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 0);
            newMessagesView.backgroundColor(FCColor.flatGrayLight);
            newMessagesView.setClickable(true);
            newMessagesView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the banner reloads the list, and since getMessages resets
                            // the banner flag, the redrawn table has the banner hidden.
                            getMessages();
                        }
                    }
            );
            FCButton newMessagesButton = new FCButton()
                    .frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .text(FCTranslate.t("translate_messages_newmex"))
                    .align(View.TEXT_ALIGNMENT_CENTER)
                    .bold();
            newMessagesButton.size(17f);
            newMessagesButton.textColor(FCColor.flatRed);
            newMessagesView.addView(newMessagesButton);
            newMessagesView.setVisibility(View.INVISIBLE);
            table.addView(newMessagesView);
            showNewMessagesView(showNewMessagesView);
            for (int i = 0; i < chats.size(); i++) {

                final FCChat chat = chats.get(i);
                final TableRow row = new TableRow(context);
                row.setClickable(true);
                row.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Payers open the conversation, with the chat passed under the key
                                // chat; everyone else goes to the pay page with empty parameters.
                                if (FCPayer.isPayer()) {
                                    HashMap<String, Object> hash = new HashMap<String, Object>();
                                    hash.put("chat", chat);
                                    parentView.setActivity("chatdetail", hash, true);
                                } else {
                                    HashMap<String, Object> hash = new HashMap<String, Object>();
                                    parentView.setActivity("paypage", hash, true);
                                }
                            }
                        }
                );
                row.setId(View.generateViewId());
                row.setTag("ROW" + i);
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT);
                row.setMinimumHeight(FCUtilities.dpToPx(100));
                row.setBackgroundColor(Color.WHITE);
                row.setLayoutParams(rowParams);
                // Long-press delete is wired only for payers; other users' rows get no long-click
                // handler.
                if (FCPayer.isPayer()) {
                    row.setLongClickable(true);
                    row.setOnLongClickListener(
                            new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    deleteChat(chat.getUserid());
                                    return true;
                                }
                            }
                    );
                }

                final FCView rowView = new FCView();
                rowView.setTag("ROWVIEW" + i);
                rowView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

                final FCImageView photoView = new FCImageView().frame(10, 10, 80, 80);
                photoView.aspect(ImageView.ScaleType.CENTER_CROP);
                photoView.setId(View.generateViewId());
                rowView.addView(photoView);

                final FCView contentView = new FCView().frame(100, 10, width - 10 - 100, 80).backgroundColor(Color.WHITE);
                rowView.addView(contentView);

                FCTextView usernameText = new FCTextView().frame(0, 0, width - 10 - 100, 25)
                        .text(chat.getUsername())
                        .textColor(FCColor.flatRed)
                        .size(16f)
                        .bold();
                contentView.addView(usernameText);

                // Coordinates are inside contentView, which starts at x 100 and is width - 110 wide. With
                // width 360, the date label spans 200–240. When a badge is present, the badge
                // takes 230–250 and the date moves to 180–220.
                int dateX = width - 10 - 100 - 50;
                // A chat counts as unread when its user id, as a string, is in
                // FCMessagesProvider.messages; for non-payers every received chat gets the badge.
                // The badge text is always 1, not a count.
                if (FCMessagesProvider.messages.contains("" + chat.getUserid()) || (!FCPayer.isPayer() && !chat.isSent())) {
                    dateX = width - 10 - 100 - 70;
                    FCView badgeView = new FCView().frame(width - 10 - 20 - 100, 0, 20, 20)
                            .backgroundColor(FCColor.flatRed)
                            .radius(15);
                    FCTextView badgeText = new FCTextView().frame(0, 0, 20, 20).text("1").size(12f).textColor(Color.WHITE).align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL);
                    badgeView.addView(badgeText);
                    contentView.addView(badgeView);
                }

                FCTextView dateText = new FCTextView().frame(dateX, 0, 40, 20).text(chat.getDateSentStr()).size(12f).textColor(FCColor.flatGray).align(View.TEXT_ALIGNMENT_VIEW_END).gravity(Gravity.CENTER_VERTICAL);
                contentView.addView(dateText);

                // Decodes the stored HTML entities, as the conversation view does.
                String message = Html.fromHtml(chat.getMessage()).toString();

                // Starts at x 40 to clear the 35-wide direction arrow added below, and is capped
                // at two lines in a 50-high box.
                FCTextView messageText = new FCTextView().frame(40, 30, width - 10 - 40 - 100, 50).text(message).textColor(Color.BLACK).size(15f).gravity(Gravity.CENTER_VERTICAL);

                messageText.setMaxLines(2);
                contentView.addView(messageText);

                // The arrow points right for chats whose last message the user sent and left for
                // received ones.
                Ionicons.Icon icon = Ionicons.Icon.ion_arrow_left_c;
                if (chat.isSent()) icon = Ionicons.Icon.ion_arrow_right_c;

                IconicsDrawable iconDrawable = new FCIcon().icon(icon).color(FCColor.flatRed).sizeDp(25);
                FCImageView imgView = new FCImageView().frame(0, 35, 35, 40)
                        .image(iconDrawable)
                        .aspect(ImageView.ScaleType.CENTER_INSIDE);

                contentView.addView(imgView);


                // The Runnable is run at once on the current thread, so this is an inline call.
                // Picasso first tries only its cache; if that fails, the same image is requested
                // again with the network allowed, with the same placeholder and size.
                new Runnable() {
                    @Override
                    public void run() {
                        picasso.load(chat.getPhoto())
                                .placeholder(placeholder)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .resize(FCUtilities.dpToPx(80), FCUtilities.dpToPx(80))
                                .into(photoView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        picasso.load(chat.getPhoto())
                                                .placeholder(placeholder)
                                                .resize(FCUtilities.dpToPx(80), FCUtilities.dpToPx(80))
                                                .into(photoView);
                                    }
                                });
                    }
                }.run();

                // The separator sits at y 0, so it draws a line along the top of each row, inset
                // by 10 on both sides.
                FCView separator = new FCView().frame(10, 0, width - 20, 1).backgroundColor(FCColor.flatGray);
                rowView.addView(separator);
                row.addView(rowView);
                table.addView(row);
            }
        } else {
            // An empty list shows only the empty-state message and no banner.
            addEmptyMessage();
        }
        hideSoftKeyboard();
    }

    /**
     * Show confirm delete
     *
     * @param userid
     */
    private void deleteChat(final int userid) {
        // Nothing is sent unless the user confirms; cancelling leaves the list as it is.
        FCAlert.showConfirmAlert(context, FCTranslate.t("translate_delete_message_title"), "", new FCCallbackListener<Boolean>() {
            @Override
            public void callback(Boolean result) {
                if (result) {
                    JsonObject params = new JsonObject();
                    params.addProperty("userToDelete", userid);
                    FCWebService.request("/message/delete", params, true, new FCWebCallbackListener() {
                        @Override
                        public void callback(JsonObject data, Exception error) {
                            // The chat leaves the list only once the server has deleted it.
                            if (data == null || !FCUtilities.getJsonBool(data, "result")) return;
                            deleteChatByUserId(userid);
                            showFeed(FCTranslate.t("translate_feed_message_deleted"));
                        }
                    });
                }
            }
        });
    }

    private void addEmptyMessage() {
        table.addView(FCUtilities.getEmptyMessageView(width, height, FCTranslate.t("translate_messages_empty")));
    }

    /**
     * Pick up messages and reloads chat list view
     */
    private void getMessages() {
        // Clears the inherited load-more flag even when the request below is skipped because
        // isLoading is true.
        isLoadingMore = false;
        if (!isLoading) {
            swipeRefreshLayout.setRefreshing(false);
            showLoading();
            showNewMessagesView = false;
            JsonObject params = new JsonObject();
            params.addProperty("pagination", PAGINATION_MAX);
            // The reply carries chat details in infos and chat ids in ids; the ids become the
            // source for getMore.
            FCWebService.request("/messages", params, true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject data, Exception error) {
                    App.print("----> MESSAGES");
                    App.print(data);
                    isLoading = false;
                    // Incremented before the outcome is known; the success branch sets it back to
                    // 0, so it stays raised only after a failure.
                    loadResultsError++;
                    // The old list, ids and pagination are dropped on every reply, so a failed
                    // reply leaves an empty list and an empty pagination, not the previous chats.
                    chats.clear();
                    chatIds.clear();
                    pagination = new FCPagination(new ArrayList<Object>(), PAGINATION_MAX);
                    if (data != null && FCUtilities.getJsonBool(data, "result")) {
                        loadResultsError = 0;
                        chats = new ArrayList<>();
                        if (data.get("infos") != null && data.get("infos").isJsonArray()) {
                            JsonArray infos = data.get("infos").getAsJsonArray();
                            if (infos.size() > 0) {
                                fetchMessages(infos);
                            }
                        }
                        if (data.get("ids") != null && data.get("ids").isJsonArray()) {
                            JsonArray ids = data.get("ids").getAsJsonArray();
                            if (ids.size() > 0) {
                                for (JsonElement userid : ids) {
                                    chatIds.add(userid.getAsString());
                                }
                                pagination = new FCPagination(FCUtilities.listObject(chatIds), PAGINATION_MAX);
                            }
                        }
                    }
                    // Retry up to three times after a failed request
                    if (loadResultsError > 0 && loadResultsError <= 3) {
                        // Trace: the first failure makes the counter 1 and retries, and the fourth
                        // failure in a row makes it 4 and stops, so a request gets at most three
                        // retries. While the counter stays above 3, later failures do not retry
                        // until a success resets it.
                        getMessages();
                    }
                    // Runs even when a retry has just started, so the empty list is drawn while
                    // the retry is pending.
                    hideLoading();
                    loadView();
                }
            });
        }
    }

    /**
     * Delete chat by id from list
     *
     * @param userId
     */
    private void deleteChatByUserId(int userId) {
        // Only the first chat with this user id is removed. The break also keeps the loop from
        // running on over indices shifted by the removal. The id is also removed from the unread
        // set in FCMessagesProvider, and if nothing matches, the table is not redrawn.
        for (int i = 0; i < chats.size(); i++) {
            if (chats.get(i).getUserid() == userId) {
                FCMessagesProvider.removeMessage("" + userId);
                chats.remove(i);
                loadView();
                break;
            }
        }
    }

    /**
     * Format chat objects
     *
     * @param infos
     */
    private void fetchMessages(JsonArray infos) {
        // Each call handles one page. The page is reversed before being appended, so within a page
        // the order is the reverse of the server's, while pages stay in the order they were
        // loaded.
        List<FCChat> pageChats = new ArrayList<>();
        for (JsonElement element : infos) {
            // Gson's getAsJsonObject throws when an element is not a JSON object, so such an entry
            // stops the parsing of this page.
            JsonObject object = element.getAsJsonObject();
            if (object != null) {
                int userid = FCUtilities.getJsonInt(object, "userid");
                String username = FCUtilities.getJsonString(object, "username");
                String photo = FCUtilities.getJsonString(object, "photo");
                String message = FCUtilities.getJsonString(object, "message");
                int age = FCUtilities.getJsonInt(object, "age");
                int sex = FCUtilities.getJsonInt(object, "sex");
                boolean isSent = FCUtilities.getJsonBool(object, "isSent");
                String dateSent = FCUtilities.getJsonString(object, "dateSent");
                String dateRead = FCUtilities.getJsonString(object, "dateRead");
                String tRemain = FCUtilities.getJsonString(object, "tRemain");
                String dateSentStr = "";
                // An empty dateSent leaves the label empty instead of going through getDateStr.
                if (!dateSent.isEmpty()) {
                    dateSentStr = getDateStr(dateSent);
                }
                // Non-payers never see the text of received messages: a translated notice replaces
                // it before the chat is stored, so the FCChat holds the notice, not the message.
                if (!FCPayer.isPayer() && !isSent) {// non-payer
                    message = FCTranslate.t("translate_messages_textnopay");
                }
                pageChats.add(new FCChat(userid, username, photo, message, age, sex, isSent,
                        dateSent, dateRead, tRemain, dateSentStr));
            }
        }
        Collections.reverse(pageChats);
        chats.addAll(pageChats);
    }

    /**
     * Returns the age of a yyyy-MM-dd HH:mm:ss timestamp, parsed in the device's default time
     * zone, as the largest whole unit that is not zero.
     */
    private String getDateStr(String date) {
        Calendar sentCalendar;
        Calendar nowCalendar;
        long sentMillis = 0, nowMillis = 0,
                diff = 0,
                diffSeconds = 0, diffMinutes = 0, diffHours = 0, diffDays = 0, diffYears = 0;
        sentCalendar = Calendar.getInstance();
        nowCalendar = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If parsing fails, sentCalendar keeps the current time, so the difference is 0 and the label
        // reads "0s".
        try {
            Date d = df.parse(date);
            sentCalendar.setTime(d);
        } catch (ParseException ignored) {
        }
        sentMillis = sentCalendar.getTimeInMillis();
        nowMillis = nowCalendar.getTimeInMillis();
        diff = nowMillis - sentMillis;
        diffSeconds = diff / 1000;
        diffMinutes = diff / (60 * 1000);
        diffHours = diff / (60 * 60 * 1000);
        diffDays = diff / (24 * 60 * 60 * 1000);
        // Years are whole blocks of 365 days, so leap days are not counted.
        diffYears = diffDays / 365;
        String label = "";
        // Example: a message sent 90 minutes ago gives diffHours 1 and diffDays 0, so the label is
        // 1h. One sent 400 days ago gives diffYears 1, so 1y, and one sent 45 seconds ago gives
        // 45s.
        if (diffYears == 0) {
            if (diffDays == 0) {
                if (diffHours == 0) {
                    if (diffMinutes == 0) {
                        label = (diffSeconds) + "s";
                    } else {
                        label = diffMinutes + "m";
                    }
                } else {
                    label = diffHours + "h";
                }
            } else {
                label = diffDays + "d";
            }
        } else {
            label = diffYears + "y";
        }
        return label;
    }

    /**
     * LoadMore message
     */
    @Override
    protected void getMore() {
        // Before the first /messages reply there is no pagination, and nothing happens.
        if (pagination != null) {
            List<String> pageIds = FCUtilities.listString(pagination.next());
            // An empty slice turns load-more off and sends no request.
            enableLoadingMore = pageIds.size() > 0;
            if (pageIds.size() > 0) {
                addLoadingMore();
                for (int i = 0; i < pageIds.size(); i++) {
                    // Ids leave chatIds as soon as they are requested, whatever the reply turns
                    // out to be.
                    chatIds.remove(pageIds.get(i));
                }
                JsonObject params = new JsonObject();
                params.add("ids", FCUtilities.listToJsonArray(pageIds));
                FCWebService.request("/messages/infos", params, true, new FCWebCallbackListener() {
                    @Override
                    public void callback(JsonObject data, Exception error) {
                        // On success the page is appended through fetchMessages; stopGetMore runs
                        // whether or not the page arrived.
                        if (data != null && FCUtilities.getJsonBool(data, "result")) {
                            if (data.get("infos") != null && data.get("infos").isJsonArray()) {
                                JsonArray infos = data.get("infos").getAsJsonArray();
                                fetchMessages(infos);
                            }
                        }
                        stopGetMore();
                    }
                });
            }
        }
    }
}
