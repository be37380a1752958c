/*
 * Shows a user's profile in a tab, either the signed-in user's own or another member's, and lets
 * the viewer act on it or edit it. initView picks the user id and starts three independent web
 * requests: profile, country list and public photos. Each reply stores its data in fields and
 * calls loadView, which empties the table and rebuilds every section from the current state flags.
 * Editing changes the in-memory profile through dropdown overlays and rebuilds; nothing goes to
 * the server until saveEditProfile posts the whole profile. Photo likes and deletions post single
 * requests and then rebuild or reload the photo tab.
 */
package com.ixtarel.clubfour.views.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.squareup.picasso.Callback;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.FCConfig;
import com.ixtarel.clubfour.classes.FCProfileInfo;
import com.ixtarel.clubfour.classes.FCProfilePhoto;
import com.ixtarel.clubfour.classes.FCUserProfile;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCCustomButton;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCPosition;
import com.ixtarel.clubfour.classes.subclasses.FCTextField;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCButtonValue;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownCityField;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownMultiCheck;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearch;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearchService;
import com.ixtarel.clubfour.services.profile.FCProfileAction;
import com.ixtarel.clubfour.services.profile.FCProfileService;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCAge;
import com.ixtarel.clubfour.utilities.FCAlert;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCCountriesManager;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on members inherited from FCTabView: table, scrollView, width, height, context,
 * parentView and picasso. Every visible section is a child of table, and loadView recreates all of
 * them on each call.
 */
public class ProfileView extends FCTabView {

    /**
     * Id sent as profileid in the profile and photo requests; taken from storage in initView and
     * overridden by a "userid" view parameter when one is present.
     */
    private int userid;
    /**
     * Stays null until the first successful profile reply, and loadView draws no profile sections
     * while it is null. getProfile replaces it with a new object on each successful reply, which
     * throws away any unsaved edits.
     */
    private FCUserProfile profile;
    /**
     * Fixed by the constructor; true shows the message/flirt/favorite/friend bar and the block and
     * report buttons, false shows the edit and upload buttons instead.
     */
    private boolean isOther = false;
    /**
     * When true, loadView adds the username field and turns the detail rows into buttons that open
     * dropdown editors.
     */
    private boolean editingProfile = false;
    private FCTextField usernameField;
    /**
     * Controls whether the detail rows under the info header are built; entering edit mode sets it
     * to true so the editable rows appear.
     */
    private boolean showingInfoDetails = false;
    /**
     * Country options filled by getCountries; used both as the country dropdown's options and to
     * turn a country code into a display name.
     */
    private List<FCButtonValue> countries = new ArrayList<>();
    /**
     * Selects which photo tab is drawn and which of the two photo lists the like and remove
     * handlers index into.
     */
    private boolean showPrivatePhotos = false;
    /**
     * Cleared and refilled by loadPublicPhotos; positions in this list match the indexes captured
     * by the like and remove buttons of the last rebuild.
     */
    private List<FCProfilePhoto> publicPhotos = new ArrayList<>();
    private List<FCProfilePhoto> privatePhotos = new ArrayList<>();
    /**
     * Set to true at the start of each profile reply and cleared only when the reply's result is
     * true, so a null or failed reply leaves the retry screen showing.
     */
    private boolean loadProfileError = false;
    /**
     * Overlay created while building the city row in edit mode. It is added to this view, not to
     * table, so removeAllViews on table does not remove it and loadView detaches it separately.
     */
    private FCDropdownCityField cityDropdown;
    private FCButton cityButton;
    /**
     * Records whether cityDropdown is currently a child of this view, so it is not added twice.
     */
    private boolean cityDropdownAdded = false;
    /**
     * City chosen for the profile as a two-entry list: index 0 is the city id and index 1 the city
     * name, as read back in saveEditProfile. It is emptied when the country changes, and save code
     * checks for at least two entries before using it.
     */
    private List<String> actualCity = new ArrayList<>();

    /**
     * Stores isOther, then gives the table 10 dp of padding on every side and hides the keyboard
     * when the table or the scroll view is touched.
     */
    public ProfileView(final Context context, final int width, final int height, final boolean isOther) {
        super(context, width, height, "");
        this.isOther = isOther;
        super.initViewOnShow();
        this.table.setPadding(
                FCUtilities.dpToPx(10),
                FCUtilities.dpToPx(10),
                FCUtilities.dpToPx(10),
                FCUtilities.dpToPx(10)
        );
        this.setKeyboardHideOn(this.table);
        this.setKeyboardHideOn(this.scrollView);
    }

    /**
     * Resolves which profile to show, sets the back button and starts the loads. The three
     * requests run in parallel and each reply calls loadView, so the screen may be rebuilt up to
     * three times in whatever order the replies come back.
     */
    @Override
    protected void initView() {
        super.initView();
        // An empty stored id is not parsed, so userid keeps its default of 0 unless a parameter
        // provides one.
        if (!FCStorageService.get().userId().equals("")) {
            this.userid = Integer.parseInt(FCStorageService.get().userId());
        }
        if (this.getParameters() != null) {
            // A "userid" parameter wins over the stored id. The cast unboxes, so the parameter has
            // to be stored as an Integer.
            if (this.getParameters().get("userid") != null) {
                this.userid = (int)this.getParameters().get("userid");
            }
        }
        // For another member's profile, the sender (when non-empty) becomes the parent screen that
        // the back button returns to.
        if (this.isOther) {
            String sender = getSender();
            if (!sender.equals("")) {
                setParent(sender);
            }
            this.parentView.showBackButton();
        }
        else {
            this.parentView.hideBackButton();
        }
        // Started without waiting for each other; loadView copes with any of the three results
        // still missing.
        getProfile();
        getCountries();
        loadPublicPhotos();
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        // The title is cleared here and set to the username by getProfile once the reply arrives.
        this.setTopTitle("");
        this.parentView.hideVipButton();
    }

    /**
     * Rebuilds the whole screen from state. Order from top: username field (edit mode only), main
     * photo, intro, action bar or edit buttons, info header, detail rows, photo tabs, photo list.
     * Handlers that look views up by tag rely on the views created by the latest call.
     */
    @Override
    protected void loadView() {

        this.table.removeAllViews();

        // Detaches the city overlay before it may be added again by addProfileInfoDetails, keeping
        // cityDropdownAdded in step with the real view tree.
        if (this.cityDropdownAdded) {
            this.removeView(this.cityDropdown);
            this.cityDropdownAdded = false;
        }

        // A failed profile load replaces all content with the retry button.
        if (this.loadProfileError) {
            this.addProfileError();
        }
        else {
            if (this.profile != null) {
                // A banned profile shows only its photo, which getProfile sets to a local
                // placeholder.
                if (!this.profile.isBanned()) {
                    if (this.editingProfile) {
                        this.addProfileEditUsername();
                    }

                    this.addProfilePhoto();
                    this.addProfileIntro();

                    // A blacklisted member gets no action bar, but the intro still carries the
                    // block button so the block can be lifted.
                    if (this.isOther) {
                        if (!this.profile.isBlacklisted()) {
                            this.addProfileButtons();
                        }
                    }

                    if (!this.isOther) {
                        this.addEditProfileButtons();
                    }

                    // Blacklisting hides the info and photo sections for both own and other
                    // profiles.
                    if (!this.profile.isBlacklisted()) {
                        this.addProfileInfo();

                        if (this.showingInfoDetails) {
                            this.addProfileInfoDetails();
                        }

                        this.addProfilePhotos();
                        this.addProfilePhotosList();
                    }
                }
                else {
                    this.addProfilePhoto();
                }
            }
        }
    }

    /**
     * Builds a view of width-40 by height-100 with an 80-unit refresh button in its centre.
     * Example with width 360 and height 640: the area is 320 by 540, so left = (320-80)/2 = 120
     * and top = (540-80)/2 = 230.
     */
    private void addProfileError() {
        final int pWidth = this.width - 40;
        final int pHeight = this.height - 100;

        final FCView errorView = new FCView().frame(0, 0, pWidth, pHeight);

        final int buttonSide = 80;
        final int top = (pHeight - buttonSide) / 2;
        final int left = (pWidth - buttonSide) / 2;

        final FCIconButton iconButton = new FCIconButton(Color.TRANSPARENT, Ionicons.Icon.ion_android_refresh, 50, FCColor.flatRed).frame(left, top, buttonSide, buttonSide);
        iconButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the profile request; a successful reply clears loadProfileError and the
                // next loadView shows the profile.
                getProfile();
            }
        });

        errorView.addView(iconButton);
        this.table.addView(errorView);
    }

    /**
     * Adds a dark, full-width text field pre-filled with the profile's username. saveEditProfile
     * reads its text, and since loadView recreates it in each edit-mode rebuild it is filled from
     * profile.getUsername() every time.
     */
    private void addProfileEditUsername() {
        final FCView usernameView = new FCView().frame(0, 0, this.width, 65);

        this.usernameField = new FCTextField("").frame(0, 0, this.width, 60).dark();
        usernameField.text(this.profile.getUsername());
        usernameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        usernameField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The Done key only hides the keyboard. Returning false leaves the event to the
                // field's default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        this.setFieldFocus(this.usernameField);

        usernameView.addView(usernameField);
        this.table.addView(usernameView);
    }

    /**
     * Adds the main photo in a container as wide as the view, with the image initially a
     * width-by-width square. Remote photos are loaded through Picasso; other values name a bundled
     * image.
     */
    private void addProfilePhoto() {

        final FCView photoContainer = new FCView();
        photoContainer.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(this.width), TableRow.LayoutParams.WRAP_CONTENT));

        final FCImageView photoImageView = new FCImageView();
        photoImageView.aspect(ImageView.ScaleType.CENTER_CROP);
        photoImageView.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(this.width), FCUtilities.dpToPx(this.width)));
        photoContainer.addView(photoImageView);

        this.table.addView(photoContainer);

        // photoOnline is true only when the server sent a photo path, which fetchProfile turns
        // into a full URL.
        if (this.profile.isPhotoOnline()) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Resizing to a width of width-20 dp with a height of 0 lets Picasso keep the
                    // aspect ratio. After a successful load the layout switches to match-parent by
                    // wrap-content so the view takes the picture's real height instead of the
                    // square.
                    picasso
                            .load(profile.getPhoto())
                            .placeholder(FCUtilities.placeholder(250))
                            .resize(FCUtilities.dpToPx(width - (5 * 4)), 0)
                            .into(photoImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    photoImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                }
                                @Override
                                public void onError() { }
                            });
                }
            };
            // The Runnable is executed directly on the calling thread, so the Picasso request
            // starts immediately.
            runnable.run();
        }
        else {
            // Local photos are read from the "common" asset folder; the name is "noPhoto_" plus
            // the sex string set in getProfile or fetchProfile.
            photoImageView.image("common/" + this.profile.getPhoto() + ".jpg");
            photoImageView.setLayoutParams(new RelativeLayout.LayoutParams(FCUtilities.dpToPx(this.width-(5*4)), FCUtilities.dpToPx(this.width-(5*4))));
        }
    }

    /**
     * Adds the summary line (age, city, country code) and the "looking for" line. For another
     * member's profile, the right-hand 110 units hold the block and report buttons. Example with
     * width 360: text width = 360-20-110 = 230, and both buttons start at x = 230.
     */
    private void addProfileIntro() {

        final int width = this.isOther ? this.width - (5 * 4) - 110 : this.width - (5 * 4);
        final FCView introView = new FCView().frame(0, 10, this.width, 65);

        final Map<String, String> ageParameter = new HashMap<>();
        ageParameter.put("age", this.profile.getAge()+"");
        final String intro = FCTranslate.t("translate_profile_age", ageParameter) + ", " + this.profile.getCityName() + ", " + this.profile.getCountryCode();
        introView.addView(new FCTextView().frame(0, 0, width, 22).text(intro));

        // The sex preferences are bolded through the HTML rendering of the second text line.
        final String intro2 = FCTranslate.t("translate_reg_search") + " <b>" + FCProfileService.getSexPrefString(this.profile.getSexPreferences()) + "</b>";
        introView.addView(new FCTextView().frame(0, 22, width, 5 * 8).line(1f, 1.1f).html(intro2));

        if (this.isOther) {
            // The label is chosen from the current blacklist state, so it reads as unblock when
            // the member is already blocked.
            final String blockUserStr = FCTranslate.t(this.profile.isBlacklisted() ? "translate_profile_unblockuser" : "translate_profile_blockuser");
            final FCButton blockUserButton = new FCButton().frame(width, 0, 110, 22).text(blockUserStr).textColor(FCColor.flatRed).size(14).align(View.TEXT_ALIGNMENT_VIEW_END).bold();
            blockUserButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockUser();
                }
            });
            introView.addView(blockUserButton);

            final String reportUserStr = FCTranslate.t("translate_profile_user_reports");
            final FCButton reportUserButton = new FCButton().frame(width, 22, 110, 35).text(reportUserStr).textColor(FCColor.flatRed).size(14).align(View.TEXT_ALIGNMENT_VIEW_END).bold();
            reportUserButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportUser();
                }
            });
            introView.addView(reportUserButton);
        }

        this.table.addView(introView);
    }

    /**
     * Flips the blacklist flag first, then asks for confirmation with a message matching the new
     * state. Confirming sends the new state and reloads the profile; cancelling flips the flag
     * back. Example: an unblocked member becomes blacklisted=true, the block message is shown, and
     * on confirm "action": true is posted.
     */
    private void blockUser() {
        this.profile.setBlacklisted(!this.profile.isBlacklisted());
        final String alertTitle = FCTranslate.t("translate_profile_blockuser_titlealert");
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("username", this.profile.getUsername());
        String actionStr = FCTranslate.t("translate_profile_blockuser_bodyalert_block", parameters);
        if (!this.profile.isBlacklisted()) {
            actionStr = FCTranslate.t("translate_profile_blockuser_bodyalert_unblock", parameters);
        }
        FCAlert.showConfirmAlert(context, alertTitle, actionStr, new FCCallbackListener<Boolean>() {
            @Override
            public void callback(Boolean response) {
                if (response) {
                    // The feed text reflects the state already applied by the first line of
                    // blockUser.
                    showFeed(FCTranslate.t(profile.isBlacklisted() ? "translate_feed_user_blocked" : "translate_feed_user_unlocked"));

                    final JsonObject json = new JsonObject();
                    json.addProperty("profileid", profile.getUserid());
                    json.addProperty("action", profile.isBlacklisted());
                    FCWebService.request("/send/blacklist", json, true, new FCWebCallbackListener() {
                        @Override
                        public void callback(JsonObject json, Exception e) {
                            // The profile is reloaded once the server answers, whatever the
                            // outcome, so the screen reflects the server's blacklist state.
                            getProfile();
                        }
                    });
                }
                else {
                    // Restores the flag changed before the dialog, leaving the profile as it was.
                    profile.setBlacklisted(!profile.isBlacklisted());
                    showFeed(FCTranslate.t("translate_feed_changes_canceled"));
                }
            }
        });
    }

    /**
     * Shows a single-choice dropdown with five reasons, built from the keys ending in 1 to 5 (the
     * loop runs i = 1..5). The chosen value is posted as "report" for this profile, and the
     * profile is reloaded after the reply.
     */
    private void reportUser() {
        final List<FCButtonValue> options = new ArrayList<>();
        for (int i = 1; i < 6; i ++) {
            options.add(new FCButtonValue(FCTranslate.t("translate_profile_user_reports_choose"+i)));
        }
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("username", this.profile.getUsername());
        final String title = FCTranslate.t("translate_profile_user_reports_title", parameters);
        final FCDropdownSingleCheck reportDropdown = new FCDropdownSingleCheck(title, this.width, this.height-100, 5*30, options, new FCCallbackListener<String>() {
            @Override
            public void callback(String response) {
                showFeed(FCTranslate.t("translate_feed_report_sent"));

                final JsonObject json = new JsonObject();
                json.addProperty("profileid", profile.getUserid());
                json.addProperty("report", response);
                FCWebService.request("/reportuser", json, true, new FCWebCallbackListener() {
                    @Override
                    public void callback(JsonObject json, Exception e) {
                        getProfile();
                    }
                });
            }
        });
        // Preselects the first reason so the dropdown opens with a valid choice.
        reportDropdown.setSelectedValue(options.get(0).getValue());
        // The dropdown is added to this view, not to table, so it overlays the whole screen and is
        // not cleared by loadView.
        this.addView(reportDropdown);
        reportDropdown.show();
    }

    /**
     * Builds a red rounded bar with four equal columns across width-20. Example with width 360:
     * buttonWidth = 340/4 = 85, so the columns start at x = 0, 85, 170 and 255.
     */
    private void addProfileButtons() {
        final FCView buttonsView = new FCView().frame(0, 0, this.width - 20, 4 * 4 * 5);

        final FCView buttonBar = new FCView().frame(0, 10, width - 20, 4 * 15).backgroundColor(FCColor.flatRed).radius(4);

        final int buttonWidth = (this.width - 20) / 4;
        buttonBar.addView(this.getButton(0, buttonWidth, Ionicons.Icon.ion_ios_chatbubble_outline, 25, "", "translate_message", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMsg();
            }
        }));

        buttonBar.addView(this.getButton(buttonWidth * 1, buttonWidth, Ionicons.Icon.ion_android_bar, 20, "", "translate_flirt", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFlirt();
            }
        }));

        // The icon reflects the current favorite state; the LIKE_ICON tag lets actionLike find
        // this icon and update it without a full rebuild.
        buttonBar.addView(this.getButton(buttonWidth * 2, buttonWidth, (this.profile.isFavorite() ? Ionicons.Icon.ion_ios_heart : Ionicons.Icon.ion_ios_heart_outline), 25, "LIKE_ICON", "translate_favorites", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLike();
            }
        }));

        final int friendStatus = this.profile.getFriend();
        // Friend status 0 shows the add-person icon, 1 the person icon, and any other value the
        // clock icon.
        final Ionicons.Icon friendIcon = friendStatus == 0 ? Ionicons.Icon.ion_ios_personadd_outline : friendStatus == 1 ? Ionicons.Icon.ion_ios_person : Ionicons.Icon.ion_ios_time_outline;
        buttonBar.addView(this.getButton(buttonWidth * 3, buttonWidth, friendIcon, 20, "FRIEND_ICON", "translate_friends", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFriend();
            }
        }));

        buttonsView.addView(buttonBar);
        this.table.addView(buttonsView);
    }

    /**
     * Builds one column of the action bar from three stacked pieces that share the same listener,
     * so the whole column is tappable: a transparent 8-unit strip at the top, the icon from y = 8
     * to 38, and the label from y = 37. The tag is set on the icon only, so findViewWithTag
     * returns the FCIconButton that actionLike and actionFriend cast to.
     */
    private FCView getButton(final int x, final int width, final IIcon icon, final int size, final String tag, final String trsKey, final View.OnClickListener onClickListener) {
        final FCView buttonView = new FCView().frame(x, 0, width, 4*15);

        final FCButton topButton = new FCButton().frame(0, 0, width, 8).backgroundColor(Color.TRANSPARENT);
        topButton.click(onClickListener);
        buttonView.addView(topButton);

        FCIconButton iconButton = new FCIconButton(Color.TRANSPARENT, icon, size, Color.WHITE).frame(0, 8, width, 30);
        iconButton.click(onClickListener);
        iconButton.setTag(tag);
        buttonView.addView(iconButton);

        final FCButton labelButton = new FCButton().frame(0, 4*8+5, width, 23).text(FCTranslate.t(trsKey)).align(View.TEXT_ALIGNMENT_CENTER).size(12).textColor(Color.WHITE);
        labelButton.setGravity(Gravity.CENTER_VERTICAL);
        labelButton.click(onClickListener);
        buttonView.addView(labelButton);

        return buttonView;
    }

    /**
     * Opens a dialog with a one-line text input. The recipient id is captured when the dialog
     * opens, and the message is posted only if it is non-empty after trimming.
     */
    private void actionMsg() {
        final int userid = this.profile.getUserid();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(FCTranslate.t("translate_messages_newmex"));

        final EditText input = new EditText(this.context);
        input.setHint(FCTranslate.t("translate_messages_writemex"));
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setView(input);
        builder.setPositiveButton(FCTranslate.t("translate_send"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String message = input.getText().toString().trim();
                // Blank or whitespace-only input sends nothing.
                if (!message.equals("")) {
                    final JsonObject json = new JsonObject();
                    json.addProperty("profileid", userid);
                    json.addProperty("message", message);
                    FCWebService.request("/messages/send", json, true, new FCWebCallbackListener() {
                        @Override
                        public void callback(JsonObject json, Exception e) {
                            dialog.cancel();
                            showFeed(FCTranslate.t("translate_message_sent"));
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(FCTranslate.t("translate_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
        });

        builder.show();
    }

    /**
     * FCProfileAction builds the flirt dropdown and sends the flirt; this view only adds it as an
     * overlay, preselects the first entry when there is one, and shows a feed message in the
     * callback.
     */
    private void actionFlirt() {
        final FCDropdownSingleCheck flirtsDropdown = FCProfileAction.actionFlirt(this.width, this.height-100, this.profile, new FCCallbackListener<String>() {
            @Override
            public void callback(String flirtName) {
                showFeed(FCTranslate.t("translate_feed_flirt_sent"));
            }
        });
        this.addView(flirtsDropdown);
        if (flirtsDropdown.getButtons().size() > 0) {
            flirtsDropdown.setSelectedValue(flirtsDropdown.getButtons().get(0).getButtonValue().getValue()); // select the first flirt's name
        }
        flirtsDropdown.show();
    }

    /**
     * FCProfileAction.actionLike returns the new favorite state. The heart icon is updated in
     * place through its tag instead of rebuilding the screen. The lookup depends on the action bar
     * existing, which is only the case for another member's profile that is not blacklisted.
     */
    private void actionLike() {
        profile.setFavorite(FCProfileAction.actionLike(this.profile));
        if (this.profile.isFavorite()) {
            showFeed(FCTranslate.t("translate_feed_favorite_added"));
        } else {
            showFeed(FCTranslate.t("translate_feed_favorite_deleted"));
        }
        FCIconButton likeButton = this.table.findViewWithTag("LIKE_ICON");
        likeButton.setIcon((profile.isFavorite() ? Ionicons.Icon.ion_ios_heart : Ionicons.Icon.ion_ios_heart_outline));
    }

    private void actionFriend() {
        // The feed message is chosen from the status before the change; the new status comes back
        // from FCProfileAction.actionFriend.
        int friendActualStatus = this.profile.getFriend();
        if (friendActualStatus == 0) {
            showFeed(FCTranslate.t("translate_feed_friend_request_sent"));
        } else if (friendActualStatus == 1) {
            showFeed(FCTranslate.t("translate_feed_favorite_deleted"));
        } else if (friendActualStatus == 2) {
            showFeed(FCTranslate.t("translate_feed_friend_request_deleted"));
        }

        profile.setFriend(FCProfileAction.actionFriend(this.profile));
        int frndStatus = this.profile.getFriend();
        // Uses the same status-to-icon mapping as addProfileButtons, so the icon matches what a
        // rebuild would draw.
        Ionicons.Icon friendIcon = frndStatus == 0 ? Ionicons.Icon.ion_ios_personadd_outline : frndStatus == 1 ? Ionicons.Icon.ion_ios_person : Ionicons.Icon.ion_ios_time_outline;
        FCIconButton friendButton = this.table.findViewWithTag("FRIEND_ICON");
        friendButton.setIcon(friendIcon);
    }

    /**
     * Adds two side-by-side buttons, each half of width-20 minus 5. Example with width 360:
     * buttonWidth = 340/2-5 = 165, and the second button starts at x = 173. Outside edit mode they
     * are edit and upload; in edit mode they are cancel and save.
     */
    private void addEditProfileButtons() {
        final int buttonWidth = ( (this.width - 20) / 2 ) - 5;

        final FCView buttonsView = new FCView().frame(0, 10, this.width - 20, 75);

        if (!this.editingProfile) {
            FCCustomButton editProfileButton = new FCCustomButton(Ionicons.Icon.ion_ios_compose, FCPosition.LEFT, FCColor.flatRed, Color.WHITE, 5)
                    .frame(0, 0, buttonWidth, 45)
                    .initText(FCTranslate.t("translate_profile_mod_profile"), View.TEXT_ALIGNMENT_CENTER);
            editProfileButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entering edit mode also opens the details, because the editable fields are
                    // the detail rows.
                    editingProfile = true;
                    showingInfoDetails = true;
                    loadView();
                }
            });
            buttonsView.addView(editProfileButton);

            FCCustomButton uploadPhotoButton = new FCCustomButton(Ionicons.Icon.ion_ios_plus, FCPosition.LEFT, Color.WHITE, FCColor.flatRed, 5, 2, FCColor.flatRed)
                    .frame(buttonWidth + 8, 0, buttonWidth, 45)
                    .initText(FCTranslate.t("translate_uploadphoto"), View.TEXT_ALIGNMENT_CENTER);
            uploadPhotoButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves this screen for the photo upload activity through the parent tab
                    // view.
                    parentView.setActivity("photoupload");
                }
            });
            buttonsView.addView(uploadPhotoButton);
        }
        else {
            FCCustomButton cancelButton = new FCCustomButton(Ionicons.Icon.ion_android_cancel, FCPosition.LEFT, Color.WHITE, FCColor.flatRed, 5, 2, FCColor.flatRed)
                    .frame(0, 0, buttonWidth, 45)
                    .initText(FCTranslate.t("translate_cancel"), View.TEXT_ALIGNMENT_CENTER);
            cancelButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling reloads the profile from the server, which replaces the object
                    // the dropdowns edited and so discards every unsaved change.
                    editingProfile = false;
                    hideSoftKeyboard();
                    getProfile();
                    showFeed(FCTranslate.t("translate_feed_changes_canceled"));
                }
            });
            buttonsView.addView(cancelButton);

            FCCustomButton saveChangesButton = new FCCustomButton(Ionicons.Icon.ion_checkmark_circled, FCPosition.LEFT, FCColor.flatRed, Color.WHITE, 5)
                    .frame(buttonWidth + 8, 0, buttonWidth, 45)
                    .initText(FCTranslate.t("translate_save"), View.TEXT_ALIGNMENT_CENTER);
            saveChangesButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveEditProfile();
                }
            });
            buttonsView.addView(saveChangesButton);
        }

        this.table.addView(buttonsView);
    }

    /**
     * Adds the header that opens or closes the details; the arrow points up while they are open.
     */
    private void addProfileInfo() {
        final int width = this.width - (5 * 4);

        final FCView infoView = new FCView().frame(0, 0, this.width, 4 * 10);

        final FCCustomButton infoButton = new FCCustomButton((this.showingInfoDetails ? Ionicons.Icon.ion_ios_arrow_up : Ionicons.Icon.ion_ios_arrow_down), FCPosition.RIGHT, Color.WHITE, FCColor.flatGray, 0)
                .frame(0, 0, width, 4*10)
                .initText(FCTranslate.t("translate_profile_infotext"), View.TEXT_ALIGNMENT_VIEW_START);
        infoButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleProfileInfoDetails();
            }
        });
        infoView.addView(infoButton);

        this.table.addView(infoView);
    }

    /**
     * Adds one row per title and info pair. Each row goes straight into table; infoDetailsView is
     * added after them as an empty view. The length check keeps the title and info lists aligned;
     * both hold nine entries.
     */
    private void addProfileInfoDetails() {
        final FCView infoDetailsView = new FCView().frame(0, 0, this.width, TableRow.LayoutParams.WRAP_CONTENT);

        final List<String> titles = this.getTitles();
        final List<String> infos = this.getInfos();
        if ( (titles.size() > 0) && (titles.size() == infos.size()) ) {
            for (int i = 0; i < titles.size(); i ++) {
                // Outside edit mode the country row (index 4) is skipped, because the city row
                // already shows "city, country code".
                if (!this.editingProfile && i == 4) {
                    continue;
                }
                final TableRow infoDetailView = this.addLeftRightView(titles.get(i), infos.get(i), i);
                this.table.addView(infoDetailView);
            }
        }
        this.table.addView(infoDetailsView);

        // The city overlay exists only after a city row has been built in edit mode; it is
        // attached here once per rebuild, after the rows.
        if (!this.cityDropdownAdded && this.cityDropdown != null) {
            this.addView(this.cityDropdown);
            this.cityDropdownAdded = true;
        }
    }

    /**
     * Builds one table row: the title on the left half and, on the right half, either plain text
     * or a red button that opens an editor. Example with width 360: fieldWidth = (360-20)/2 = 170,
     * so the value starts at x = 170. Visibility follows showingInfoDetails.
     */
    private TableRow addLeftRightView(final String left, final String right, final int index) {
        final TableRow infoDetailView = new TableRow(this.context);
        infoDetailView.setTag("TR_PROFILE_INFO");
        infoDetailView.setBackgroundColor(Color.WHITE);

        if (this.showingInfoDetails) {
            infoDetailView.setVisibility(View.VISIBLE);
        }
        else {
            infoDetailView.setVisibility(View.INVISIBLE);
        }

        infoDetailView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        final FCView detailsView = new FCView();
        detailsView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        final FCView detailView = new FCView().frame(0, 0, this.width, TableRow.LayoutParams.WRAP_CONTENT);
        final int fieldWidth = (this.width - (5 * 4)) / 2;

        detailView.addView(new FCTextView().frame(0, 0, fieldWidth, TableRow.LayoutParams.WRAP_CONTENT).text(left));

        // Row 0 stays read-only even while editing.
        if (this.editingProfile && index != 0) {

            detailView.setPadding(0, 0, 0, FCUtilities.dpToPx(5));

            // Each edit-mode rebuild creates a new city dropdown and button and replaces the
            // references in the fields. The selection callback puts the name (entry 1) on the
            // button and keeps the whole list in actualCity for saving.
            if (index == 5) { //si es la ciudad

                final FCButton editField = new FCButton()
                        .frame(fieldWidth, 0, fieldWidth, TableRow.LayoutParams.WRAP_CONTENT)
                        .text(this.profile.getCityName())
                        .backgroundColor(FCColor.flatRed)
                        .textColor(Color.WHITE)
                        .radius(5);
                this.cityButton = editField;
                editField.setPadding(
                        FCUtilities.dpToPx(5),
                        FCUtilities.dpToPx(5),
                        FCUtilities.dpToPx(5),
                        FCUtilities.dpToPx(5)
                );

                this.cityDropdown = new FCDropdownCityField(this.context, this.width, this.height, 5 * 30,
                        new ArrayList<>(),
                        new FCCallbackListener<List<String>>() {
                            @Override
                            public void callback(List<String> response) {
                                cityButton.text(response.get(1));
                                actualCity = response;
                                hideSoftKeyboard();
                            }
                        }, new FCCallbackListener<Object>() {
                    @Override
                    public void callback(Object response) {
                        hideSoftKeyboard();
                    }
                });
                this.setFieldFocus(cityDropdown.cityField);

                editField.click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the profile's current country code to FCCountriesManager before
                        // the dropdown opens, restores the previously chosen city title when there
                        // is one, and moves keyboard focus to the dropdown's city field.
                        FCCountriesManager.setMyCountry(profile.getCountryCode());
                        cityDropdown.show();

                        if (actualCity.size() > 0) {
                            cityDropdown.setSelectedTitle(ProfileView.this.actualCity.get(1));
                        }
                        hideSoftKeyboard();
                        showSoftKeyboard(cityDropdown.cityField);
                    }
                });

                detailView.addView(editField);
            }
            else if (index == 4) { // si es el país
                // Shows the country name looked up in countries; it reads "..." until the country
                // list has arrived, after which getCountries rebuilds the screen.
                final FCButton editField = new FCButton()
                        .frame(fieldWidth, 0, fieldWidth, TableRow.LayoutParams.WRAP_CONTENT)
                        .text(getCountryNameByCode(this.profile.getCountryCode()))
                        .backgroundColor(FCColor.flatRed)
                        .textColor(Color.WHITE)
                        .radius(5);
                editField.setPadding(
                        FCUtilities.dpToPx(5),
                        FCUtilities.dpToPx(5),
                        FCUtilities.dpToPx(5),
                        FCUtilities.dpToPx(5)
                );
                editField.click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editProfileField(index);
                    }
                });

                detailView.addView(editField);
            }
            else {
                // Other editable rows show the formatted text from getInfos and open the matching
                // editor in editProfileField.
                final FCButton editField = new FCButton()
                        .frame(fieldWidth, 0, fieldWidth, TableRow.LayoutParams.WRAP_CONTENT)
                        .text(right)
                        .backgroundColor(FCColor.flatRed)
                        .textColor(Color.WHITE)
                        .radius(5);
                editField.setPadding(
                        FCUtilities.dpToPx(5),
                        FCUtilities.dpToPx(5),
                        FCUtilities.dpToPx(5),
                        FCUtilities.dpToPx(5)
                );
                editField.click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editProfileField(index);
                    }
                });

                detailView.addView(editField);
            }
        }
        else {
            // Read-only mode: the value is plain text on the right half, with 4 dp of bottom
            // padding instead of 5.
            detailView.setPadding(0, 0, 0, FCUtilities.dpToPx(4));
            detailView.addView(new FCTextView().frame(fieldWidth, 0, fieldWidth, TableRow.LayoutParams.WRAP_CONTENT).text(right));
        }

        detailsView.addView(detailView);
        infoDetailView.addView(detailsView);

        return infoDetailView;
    }

    /**
     * Opens the editor for the detail row at index, using the order in getTitles. Single-value
     * fields use addDropdown and list fields use addMultipleDropdown, each preselected with the
     * current value. Callbacks only change the in-memory profile and rebuild; saving happens in
     * saveEditProfile. Index 0 is not editable and index 5 uses the city dropdown, so neither
     * reaches a branch here.
     */
    private void editProfileField(final int index) {
        final List<String> titles = this.getTitles();
        final String title = titles.get(index);
        if (index == 1) { // para quién busco
            final List<FCButtonValue> options = FCProfileInfo.getLookingFor();
            final List<String> actualSelection = this.profile.getSexPreferences();
            this.addMultipleDropdown(title, options, actualSelection, new FCCallbackListener<List<String>>() {
                @Override
                public void callback(List<String> response) {
                    profile.setSexPreferences(response);
                    loadView();
                }
            });
        }
        else if (index == 2) { // mis intereses
            final List<FCButtonValue> options = FCProfileInfo.getInterests();
            final List<String> actualSelection = this.profile.getInterests();
            this.addMultipleDropdown(title, options, actualSelection, new FCCallbackListener<List<String>>() {
                @Override
                public void callback(List<String> response) {
                    profile.setInterests(response);
                    loadView();
                }
            });
        }
        else if(index == 3) { // edad
            // Age options are matched against the age as a string, and the chosen value is parsed
            // back with Integer.parseInt, so the option values have to be numeric strings.
            final List<FCButtonValue> options = FCAge.getAges();
            final String actualSelection = profile.getAge()+"";
            this.addDropdown(title, options, actualSelection, new FCCallbackListener<String>() {
                @Override
                public void callback(String response) {
                    profile.setAge(Integer.parseInt(response));
                    loadView();
                }
            });
        }
        else if(index == 6) { // estado sentimental
            final List<FCButtonValue> options = FCProfileInfo.getStatus();
            final String actualSelection = this.profile.getSentimentalStatus();
            this.addDropdown(title, options, actualSelection, new FCCallbackListener<String>() {
                @Override
                public void callback(String response) {
                    profile.setSentimentalStatus(response);
                    loadView();
                }
            });
        }
        else if (index == 7) { // orientación sexual
            final List<FCButtonValue> options = FCProfileInfo.getSexualOrientation();
            // Sexual orientation is stored as an int but handled as a string by the dropdown, so
            // it is converted to a string for preselection and parsed back on selection.
            final String actualSelection = this.profile.getSexualOrientation()+"";
            this.addDropdown(title, options, actualSelection, new FCCallbackListener<String>() {
                @Override
                public void callback(String response) {
                    profile.setSexualOrientation(Integer.parseInt(response));
                    loadView();
                }
            });
        }
        else if (index == 8) { // juegos
            final List<FCButtonValue> options = FCProfileInfo.getPlayLevel();
            final List<String> actualSelection = this.profile.getPlayLevel();
            this.addMultipleDropdown(title, options, actualSelection, new FCCallbackListener<List<String>>() {
                @Override
                public void callback(List<String> response) {
                    profile.setPlayLevel(response);
                    loadView();
                }
            });
        }
        else if (index == 4) { // país
            // Changing the country clears the city name, id and actualCity, so a city from the old
            // country is not saved with the new country code.
            final List<FCButtonValue> options = this.countries;
            final String actualSelection = this.profile.getCountryCode();
            this.addDropdown(title, options, actualSelection, new FCCallbackListener<String>() {
                @Override
                public void callback(String response) {
                    profile.setCountryCode(response);
                    profile.setCityName("");
                    profile.setCityId("");
                    actualCity.clear();
                    // By the time the country button can be tapped, the same edit-mode build has
                    // already created row 5, so cityDropdown and cityButton are set.
                    resetCity();
                    loadView();
                }
            });
        }
    }

    /**
     * Clears the city overlay's selection and the stored city pair, and relabels the city button
     * from the profile, whose city name has just been set to an empty string.
     */
    private void resetCity() {
        this.cityDropdown.resetSelection(true);
        cityButton.text(profile.getCityName());
        this.actualCity.clear();
    }

    /**
     * Creates a single-choice overlay as wide as the view and height-100 tall, with a 150-unit
     * list; it is attached to this view, preselected, then shown.
     */
    private void addDropdown(final String title, final List<FCButtonValue> options, final String actualSelection, final FCCallbackListener<String> successCallback) {
        final FCDropdownSingleCheck dropdown = new FCDropdownSingleCheck(title, this.width, this.height-100, 5*30, options, successCallback, true);
        this.addView(dropdown);
        dropdown.setSelectedValue(actualSelection);
        dropdown.show();
    }

    /**
     * Multi-choice counterpart of addDropdown; the current list of values is preselected before
     * showing.
     */
    private void addMultipleDropdown(final String title, final List<FCButtonValue> options, final List<String> actualSelection, final FCCallbackListener<List<String>> successCallback) {
        final FCDropdownMultiCheck dropdown = new FCDropdownMultiCheck(title, this.width, this.height-100, 5*30, options, successCallback);
        this.addView(dropdown);
        dropdown.setSelectedValues(actualSelection);
        dropdown.show();
    }

    /**
     * Flips the details flag and rebuilds, which adds or removes the detail rows.
     */
    private void toggleProfileInfoDetails() {
        this.showingInfoDetails = !this.showingInfoDetails;
        this.loadView();
    }

    /**
     * The list positions are the row indexes used by addProfileInfoDetails, addLeftRightView and
     * editProfileField, and they must stay aligned with getInfos.
     */
    private List<String> getTitles() {
        final List<String> titles = new ArrayList<>();
        titles.add(FCTranslate.t("translate_iam"));                 //0
        titles.add(FCTranslate.t("translate_reg_search"));          //1
        titles.add(FCTranslate.t("translate_profile_interests"));   //2
        titles.add(FCTranslate.t("translate_age"));                 //3
        titles.add(FCTranslate.t("translate_country"));             //4
        titles.add(FCTranslate.t("translate_cityzip"));             //5
        titles.add(FCTranslate.t("translate_sentimentalStatus"));   //6
        titles.add(FCTranslate.t("translate_sexualOrientation"));   //7
        titles.add(FCTranslate.t("translate_playLevel"));           //8
        return titles;
    }

    /**
     * Builds the display text for each detail row in getTitles order. Single values are wrapped in
     * one-element lists (double-brace anonymous lists) because the formatting helpers take lists.
     */
    private List<String> getInfos() {
        final List<String> infos = new ArrayList<>();
        infos.add(FCProfileService.getSexString(new ArrayList<String>() {{add(profile.getSex());}}));                                  //0
        infos.add(FCProfileService.getSexPrefString(this.profile.getSexPreferences()));            //1
        infos.add(FCProfileService.getInterestsString(this.profile.getInterests()));               //2
        infos.add(this.profile.getAge()+"");                                                       //3
        infos.add(this.profile.getCountryCode());                                                  //4
        // While editing, row 5 holds just the city name; otherwise it shows "city, country code",
        // since row 4 is hidden then.
        if (this.editingProfile) {
            infos.add(this.profile.getCityName());                                                 //5
        }
        else {
            infos.add(this.profile.getCityName()+", "+this.profile.getCountryCode());              //5
        }
        infos.add(FCProfileService.getSentimentalStatusString(new ArrayList<String>() {{add(profile.getSentimentalStatus());}}));      //6
        infos.add(FCProfileService.getSexualOrientationString(new ArrayList<Object>() {{add(profile.getSexualOrientation()+"");}}));     //7
        infos.add(FCProfileService.getPlayLevelString(this.profile.getPlayLevel()));               //8
        return infos;
    }

    /**
     * Requests the profile for userid with a loading indicator. The reply sets loadProfileError,
     * builds the profile and calls loadView, including when the request failed, so the retry
     * screen can appear.
     */
    private void getProfile() {

        this.showLoading();
        final JsonObject json = new JsonObject();
        json.addProperty("profileid", this.userid);
        FCWebService.request("/profile", json, true, new FCWebCallbackListener() {
            @Override
            public void callback(final JsonObject json, final Exception e) {
                hideLoading();
                loadProfileError = true;
                if (json != null) {
                    if (FCUtilities.getJsonBool(json, "result")) {
                        loadProfileError = false;
                        // A banned user gets a minimal profile with id 0, the username and sex,
                        // and a local placeholder photo, which loadView shows on its own.
                        if (!FCUtilities.getJsonBool(json, "banned")) {
                            final JsonObject userJo = json.get("profile").getAsJsonObject();
                            boolean blacklisted = false;
                            // The blacklist flag is read from the "isBacklist" key; an absent key
                            // or a JSON null counts as not blacklisted.
                            if (json.get("isBacklist") != null && !json.get("isBacklist").isJsonNull()) {
                                blacklisted = json.get("isBacklist").getAsBoolean();
                            }
                            fetchProfile(userJo, blacklisted);
                        }
                        else { // user banned
                            final JsonObject userJo = json.get("profile").getAsJsonObject();
                            final String username = FCUtilities.getJsonString(userJo, "username");
                            final String sex = FCUtilities.getJsonString(userJo, "sex");
                            profile = new FCUserProfile(0, "", false, false);
                            profile.setUsername(username);
                            profile.setSex(sex);
                            profile.setBanned(true);
                            profile.setPhoto("noPhoto_" + sex);
                            profile.setPhotoOnline(false);
                        }
                        // The title is set only if this profile screen is still the one showing,
                        // since the user may have switched views while the request was running.
                        if (parentView.actualViewName.equals("profile") || parentView.actualViewName.equals("otherprofile")) {
                            setTopTitle(profile.getUsername());
                        }
                    }
                }
                loadView();
            }
        });
    }

    /**
     * Copies the profile JSON into a new FCUserProfile and resets actualCity to the profile's own
     * city id and name, so a save keeps the current city unless the user chooses another.
     */
    private void fetchProfile(final JsonObject profileJo, final boolean blacklisted) {

        final int userid = FCUtilities.getJsonInt(profileJo, "userid");
        final String username = FCUtilities.getJsonString(profileJo, "username");
        final int age = FCUtilities.getJsonInt(profileJo, "age");
        final String sex = FCUtilities.getJsonString(profileJo, "sex");
        final String cityId = FCUtilities.getJsonString(profileJo, "cityId");
        final String cityName = FCUtilities.getJsonString(profileJo, "cityName");
        final boolean isOnline = FCUtilities.getJsonBool(profileJo, "isOnline");
        final boolean favorite = FCUtilities.getJsonBool(profileJo, "favorite");
        final int friend = FCUtilities.getJsonInt(profileJo, "friend");
        String photo = "noPhoto_" + sex;
        boolean photoOnline = false;
        // A non-empty photo path is prefixed with FCConfig.SERVER, or with an address built from
        // APP_DOMAIN and DOMAIN when SERVER is null, and is marked as an online photo. An empty
        // path keeps the local "noPhoto_" plus sex image.
        if (!FCUtilities.getJsonString(profileJo, "photo").equals("")) {
            photo = (FCConfig.SERVER != null ? FCConfig.SERVER : "http://www." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN) + FCUtilities.getJsonString(profileJo, "photo");
            photoOnline = true;
        }
        final String shard = FCUtilities.getJsonString(profileJo, "shard");
        final String birthday = FCUtilities.getJsonString(profileJo, "birthday");
        final String locale = FCUtilities.getJsonString(profileJo, "locale");

        this.profile = new FCUserProfile(userid, username, age, sex, shard, cityName, cityId, photo, photoOnline, isOnline, favorite, friend, false, 0, birthday, locale);
        this.profile.setBlacklisted(blacklisted);
        this.profile.setCountryCode(FCUtilities.getJsonString(profileJo, "countryCode"));
        this.profile.setSexualOrientation(FCUtilities.getJsonInt(profileJo, "sexualOrientation"));
        this.profile.setSexPreferences(FCUtilities.getJsonStringArray(profileJo, "sexPreferences"));
        this.profile.setSentimentalStatus(FCUtilities.getJsonString(profileJo, "sentimentalStatus"));
        this.profile.setInterests(FCUtilities.getJsonStringArray(profileJo, "interests"));
        this.profile.setPlayLevel(FCUtilities.getJsonStringArray(profileJo, "playLevel"));

        this.actualCity = new ArrayList<>();
        this.actualCity.add(cityId);
        this.actualCity.add(cityName);
    }

    /**
     * Checks the username, updates the stored advanced search, then posts the edited profile.
     * isValidUsername results: 2 is a length error, 3 a character error, 1 valid. An empty
     * username or any other result does nothing. The stored search is replaced before the request,
     * whatever the server later answers.
     */
    private void saveEditProfile() {
        final String username = this.usernameField.getText().toString();

        if(!username.equals("")) {
            final int usernameCheck = FCUtilities.isValidUsername(username);
            if (usernameCheck == 2) {
                this.usernameField.error();
                FCAlert.showAlert(this.context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_username_length"));
            }
            else if (usernameCheck == 3) {
                this.usernameField.error();
                FCAlert.showAlert(this.context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_username_chars"));
            }
            else if (usernameCheck == 1) {
                this.usernameField.dark();
                this.hideSoftKeyboard();

                // The new search copies the current one and overrides city (when a city pair is
                // set), country, sex filters and orientation from the edited profile.
                // FCAdvancedSearchService.reset() follows, so later reads start from what was just
                // stored.
                final FCAdvancedSearch actualAdvancedSearch = FCAdvancedSearchService.get();
                final FCAdvancedSearch advancedSearch = new FCAdvancedSearch();
                advancedSearch.setId(actualAdvancedSearch.getId());
                advancedSearch.setAgeFrom(actualAdvancedSearch.getAgeFrom());
                advancedSearch.setAgeTo(actualAdvancedSearch.getAgeTo());
                advancedSearch.setCityName(actualAdvancedSearch.getCityName());
                advancedSearch.setIdCity(actualAdvancedSearch.getIdCity());
                if (this.actualCity.size() > 1) {
                    advancedSearch.setIdCity(this.actualCity.get(0));
                    advancedSearch.setCityName(this.actualCity.get(1));
                }
                advancedSearch.setCountryCode(this.profile.getCountryCode());
                advancedSearch.setOnline(actualAdvancedSearch.getOnline());
                advancedSearch.setHasPhoto(actualAdvancedSearch.getHasPhoto());
                advancedSearch.setPagination(actualAdvancedSearch.getPagination());
                final JsonArray sexFromArr = new JsonArray();
                // Sex preferences are turned into numbers by FCProfileService.sexToNumber and
                // stored as a JSON array of those numbers.
                for (Integer num : FCProfileService.sexToNumber(this.profile.getSexPreferences())) {
                    sexFromArr.add(new JsonPrimitive(num));
                }
                advancedSearch.setSexFromArr(sexFromArr);
                advancedSearch.setSexualOrientation(this.profile.getSexualOrientation());
                FCStorageService.get().setAdvancedSearch(advancedSearch);
                FCAdvancedSearchService.reset();

                // The chosen city is copied into the profile only now, just before it is
                // serialized.
                if (this.actualCity.size() > 1) {
                    this.profile.setCityId(this.actualCity.get(0));
                    this.profile.setCityName(this.actualCity.get(1));
                }

                this.profile.setUsername(username);
                final JsonObject jo = this.profile.toJson();
                // Tells the server whether this is the signed-in user's own profile.
                jo.addProperty("isMyProfile", !this.isOther);

                this.showLoading();
                FCWebService.request("/profile/edit", jo, true, new FCWebCallbackListener() {
                    @Override
                    public void callback(final JsonObject json, final Exception e) {
                        App.print(json);
                        hideLoading();
                        if (json != null) {
                            // On success, the three FCProfileService flags are set, edit mode ends
                            // and the profile is reloaded. A failure naming the username field
                            // keeps edit mode and marks the field. A failure without a field
                            // leaves edit mode and reloads. A null reply only hides the loading
                            // indicator.
                            if (FCUtilities.getJsonBool(json, "result")) {
                                showFeed(FCTranslate.t("translate_feed_changes_saved"));

                                FCProfileService.profileEditedSearch = true;
                                FCProfileService.profileEditedAdvancedSearch = true;
                                FCProfileService.profileEditedGallery = true;

                                editingProfile = false;
                                getProfile();
                            }
                            else {
                                final String field = FCUtilities.getJsonString(json, "field");
                                if (!field.equals("")) {
                                    if (field.equals("username")) {
                                        usernameField.error();
                                        FCAlert.showAlert(context, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_username_used"));
                                    }
                                }
                                else {
                                    editingProfile = false;
                                    getProfile();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The country list arrives asynchronously and is stored; the screen is rebuilt so country
     * names replace the "..." placeholder.
     */
    private void getCountries() {
        FCCountriesManager.getCountries(new FCCallbackListener<List<FCButtonValue>>() {
            @Override
            public void callback(List<FCButtonValue> response) {
                countries = response;
                loadView();
            }
        });
    }

    /**
     * Linear search of the loaded countries by code; returns "..." when the list is empty or has
     * no match.
     */
    private String getCountryNameByCode(final String countryCode) {
        for (FCButtonValue fb : this.countries) {
            if (fb.getValue().equals(countryCode)) {
                return fb.getTitle();
            }
        }
        return "...";
    }

    /**
     * Adds the public and private tab icons, each half of width-20 wide. The active tab is red
     * with a 4-unit underline at y = 40, and a 1-unit separator sits at y = 44. Example with width
     * 360: buttonWidth = 340/2 = 170, so the private tab starts at x = 170.
     */
    private void addProfilePhotos() {

        final int width = this.width - (5 * 4);
        final int buttonWidth = width / 2;
        final FCView profilePhotosView = new FCView().frame(0, 20, width, 7 * 10);
        final FCIconButton publicPhotoIcon =
                new FCIconButton(Color.WHITE, Ionicons.Icon.ion_ios_camera, 25,
                        (!this.showPrivatePhotos ? FCColor.flatRed : FCColor.flatGray))
                        .frame(0, 0, buttonWidth, 4 * 10);
        publicPhotoIcon.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublicPhotos();
            }
        });
        profilePhotosView.addView(publicPhotoIcon);
        if (!this.showPrivatePhotos) {
            final FCView activeTabUnderline = new FCView().frame(0, 40, buttonWidth, 4).backgroundColor(FCColor.flatRed);
            profilePhotosView.addView(activeTabUnderline);
        }

        final FCIconButton privatePhotoIcon =
                new FCIconButton(Color.WHITE, Ionicons.Icon.ion_ios_locked, 25,
                        (this.showPrivatePhotos ? FCColor.flatRed : FCColor.flatGray))
                        .frame(buttonWidth, 0, buttonWidth, 4 * 10);
        privatePhotoIcon.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivatePhotos();
            }
        });
        profilePhotosView.addView(privatePhotoIcon);
        if (this.showPrivatePhotos) {
            final FCView activeTabUnderline = new FCView().frame(buttonWidth, 40, buttonWidth, 4).backgroundColor(FCColor.flatRed);
            profilePhotosView.addView(activeTabUnderline);
        }
        final FCView separator = new FCView().frame(0, 44, width, 1).backgroundColor(FCColor.flatWhite);
        profilePhotosView.addView(separator);
        this.table.addView(profilePhotosView);
    }

    /**
     * Rebuilds at once with the cached public list, then fetches a fresh one; the loader rebuilds
     * again when it answers.
     */
    private void showPublicPhotos() {
        this.showPrivatePhotos = false;
        this.loadView();
        this.loadPublicPhotos();
    }
    
    /**
     * Same as showPublicPhotos for the private tab and list.
     */
    private void showPrivatePhotos() {
        this.showPrivatePhotos = true;
        this.loadView();
        this.loadPrivatePhotos();
    }

    /**
     * Adds the list for the active tab only when it holds photos; an empty list adds nothing below
     * the tabs.
     */
    private void addProfilePhotosList() {
        if (!this.showPrivatePhotos) {
            if (this.publicPhotos.size() > 0) {
                this.table.addView(this.getPhotosView(this.publicPhotos));
            }
        }
        else {
            if (this.privatePhotos.size() > 0) {
                this.table.addView(this.getPhotosView(this.privatePhotos));
            }
        }
    }

    /**
     * Builds one entry per photo: a square image, a half-transparent cover, a close button in edit
     * mode, and a bottom bar with the title, heart and like count. The like state and count are
     * read from the field list picked by showPrivatePhotos, so callers pass that same list. Each
     * handler captures its loop index i.
     */
    private FCView getPhotosView(final List<FCProfilePhoto> photos) {
        final int width = this.width - (5 * 4);
        final FCView photosView = new FCView().frame(0, 0, width, TableRow.LayoutParams.WRAP_CONTENT);
        photosView.setPadding(0, FCUtilities.dpToPx(10), 0, FCUtilities.dpToPx(5 * 11));
        if (photos.size() > 0) {
            for (int i = 0; i < photos.size(); i ++) {
                final FCProfilePhoto photo = photos.get(i);
                final FCView coverView = new FCView();
                coverView.setAlpha(0.5f);
                coverView.setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT));
                final FCImageView photoView = new FCImageView().frame(0, 0, width, width).aspect(ImageView.ScaleType.CENTER_CROP);
                photoView.setPadding(0, 0, 0, FCUtilities.dpToPx(5 * 11));
                photosView.addView(photoView);
                // An empty URL starts no image load for that entry; the rest of the entry is still
                // built.
                if (!photo.getUrl().equals("")) {
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            picasso
                                    .load(photo.getUrl())
                                    .placeholder(FCUtilities.placeholder(250))
                                    .resize(FCUtilities.dpToPx(width), 0)
                                    .into(photoView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                        }
                                        @Override
                                        public void onError() { }
                                    });
                        }
                    };
                    runnable.run();
                }
                photosView.addView(coverView);
                if (this.editingProfile) {
                    // The close button sits in the top-right corner, 50 units square, and removes
                    // the photo at the captured position.
                    final int index = i;
                    final FCIconButton closePhotoIcon =
                            new FCIconButton(FCColor.alphaBlack(120), Ionicons.Icon.ion_ios_close_empty, 20, Color.WHITE)
                                    .frame(width - (5 * 10), 0, 5 * 10, (5 * 10));
                    closePhotoIcon.click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removePhoto(index);
                        }
                    });
                    photosView.addView(closePhotoIcon);
                }
                // The description bar is 55 dp tall and pinned to the bottom of its parent; the
                // image's 55 dp bottom padding leaves room for it.
                final int titleHeight = FCUtilities.dpToPx(5*11);
                final RelativeLayout descriptionView = new RelativeLayout(this.context);
                // Clearing the listener means taps on the bar itself do nothing; only the heart
                // and the count react.
                descriptionView.setOnClickListener(null);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descriptionView.setLayoutParams(params);
                final FCView cover = new FCView().frame(0, 0, width, titleHeight).backgroundColor(Color.WHITE);
                descriptionView.addView(cover);
                final FCTextView photoTitle = new FCTextView().frame(10, 5, width-(5*10)-50, 5*5)
                        .text(photo.getTitle()).size(13).gravity(Gravity.CENTER_VERTICAL);
                descriptionView.addView(photoTitle);

                final int index = i;
                // The heart and the count share one listener, so tapping either toggles the like
                // on the same photo.
                final View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        likePhoto(index);
                    }
                };

                final FontAwesome.Icon likeIconStatus = this.showPrivatePhotos ? (this.privatePhotos.get(i).isLiked() ? FontAwesome.Icon.faw_heart : FontAwesome.Icon.faw_heart_o) : (this.publicPhotos.get(i).isLiked() ? FontAwesome.Icon.faw_heart : FontAwesome.Icon.faw_heart_o);
                final FCIconButton likeIcon =
                        new FCIconButton(Color.WHITE, likeIconStatus, 25, FCColor.flatRed)
                                .frame(width-(5*10)-50, 5, 7*5, 7*5);
                likeIcon.click(onClickListener);
                descriptionView.addView(likeIcon);

                final int likes = this.showPrivatePhotos ? this.privatePhotos.get(i).getLikes() : this.publicPhotos.get(i).getLikes();
                final FCButton likeButton = new FCButton()
                        .frame(width-65, 5, 55, 7*5)
                        .text(likes+" "+FCTranslate.t("translate_like")).textColor(FCColor.flatRed).size(13);
                likeButton.setGravity(Gravity.CENTER_VERTICAL);
                likeButton.click(onClickListener);
                descriptionView.addView(likeButton);

                photosView.addView(descriptionView);
            }
        }
        return photosView;
    }

    /**
     * Ignores indexes past the end of the active tab's list, which can happen if the list was
     * reloaded after the button was built. Otherwise it posts the media id and reloads the active
     * tab once the server answers.
     */
    private void removePhoto(final int index) {
        if ((this.showPrivatePhotos ? this.privatePhotos : this.publicPhotos).size() > index) {
            final FCProfilePhoto photo = this.showPrivatePhotos ? this.privatePhotos.get(index) : this.publicPhotos.get(index);
            final JsonObject json = new JsonObject();
            json.addProperty("mediaId", photo.getMediaId());
            json.addProperty("isApproving", !photo.isApproved()); // se debe mandar el valor contrario
            FCWebService.request("/profile/deletephoto", json, true, new FCWebCallbackListener() {
                @Override
                public void callback(final JsonObject json, final Exception e) {
                    showFeed(FCTranslate.t("translate_feed_photo_deleted"));
                    if (!showPrivatePhotos) {
                        loadPublicPhotos();
                    }
                    else {
                        loadPrivatePhotos();
                    }
                }
            });
        }
    }

    /**
     * Toggles the like and adjusts the count before the server answers, then sends the new state
     * and rebuilds. Example: a photo with 3 likes that is not liked becomes liked with 4; tapping
     * again gives 3.
     */
    private void likePhoto(final int index) {
        if ((this.showPrivatePhotos ? this.privatePhotos : this.publicPhotos).size() > index) {
            if (!this.showPrivatePhotos) {
                this.publicPhotos.get(index).setLiked(!this.publicPhotos.get(index).isLiked());
                final int likes = this.publicPhotos.get(index).isLiked() ? this.publicPhotos.get(index).getLikes()+1 : this.publicPhotos.get(index).getLikes()-1;
                this.publicPhotos.get(index).setLikes(likes);
                this.actionLikePhoto(this.publicPhotos.get(index));
            }
            else {
                this.privatePhotos.get(index).setLiked(!this.privatePhotos.get(index).isLiked());
                final int likes = this.privatePhotos.get(index).isLiked() ? this.privatePhotos.get(index).getLikes()+1 : this.privatePhotos.get(index).getLikes()-1;
                this.privatePhotos.get(index).setLikes(likes);
                this.actionLikePhoto(this.privatePhotos.get(index));
            }
            this.loadView();
        }
    }

    /**
     * Posts the media id, shard and new like state. The reply is only printed, so the local like
     * state and count stay as likePhoto set them.
     */
    private void actionLikePhoto(final FCProfilePhoto photo) {
        final JsonObject json = new JsonObject();
        json.addProperty("mediaId", photo.getMediaId());
        json.addProperty("shard", photo.getShard());
        json.addProperty("action", photo.isLiked());

        FCWebService.request("/photo/like", json, true, new FCWebCallbackListener() {
            @Override
            public void callback(final JsonObject json, final Exception e) {
                App.print(json);
            }
        });
    }

    /**
     * Clears the public list on every reply, then fills it from the "photos" array when the result
     * is true. The screen is rebuilt only on a true result, so after a failure the old entries
     * stay drawn until the next rebuild.
     */
    private void loadPublicPhotos() {
        final JsonObject json = new JsonObject();
        json.addProperty("profileid", this.userid);
        FCWebService.request("/profile/photos", json, true, new FCWebCallbackListener() {
            @Override
            public void callback(final JsonObject json, final Exception e) {
                publicPhotos.clear();
                if (json != null) {
                    if (FCUtilities.getJsonBool(json, "result")) {
                        if (json.get("photos") != null && !json.get("photos").isJsonNull() && json.get("photos").isJsonArray()) {
                            final JsonArray photos = json.get("photos").getAsJsonArray();
                            if (photos.size() > 0) {
                                for (int i = 0; i < photos.size(); i ++) {
                                    final FCProfilePhoto photo = fetchPhoto(photos.get(i).getAsJsonObject());
                                    publicPhotos.add(photo);
                                }
                            }
                        }
                        loadView();
                    }
                }
            }
        });
    }

    /**
     * Private-photo counterpart of loadPublicPhotos, posting the same profileid to the private
     * photos endpoint and filling privatePhotos.
     */
    private void loadPrivatePhotos() {
        final JsonObject json = new JsonObject();
        json.addProperty("profileid", this.userid);
        FCWebService.request("/profile/privatephotos", json, true, new FCWebCallbackListener() {
            @Override
            public void callback(final JsonObject json, final Exception e) {
                privatePhotos.clear();
                if (json != null) {
                    if (FCUtilities.getJsonBool(json, "result")) {
                        if (json.get("photos") != null && !json.get("photos").isJsonNull() && json.get("photos").isJsonArray()) {
                            final JsonArray photos = json.get("photos").getAsJsonArray();
                            if (photos.size() > 0) {
                                for (int i = 0; i < photos.size(); i ++) {
                                    final FCProfilePhoto photo = fetchPhoto(photos.get(i).getAsJsonObject());
                                    privatePhotos.add(photo);
                                }
                            }
                        }
                        loadView();
                    }
                }
            }
        });
    }

    /**
     * Reads one photo object's fields with the FCUtilities getters and passes them to
     * FCProfilePhoto in constructor order.
     */
    private FCProfilePhoto fetchPhoto(final JsonObject photo) {
        final int mediaId = FCUtilities.getJsonInt(photo, "mediaId");
        final String url = FCUtilities.getJsonString(photo, "url");
        final boolean approved = FCUtilities.getJsonBool(photo, "approved");
        final boolean anonymous = FCUtilities.getJsonBool(photo, "anonymous");
        final boolean isLiked = FCUtilities.getJsonBool(photo, "isLiked");
        final int likes = FCUtilities.getJsonInt(photo, "likes");
        final boolean isProfile = FCUtilities.getJsonBool(photo, "isProfile");
        final String shard = FCUtilities.getJsonString(photo, "shard");
        final String title = FCUtilities.getJsonString(photo, "title");
        final String description = FCUtilities.getJsonString(photo, "description");
        return new FCProfilePhoto(mediaId, url, approved, anonymous, isLiked, likes, isProfile, shard, title, description);
    }
}
