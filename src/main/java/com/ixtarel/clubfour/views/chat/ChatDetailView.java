/*
 * Shows one conversation as a scrolling list of message bubbles with a fixed input bar at the
 * bottom, and keeps that list in step with the server and with socket events. initView takes the
 * chat from the view parameters, then getMessages fetches the conversation and, once per initView,
 * the profile infos that supply the bubble photos; loadView rebuilds every row from the shared
 * messages list whenever that list changes. Sending adds a bubble at once and takes it back if the
 * request fails, while onMessageEvent appends incoming messages of the open chat. viewWillAppear
 * refreshes the list, records the conversation as current in FCMessagesProvider and shows a delete
 * button that finishView hides again.
 */
package com.ixtarel.clubfour.views.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.classes.FCChat;
import com.ixtarel.clubfour.classes.FCChatDetail;
import com.ixtarel.clubfour.classes.FCMessage;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailView extends FCTabView {

    /**
     * The conversation shown, taken from the "chat" parameter in initView; its user id keys every
     * request and the socket match, and its summary fields are updated after sends and incoming
     * messages.
     */
    private FCChat chat;

    /**
     * Profile infos from the first successful conversation response after initView; loadView reads
     * both photo URLs from it and uses none while it is null.
     */
    private FCChatDetail chatDetail;
    /**
     * Sent as the "pagination" value of each conversation request.
     */
    private int PAGINATION_MAX = 10;
    /**
     * Rows in display order, top to bottom; loadView draws exactly this list, getMessages replaces
     * it, and sends and socket events append to it.
     */
    private List<FCMessage> messages = new ArrayList<FCMessage>();
    private List<String> userIds = new ArrayList<String>();
    private EditText messageField;
    /**
     * Reset by initView so the next response builds chatDetail again; set once infos have been
     * read.
     */
    private boolean infosLoaded = false;

    public ChatDetailView(Context context, int w, int h)
    {
        super(context, w, h, FCTranslate.t("translate_messages_title"));

        setParent("message");

        initViewOnShow();

        // Keeps 70dp below the last row, more than the 60dp send bar laid over the bottom edge, so
        // the newest bubble can scroll clear of it.
        table.setPadding(0, 0, 0, FCUtilities.dpToPx(70));

        // sendButton
        RelativeLayout sendButtonView = new RelativeLayout(this.context);
        sendButtonView.setBackgroundColor(FCColor.flatGrayLight);
        int sendButtonHeight = FCUtilities.dpToPx(60);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sendButtonHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sendButtonView.setLayoutParams(layoutParams);
        FCView top = new FCView().frame(0, 0, w, 1).backgroundColor(FCColor.flatGray);
        sendButtonView.addView(top);

        messageField = new EditText(this.context);
        // With w = 360 the field runs from 10 to 250, leaving the space from w - 110 onward for
        // the send button placed at w - 100.
        messageField.setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(w - 120), FCUtilities.dpToPx(40)));
        messageField.setX(FCUtilities.dpToPx(10));
        messageField.setY(FCUtilities.dpToPx(10));
        messageField.setHint(FCTranslate.t("translate_messages_writemex"));
        messageField.setTextSize(15);
        messageField.setMinLines(1);
        messageField.setMaxLines(1);
        messageField.setLines(1);
        messageField.setClickable(true);
        // Scrolls to the newest bubble half a second after the field gains focus.
        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // A Handler built with no looper uses the looper of the creating thread, here
                    // the UI thread running the listener.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollBottom();
                        }
                    }, 500);
                }
            }
        });

        // A tap on a field that already has focus raises no focus change, so clicks schedule the
        // same delayed scroll.
        messageField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollBottom();
                    }
                }, 500);
            }
        });
        sendButtonView.addView(messageField);

        FCButton sendButton = new FCButton().frame(w - 100, 10, 90, 40).text(FCTranslate.t("translate_send")).textColor(FCColor.flatBlue).bold().size(16);
        sendButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        sendButtonView.addView(sendButton);

        addView(sendButtonView);

        // imposto l'animazione per chiudere la tastiera quando faccio lo scroll
        setKeyboardHideOn(scrollView);
        setKeyboardHideOn(table);
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // An incoming socket message of this conversation is appended as not sent. The chat summary is reset to an
        // unread incoming state, with empty dates and sent false. This is the same state
        // viewWillAppear checks before calling removeMessage.
        if (event.type.equals("messages:conversation") && chat != null && event.json.optJSONObject("data").optInt("userFrom") == chat.getUserid()) {
            try {
                JSONObject data = event.json.getJSONObject("data");
                String message = data.getString("message");
                // false marks a received message, so loadView draws it on the left with the other
                // user's photo.
                FCMessage fcMessage = new FCMessage(false, message);
                this.messages.add(fcMessage);
                if (this.chat != null ) {
                    this.chat.setDateSent("");
                    this.chat.setDateRead("");
                    this.chat.setSent(false);
                    this.chat.setMessage(message);
                }
                // Rebuilds and scrolls so the new bubble is visible, then raises the provider's
                // loadNewMessages flag, as sendMessage does after a successful send.
                loadView();
                scrollBottom();
                FCMessagesProvider.loadNewMessages = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //region SETUP VIEW

    @Override
    protected void initView() {
        super.initView();
        infosLoaded = false;
        // Without a "chat" parameter the previous chat, title and field state are kept.
        if (getParameters() != null && getParameters().get("chat") != null) {
            chat = (FCChat)getParameters().get("chat");
            // With age 25 the title is the username, ", " and the translated age text built from
            // {age: "25"}; an age of 0 or below gives the username alone.
            Map ageArgs = new HashMap(); ageArgs.put("age", "" + chat.getAge());
            String topTitle = chat.getUsername();
            if (chat.getAge() > 0) topTitle += ", " + FCTranslate.t("translate_profile_age", ageArgs);
            setTopTitle(topTitle);

            // A user id of 0 disables the input field.
            if (chat.getUserid() == 0) {
                messageField.setEnabled(false);
            } else {
                messageField.setEnabled(true);
            }
        }

        // loadView draws whatever messages holds until the getMessages callback replaces it and
        // hides the loading indicator.
        showLoading();
        loadView();
        getMessages();
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        // Fetched again on each appearance, so a reopened conversation shows messages added
        // meanwhile.
        getMessages();
        if (chat != null) {
            String userid = "" + chat.getUserid();
            // Records the open conversation's user id, as a string, in the provider.
            FCMessagesProvider.currentConversation = userid;
            // An empty read date with sent false is the unread incoming state, which makes the
            // provider drop its entry for this user.
            if (chat.getDateRead().equals("") && !chat.isSent()) {
                FCMessagesProvider.removeMessage(userid);
            }
        }
        addTopRightDeleteButton();
    }

    /**
     * Builds a new 40 by 40 container on each call, holding a white trash icon that opens
     * deleteChat; nothing is added while there is no chat.
     */
    private void addTopRightDeleteButton() {
        if (chat != null) {
            FCView trash = new FCView().frame(0, 0, 40, 40);
            FCIconButton trashButton = new FCIconButton(Color.TRANSPARENT, Ionicons.Icon.ion_trash_b, 20, Color.WHITE).frame(0, 0, 40, 40);
            trashButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteChat();
                }
            });

            trash.addView(trashButton);
            parentView.setTopRightCustomView(trash);
        }
    }

    private void deleteChat() {
        // Nothing is requested unless the confirm callback returns true.
        FCAlert.showConfirmAlert(context, FCTranslate.t("translate_delete_message_title"), "", new FCCallbackListener<Boolean>() {
            @Override
            public void callback(Boolean result) {
                if (result == true) {
                    JsonObject params = new JsonObject();
                    // Identifies the conversation to delete by the other user's id.
                    params.addProperty("userToDelete", chat.getUserid());
                    FCWebService.request("/message/delete", params, true, new FCWebCallbackListener() {
                        @Override
                        public void callback(JsonObject jsonResponse, Exception e) {
                            // The deletion flags are set only once the server has deleted the
                            // chat, and the view then returns to its parent activity.
                            if (jsonResponse == null || !FCUtilities.getJsonBool(jsonResponse, "result")) return;
                            FCMessagesProvider.MESSAGE_DELETED = true;
                            FCMessagesProvider.MESSAGE_DELETED_USERID = chat.getUserid();
                            parentView.setActivity(getParentName());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void finishView() {
        super.finishView();
        // Hides the keyboard and the trash button that viewWillAppear placed, so neither outlives
        // this view.
        hideSoftKeyboard();
        parentView.hideTopRightCustomView();
    }

    @Override
    protected void loadView() {
        // Every call rebuilds all rows from messages, so row tags follow list positions: ROW0 and
        // ROWVIEW0 belong to the first message.
        table.removeAllViews();
        for(int i = 0; i<messages.size(); i++) {
            FCMessage m = messages.get(i);
            TableRow row = new TableRow(context); // create a new TableRow
            row.setId(View.generateViewId());
            row.setTag("ROW" + i);
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            row.setBackgroundColor(Color.WHITE);
            row.setLayoutParams(params);


            final TableRow.LayoutParams fullParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            FCView rowView = new FCView();
            rowView.setTag("ROWVIEW" + i);
            rowView.setLayoutParams(fullParams);

            int bubleX = 10;
            // With width = 360 bubbles are 280 wide. A sent row puts the bubble at 10 (to 290),
            // its arrow at 275 and the photo at 315; a received row puts the photo at 10, the
            // arrow at 55 and the bubble at 70 (to 350).
            int bubleWidth = width - 35 - 45;
            int arrowX = 55;
            int profileImageX = 10;

            Boolean sent = m.isSent();
            if (sent) {
                profileImageX = width - 35 - 10;
                bubleX = 10;
                arrowX = width - 35 - 50;
            } else {
                bubleX = 70;
                arrowX = 55;
            }

            FCView buble = new FCView();
            // Each bubble sits 10 below its row top, with the photo at the bubble's own top.
            buble.setY(FCUtilities.dpToPx(10));
            buble.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            final FCImageView photo = new FCImageView().frame(profileImageX, 0, 35, 35);
            photo.aspect(ImageView.ScaleType.CENTER_CROP);
            buble.addView(photo);
            final String finalPhoto;
            String imageUrl = null;
            // Until the conversation infos arrive, chatDetail is null and the image URL stays
            // null (Picasso rejects an empty one, so an empty photo is passed as null too). Sent rows use the own photo and received rows the other user's photo.
            if (chatDetail != null) {
                imageUrl = chatDetail.getPhoto();
                if (sent) {
                    imageUrl = chatDetail.getMyphoto();
                }
            }
            finalPhoto = "".equals(imageUrl) ? null : imageUrl;

            // run() executes the load inline; Picasso fetches in the background and sets the image
            // into photo later.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    picasso.load(finalPhoto).resize(FCUtilities.dpToPx(35), FCUtilities.dpToPx(35)).centerCrop().into(photo);
                }
            };
            runnable.run();

            // A play icon rotated 90 degrees and raised by 4 sits between the photo and the
            // bubble.
            FCImageView arrow = new FCImageView().frame(arrowX, -4, 30, 30);
            arrow.image(new FCIcon().icon(Ionicons.Icon.ion_ios_play).color(FCColor.flatGrayLight));
            arrow.setRotation(90);
            buble.addView(arrow);

            FCView bubleView = new FCView().backgroundColor(FCColor.flatGrayLight);
            bubleView.setX(FCUtilities.dpToPx(bubleX));
            // Only the width is fixed; the height wraps the text.
            bubleView.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(bubleWidth), TableRow.LayoutParams.WRAP_CONTENT));
            bubleView.setPadding(FCUtilities.dpToPx(10), FCUtilities.dpToPx(5), FCUtilities.dpToPx(10), FCUtilities.dpToPx(15));
            // The text is shown as the FCMessage holds it: decoded for server messages, as typed
            // or received for local and socket ones.
            final FCTextView messageText = new FCTextView().text(m.getMessage());
            messageText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            messageText.setPadding(FCUtilities.dpToPx(10), FCUtilities.dpToPx(5), FCUtilities.dpToPx(10), FCUtilities.dpToPx(15));
            messageText.setLineSpacing(1, 1.3f);
            bubleView.addView(messageText);
            buble.addView(bubleView);

            rowView.addView(buble);
            row.addView(rowView);
            table.addView(row); // add the row to the TableLayout

        }
    }
    //endregion

    //region PRIVATE FUNCTIONS

    private void getMessages() {
        try {
            JsonObject data = new JsonObject();
            // Needs chat; if chat is null this call throws and the catch below drops it, so no
            // request is sent.
            data.addProperty("profileid", chat.getUserid());
            data.addProperty("pagination", PAGINATION_MAX);

            FCWebService.request("/messages/conversation", data, true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject jsonResponse, Exception e) {
                    // Set only when the fetched list differs, the sole case that rebuilds and
                    // scrolls.
                    Boolean modifications = false;

                    if (jsonResponse != null && FCUtilities.getJsonBool(jsonResponse, "result")) {
                        List<FCMessage> newMessages = new ArrayList<FCMessage>();
                        JsonElement messagesJson = jsonResponse.get("messages");

                        // A missing, non-array or empty "messages" leaves newMessages empty, which
                        // then clears a non-empty list.
                        if (messagesJson != null && messagesJson.isJsonArray()) {
                            JsonArray messagesArray = messagesJson.getAsJsonArray();
                            if (messagesArray.size() > 0) {
                                newMessages.addAll(fetchMessages(messagesArray));
                            }
                        }

                        // List.equals compares sizes and then each pair with FCMessage.equals, so
                        // an unchanged conversation keeps the drawn rows and scroll position,
                        // while a changed one replaces every entry, including local bubbles.
                        if (newMessages.equals(messages) == false) {
                            messages.clear();
                            messages.addAll(newMessages);

                            modifications = true;
                        }

                        // Read once per initView; later refreshes skip "infos", and the photos
                        // first appear when a rebuild follows.
                        if (!infosLoaded) {
                            JsonElement infos = jsonResponse.get("infos");
                            if (infos != null) {
                                JsonObject infosJson = infos.getAsJsonObject();
                                int userid = FCUtilities.getJsonInt(infosJson, "userid");
                                String username = FCUtilities.getJsonString(infosJson, "username");
                                int age = FCUtilities.getJsonInt(infosJson, "age");
                                int sex = FCUtilities.getJsonInt(infosJson, "sex");
                                String myphoto = FCUtilities.getJsonString(infosJson, "myphoto");
                                String photo = FCUtilities.getJsonString(infosJson, "photo");
                                chatDetail = new FCChatDetail(userid, username, age, sex, myphoto, photo);
                                infosLoaded = true;
                            }
                        }
                    }
                    // Runs whether or not the request succeeded.
                    hideLoading();
                    if (modifications) {
                        loadView();
                        scrollBottom();
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    private void scrollBottom() {
        // Posted to run after work already queued on the scroll view's thread, such as laying out
        // rows just added, so fullScroll reaches the new bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private List<FCMessage> fetchMessages(JsonArray messagesArray) {
        List<FCMessage> lista = new ArrayList<FCMessage>();

        for(JsonElement el : messagesArray) {
            JsonObject m = el.getAsJsonObject();
            if (m != null) {

                FCMessage message = null;
                int id = FCUtilities.getJsonInt(m, "id");
                int userFrom = FCUtilities.getJsonInt(m, "userFrom");
                int userTo = FCUtilities.getJsonInt(m, "userTo");
                String textMessage = FCUtilities.getJsonString(m, "message");
                // Decodes HTML entities in the stored text, so a message saved as "a&#60;b" is
                // shown as "a<b".
                textMessage = Html.fromHtml(textMessage).toString();
                boolean isSent = FCUtilities.getJsonBool(m, "isSent");
                String dateSent = FCUtilities.getJsonString(m, "dateSent");
                String dateRead = FCUtilities.getJsonString(m, "dateRead");
                int auto = FCUtilities.getJsonInt(m, "auto");
                int deleteFrom = FCUtilities.getJsonInt(m, "deleteFrom");
                int deleteTo = FCUtilities.getJsonInt(m, "deleteTo");

                message = new FCMessage(id, userFrom, userTo, textMessage, isSent, dateSent, dateRead, auto, deleteFrom, deleteTo);
                lista.add(message);
            }
        }

        // Reverses the server order so its first element lands at the bottom: [c, b, a] is drawn
        // top to bottom as a, b, c.
        Collections.reverse(lista);

        return lista;
    }

    private void sendMessage() {
        String value = messageField.getText().toString();
        // Only an exactly empty field is skipped; a field of spaces is still sent.
        if (value.equals("") == false ) {
            // Cleared before the request, so a second tap right after finds the field empty.
            messageField.setText("");
            // The escaped form goes to the server and the chat summary, while the local bubble
            // shows the text as typed.
            final String msg = getMessageString(value);
            // The message is shown at once as sent, as typed, before the server replies. The callback then
            // updates the chat summary, or on a failure takes the bubble back and returns the text to the field.
            final FCMessage m = new FCMessage(true, value);
            messages.add(m);
            loadView();
            JsonObject data = new JsonObject();
            // Uses the chat's own user id, known before the first conversation response arrives.
            data.addProperty("profileid", chat.getUserid());
            data.addProperty("message", msg);
            FCWebService.request("/messages/send", data, true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject jsonResponse, Exception e) {
                    if (jsonResponse == null || !FCUtilities.getJsonBool(jsonResponse, "result")) {
                        // Removes the optimistic bubble, redraws, and puts the text back in the
                        // field, replacing anything typed since.
                        messages.remove(m);
                        loadView();
                        messageField.setText(value);
                        return;
                    }
                    // update chat
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    chat.setDateSent(sdf.format(Calendar.getInstance().getTime()));
                    chat.setSent(true);
                    chat.setMessage(msg);
                    FCMessagesProvider.loadNewMessages = true;
                    scrollBottom();
                }
            });
        }
    }

    /**
     * Escapes the text before it is sent. "&" is replaced first so the ampersands of the entities
     * added next are not escaped again: "a<b" becomes "a&#60;b", not "a&amp;#60;b". Newlines
     * become spaces, which keeps the text on one line like the single-line input field.
     */
    private String getMessageString(String value) {
        // Example: it's "a/b" & c becomes it&#39;s &quot;a&#x2F;b&quot; &amp; c, and Html.fromHtml
        // in fetchMessages turns such text back into what was typed.
        value = value.replaceAll("&", "&amp;")
                .replaceAll("<", "&#60;")
                .replaceAll(">", "&#62;")
                .replaceAll("\"", "&quot;")
                .replaceAll("'", "&#39;")
                .replaceAll("/", "&#x2F;")
                .replaceAll("\n"," ")
                .replaceAll("<[^>]+>","")
                .replaceAll("/&(?!#)(?!amp;)(?!quot;)/gi","");

        return value;
    }
    //endregion
}
