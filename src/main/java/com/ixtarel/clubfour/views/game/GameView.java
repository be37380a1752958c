/*
 * Runs a vote-based profile game: getGame asks /game for the user's state, a queue of profile ids
 * and the first profile, and loadView rebuilds the screen from the fields that result sets. The
 * screen is a photo card, dislike, profile and like buttons, and optional overlays for a blocked
 * user or a mutual match. Each vote goes to /game/vote. The reply can open the match overlay,
 * block play at the vote cap, or drop the voted id and fetch the next profile through /profiles.
 * All drawing reads the shared fields profile, cantPlay and showMatch, so every change to them is
 * followed by a call to loadView.
 */
package com.ixtarel.clubfour.views.game;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.FCUserProfile;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCCircleImageView;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameView extends FCTabView {

    /**
     * profile is the card on screen; matchProfile keeps the profile that produced a mutual match,
     * so the match overlay still shows it after profile has been replaced by the next fetched one.
     */
    private FCUserProfile profile, matchProfile;

    /**
     * Compared for equality with the server's "voted" count in gameVote; an equal value blocks
     * play with code 2.
     */
    private int
            MAX_VOTE = 50;

    /**
     * canPlay becomes true only when /game reports no block. showMatch drives the match overlay.
     * isLoadingGame stops a second /game request while one is pending.
     */
    private boolean
            canPlay         = false,
            showMatch       = false,
            isLoadingGame   = false;

    /**
     * Block code: 0 means playable, and positive values select the overlay text in getGameTitle;
     * code 1 also adds the photo upload button.
     */
    private int
            cantPlay    = 0;

    /**
     * sexPref picks the bundled image for the blocked-state card. myPhoto is the user's own photo
     * URL for the match overlay, and is only loaded when non-empty.
     */
    private String
            sexPref     = "",
            myPhoto     = "";

    /**
     * Ids of queued profiles from /game; the head is the profile currently shown, and gameVote
     * removes it after each vote.
     */
    private List<String>
            arrayIds    = new ArrayList<>();

    /**
     * Kept as fields so showCantPlayView and showMatchView can remove the previous overlay before
     * adding a rebuilt one.
     */
    private FCView
            cantPlayView    = null,
            matchView;

    /**
     * Passes the translated tab title to FCTabView and pads the content table by 10dp on every
     * side.
     */
    public GameView(Context ctx, int width, int height) {
        super(ctx, width, height, FCTranslate.t("translate_game_title"));
        table.setPadding(FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10), FCUtilities.dpToPx(10));
    }

    /**
     * The VIP button is hidden at once and only shown again after the asynchronous payer check.
     * The callback hops to the UI thread before touching views, and the button appears only when
     * the check returns false and showVipButton allows it.
     */
    @Override
    protected void initView() {
        parentView.hideVipButton();
        FCPayer.check(new FCCallbackListener<Boolean>() {
            @Override
            public void callback(final Boolean result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadView();
                        if(!result && showVipButton())
                            parentView.showVipButton();
                        else
                            parentView.hideVipButton();
                    }
                });
            }
        });
    }

    /**
     * Decides whether to refetch each time the tab appears. With no profile yet, it shows the
     * spinner and fetches. While blocked, it refetches only when the card is the placeholder that
     * cantPlay builds (userid 1, username "username"), so the block is rechecked on every visit.
     * While playable, it refetches only when no match overlay is up, so the overlay is not
     * replaced.
     */
    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();

        setTopTitle(FCTranslate.t("translate_game_title"));

        if(profile == null) {
            showLoading();
            getGame();
        }
        else if(!canPlay){
            if (
                    profile != null &&
                    profile.getUserid() == 1 &&
                    profile.getUsername().equals("username")
            ) {
                getGame();
            }
        } else if(showMatch == false)
            getGame();

        hideSoftKeyboard();
    }

    /**
     * Clears the table and redraws everything from current state; nothing is drawn until a profile
     * exists. The overlays are added to this view itself rather than to the table, so they sit on
     * top of the card and buttons.
     */
    @Override
    protected void loadView() {
        table.removeAllViews();

        if(profile != null) {
            addProfilePhoto();
            addBottomButtons();
            showCantPlayView(cantPlay > 0);
            showMatchView(showMatch);
        }

        hideSoftKeyboard();
    }

    /**
     * Card geometry example: width 400 gives photoWidth 379 and photoHeight 344. The outer frame
     * is 409 tall, and a white rounded frame inset by 10 sits behind the 394-tall clipped mask
     * that holds the photo and the caption.
     */
    private void addProfilePhoto() {
        int
                photoWidth  = width-21,
                photoHeight = photoWidth - 35;

        FCView profileView = new FCView().frame(0, 0, photoWidth, photoHeight + 65);
        profileView.addView(new FCView().frame(10, 10, photoWidth-20, photoHeight + 55).backgroundColor(Color.WHITE).radius(40, 1, FCColor.flatGray));

        FCView profileMask = new FCView().frame(0, 0, photoWidth, photoHeight + 50).backgroundColor(Color.WHITE).radius(20, 1, FCColor.flatGray);
        profileMask.setClipChildren(true);
        profileMask.setClipToPadding(true);

        final FCImageView imageView = new FCImageView().frame(0, 0, photoWidth, photoHeight).aspect(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(FCColor.flatWhite);

        // Remote photos load through Picasso, resized to width-20 dp with height 0 so the aspect
        // ratio is kept, and are centre-cropped into the frame.
        if(profile.isPhotoOnline()) {
            new Runnable() {
                @Override
                public void run() {
                    picasso.load(profile.getPhoto()).placeholder(FCUtilities.placeholder(250)).resize(FCUtilities.dpToPx(width-20), 0).into(imageView);
                }
            }.run();
        } else {
            // Offline photos use the bundled image named by the profile's photo (set in cantPlay).
            imageView.image("game/" + profile.getPhoto());
        }

        profileMask.addView(imageView);

        // Caption markup: username in bold red, then age and city in grey, rendered as HTML 15
        // units below the photo.
        String userInfo = "<font color='#e74c3c'><b>" + profile.getUsername() + "</b></font> <font color='#bdc3c7'>" + profile.getAge() + ", " + profile.getCityName() + "</font>";
        profileMask.addView(new FCTextView().frame(20, photoHeight + 15, photoWidth - 40, 25).html(userInfo));

        profileView.addView(profileMask);

        table.addView(profileView);
    }

    /**
     * Centres a row of three buttons. Example: elementSize 80 gives profileSize 270, and width 400
     * gives marginLeft (400-20-270)/2 = 55. Dislike sits at x 0, the 60-wide profile button at x
     * 105 (centre 135, the row's middle, and 10 lower to centre it vertically), and like at x 190,
     * ending at 270.
     */
    private void addBottomButtons() {
        int
                elementSize = 80,
                gap         = 20,
                profileSize = elementSize + 110 + elementSize,
                marginLeft  = (width - gap-profileSize) / 2;

        FCView buttonsView = new FCView().frame(marginLeft, gap, profileSize, 120);

        FCIconButton dislikeButton = new FCIconButton(FCColor.flatRed, FontAwesome.Icon.faw_times, 35, Color.WHITE).frame(0, 0, elementSize, elementSize).radius(elementSize/2, 0, 0);
        dislikeButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameVote(false);
            }
        });
        buttonsView.addView(dislikeButton);

        FCIconButton profileButton = new FCIconButton(FCColor.flatWhite, FontAwesome.Icon.faw_user, 30, FCColor.flatGray).frame(elementSize + gap + 5, 10, elementSize-20, elementSize-20).radius(30, 0, 0);
        // Payers open the shown user's profile by userid; other users are sent to the pay page
        // instead.
        profileButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(FCPayer.isPayer()) {
                    Map<String, Object> args = new HashMap<>();
                    args.put("userid", profile.getUserid());
                    parentView.setActivity("otherprofile", args);
                } else
                    parentView.setActivity("paypage", new HashMap<String, Object>(), true);
            }
        });
        buttonsView.addView(profileButton);

        FCIconButton favoriteButton = new FCIconButton(FCColor.flatGreen, FontAwesome.Icon.faw_heart, 35, Color.WHITE).frame(elementSize + 110, 0, elementSize, elementSize).radius(elementSize/2, 0, 0);
        favoriteButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameVote(true);
            }
        });
        buttonsView.addView(favoriteButton);

        table.addView(buttonsView);
    }

    /**
     * Builds a full-size translucent white overlay with the block message. Example: height 700
     * gives marginTop (700-100-150-65)/2 = 192, so the 150-tall vertically centred title spans 192
     * to 342.
     */
    private void initCantPlayView() {
        cantPlayView = new FCView().frame(0, 0, width, height).backgroundColor(FCColor.alphaWhite(210));
        cantPlayView.setClickable(false);
        cantPlayView.setOnClickListener(null);

        String gameTitle = getGameTitle();

        int
                marginTop = (height - 100 - 150 - 65) / 2,
                margin    = 60,
                buttonH   = 45;

        FCTextView title = new FCTextView().frame(0, marginTop, width, 150).text(gameTitle).size(17).align(View.TEXT_ALIGNMENT_CENTER).textColor(Color.BLACK);
        title.setPadding(FCUtilities.dpToPx(40), 0, FCUtilities.dpToPx(40), 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        cantPlayView.addView(title);

        // Only block code 1 offers an action: a red button 20 below the title that opens the photo
        // upload activity.
        if(cantPlay == 1) {
            String uploadButtonTitle = FCTranslate.t("translate_uploadphoto").toUpperCase();
            FCButton uploadButton = new FCButton().frame(margin, marginTop+150+20, width-(margin*2), buttonH).backgroundColor(FCColor.flatRed).text(uploadButtonTitle).textColor(Color.WHITE).radius(5);
            uploadButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentView.setActivity("photoupload");
                }
            });
            cantPlayView.addView(uploadButton);
        }
    }

    /**
     * Any earlier overlay is removed first, so repeated loadView calls never stack overlays. The
     * overlay is rebuilt each time so its text follows the current cantPlay.
     */
    private void showCantPlayView(boolean show){
        if(cantPlayView != null) removeView(cantPlayView);

        if(show) {
            initCantPlayView();
            addView(cantPlayView);
        }
    }

    /**
     * Same remove-then-rebuild pattern as showCantPlayView, so the match overlay reflects the
     * current matchProfile.
     */
    private void showMatchView(boolean show) {
        if(matchView != null) removeView(matchView);

        if(show) {
            initMatchView();
            addView(matchView);
        }
    }

    /**
     * Fetches the game state. The flag drops duplicate calls and is cleared at the end of every
     * callback, including failures. On a null or unsuccessful result nothing but the spinner
     * changes. The blocked branch redraws through cantPlay, the playable branch through loadView.
     */
    private void getGame() {
        if(isLoadingGame) return;

        isLoadingGame = true;

        FCWebService.request("/game", new JsonObject(), true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject result, Exception e) {
                hideLoading();

                // sexPref and myPhoto are read before the block check, so cantPlay already sees
                // the new preference when it picks an image.
                if(result != null && FCUtilities.getJsonBool(result,"result")) {
                    if(result.get("sexualPref") != null)
                        sexPref = result.get("sexualPref").getAsString();

                    if(result.get("myPhoto") != null)
                        myPhoto = result.get("myPhoto").getAsString();

                    if(result.get("canPlay") != null) {
                        // A positive value is a block code (see getGameTitle), and 0 means the
                        // user may play.
                        int blockCode = result.get("canPlay").getAsInt();

                        if(blockCode > 0) cantPlay(blockCode);
                        else {
                            canPlay = true;
                            cantPlay = 0;
                            showMatch = false;

                            // Replaces the whole queue with the server's list rather than merging
                            // it.
                            arrayIds = FCUtilities.getJsonStringArray(result, "ids");
                            App.print(arrayIds);
                            // The first id belongs to the profile delivered in infos[0]; gameVote
                            // drops it once voted and asks /profiles for the rest of the queue.

                            if(result.get("infos") != null && result.get("infos").isJsonArray()){
                                JsonArray infos = result.get("infos").getAsJsonArray();
                                App.print(infos);

                                // Only the first profile in infos becomes the card; later entries
                                // are ignored here and fetched one at a time after votes.
                                if(infos.size() > 0 && infos.get(0) != null) {
                                    fetchProfile(infos.get(0).getAsJsonObject());
                                }
                            }

                            loadView();
                        }
                    }
                }

                isLoadingGame = false;
            }
        });
    }

    /**
     * Builds a new FCUserProfile from the JSON fields and assigns it to profile. It does not
     * redraw; callers call loadView when the card should change.
     */
    private void fetchProfile(JsonObject data) {
        int
                userid = FCUtilities.getJsonInt(data,"userid"),
                age = FCUtilities.getJsonInt(data,"age"),
                friend = FCUtilities.getJsonInt(data, "friend");
        String
                username = FCUtilities.getJsonString(data,"username"),
                cityId = FCUtilities.getJsonString(data,"cityId"),
                cityName = FCUtilities.getJsonString(data,"cityName"),
                photo = FCUtilities.getJsonString(data,"photo");
        boolean
                isOnline	= FCUtilities.getJsonBool(data,"isOnline"),
                favorite	= FCUtilities.getJsonBool(data,"favorite"),
                banned	    = FCUtilities.getJsonBool(data,"banned");

        profile = new FCUserProfile(userid, username, age, cityName, cityId, photo, true, isOnline, favorite, friend, banned, 0);
    }

    /**
     * Sends the shown profile's id and the vote. The spinner is cleared when /game/vote answers,
     * even though /profiles may still be pending.
     */
    private void gameVote(boolean like) {
        showLoading();
        JsonObject data = new JsonObject();
        data.addProperty("profileid", profile.getUserid());
        data.addProperty("vote", like);

        FCWebService.request("/game/vote", data, true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject result, Exception e) {
                hideLoading();

                if(result != null) {
                    final boolean isMatch = FCUtilities.getJsonBool(result,"isMutual");
                    // matchProfile captures the voted profile before the next fetch can overwrite
                    // profile.
                    if(result.get("isMutual") != null && result.get("isMutual").getAsBoolean()) {
                        showMatch = true;
                        matchProfile = profile;
                        loadView();
                    }

                    // Example: ids [a,b,c] after voting on a leaves [b,c]; /profiles is asked for
                    // b and c, and b becomes the card. When the queue is already empty, no request
                    // is made and the card stays.
                    if(result.get("voted") != null) {
                        int voted = result.get("voted").getAsInt();
                        if(voted == MAX_VOTE) cantPlay(2);
                        else if(arrayIds.size() > 0){
                            JsonObject data = new JsonObject();
                            arrayIds.remove(0);
                            data.add("users", FCUtilities.listToJsonArray(arrayIds));
                            App.print(data);
                            FCWebService.request("/profiles", data, true, new FCWebCallbackListener() {
                                @Override
                                public void callback(JsonObject result, Exception e) {
                                    App.print(result);
                                    if(result != null && result.get("profiles") != null && result.get("profiles").isJsonArray()) {
                                        JsonArray infos = result.get("profiles").getAsJsonArray();
                                        if(infos.size() > 0) {
                                            fetchProfile(infos.get(0).getAsJsonObject());
                                            // During a match the redraw is skipped so the overlay
                                            // stays up; the new card appears when the Continue
                                            // button calls loadView.
                                            if(isMatch == false) loadView();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Enters the blocked state and builds a placeholder card that is drawn under the overlay. Its
     * userid 1 and username "username" are what viewWillAppear tests to recognise it. The photo is
     * bundled (not online) and chosen by sexPref "m" or "f".
     */
    private void cantPlay(final int blockCode) {
        canPlay = false;
        cantPlay = blockCode;
        showMatch = false;

        profile = new FCUserProfile(1, "", false, false);
        profile.setUsername("username");
        profile.setAge(22);
        profile.setCityName("Milan");
        profile.setPhotoOnline(false);

        switch (sexPref) {
            case "m":
                profile.setPhoto("game_fake_m.jpg");
                break;
            case "f":
                profile.setPhoto("game_fake_f.jpg");
                break;
            default:
                // Any other preference picks an image at random: an even nextInt(10) result gives
                // "f", an odd one gives "m".
                Random rand = new Random();
                String randomSex = rand.nextInt(10) % 2 == 0 ? "f" : "m";
                profile.setPhoto("game_fake_" + randomSex + ".jpg");
                break;
        }

        loadView();
    }

    /**
     * Maps block codes 1, 2 and 3 to their translation keys and returns the translated text.
     */
    private String getGameTitle() {
        String titleKey = "";

        if(cantPlay == 1) titleKey = "translate_game_cantplay_nophoto";
        else if(cantPlay == 2) titleKey = "translate_game_cantplay_vote";
        else if(cantPlay == 3) titleKey = "translate_game_cantplay_photoappr";

        return FCTranslate.t(titleKey);
    }

    /**
     * matchView is always created, but it stays empty when matchProfile is null. Otherwise it
     * holds a dark backdrop, a title, a subtitle naming the matched user, a photo row and two
     * buttons.
     */
    private void initMatchView() {
        matchView = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if(matchProfile != null) {
            FCView
                    backView    = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(150)),
                    photoView;
            matchView.addView(backView);

            FCTextView matchTitle = new FCTextView().frame(30, 20, width-60, 120).text(FCTranslate.t("translate_game_match_title")).size(40).align(View.TEXT_ALIGNMENT_CENTER).textColor(Color.WHITE).bold();
            matchView.addView(matchTitle);

            String username = matchProfile.getUsername();
            Map<String, String> subtitleArgs = new HashMap<>();
            subtitleArgs.put("username", username);
            // The username is passed as a named argument so the translation can place it in the
            // subtitle text.
            String subtitle = FCTranslate.t("translate_game_match_subtitle", subtitleArgs);

            FCTextView matchSubtitle = new FCTextView().frame(40, 150, width-80, 50).text(subtitle).size(18).align(View.TEXT_ALIGNMENT_CENTER).textColor(Color.WHITE).bold();
            matchView.addView(matchSubtitle);

            // own photo, heart icon and matched profile photo
            photoView = new FCView().frame(40, 210, width-80, 90);

            FCCircleImageView
                    myProfileView = new FCCircleImageView(context).frame(0, 0, 90, 90);
            myProfileView.setBorderWidth(FCUtilities.dpToPx(2));
            myProfileView.setBorderColor(Color.WHITE);
            photoView.addView(myProfileView);

            if(!myPhoto.equals("")) {
                picasso.load(myPhoto).resize(FCUtilities.dpToPx(90), 0).into(myProfileView);
            }

            // The photo row is width-80 wide: own photo at the left, the 50-wide heart centred at
            // (width-80-50)/2, and the matched photo at width-80-90 so it ends flush right.
            FCImageView heartIcon = new FCImageView().frame((width-80-50)/2, 20, 50, 50);
            heartIcon.image(new FCIcon().icon(FontAwesome.Icon.faw_heart).sizeDp(50).color(Color.WHITE));
            photoView.addView(heartIcon);

            FCCircleImageView matchProfileView = new FCCircleImageView(context).frame(width-80-90, 0, 90, 90);
            matchProfileView.setBorderWidth(FCUtilities.dpToPx(2));
            matchProfileView.setBorderColor(Color.WHITE);
            photoView.addView(matchProfileView);

            if(!matchProfile.getPhoto().equals("")) {
                picasso.load(matchProfile.getPhoto()).resize(FCUtilities.dpToPx(90), 0).into(matchProfileView);
            }

            matchView.addView(photoView);

            // buttons view
            int
                    marginLeft  = 50,
                    buttonW     = width - (marginLeft*2),
                    buttonH     = 45;

            FCView buttonsView = new FCView().frame(marginLeft, 335, buttonW, 120);

            String
                    continueTitle   = FCTranslate.t("translate_game_match_continue").toUpperCase(),
                    profileTitle    = FCTranslate.t("translate_game_match_gotoprofile");
            FCButton
                    continueButton = new FCButton().frame(0, 0, buttonW, buttonH).text(continueTitle).size(16).backgroundColor(FCColor.flatRed).textColor(Color.WHITE).radius(5),
                    profileButton  = new FCButton().frame(0, buttonH+15, buttonW, buttonH).text(profileTitle).size(16).backgroundColor(Color.WHITE).textColor(FCColor.flatRed).radius(5);
            // Clearing showMatch before loadView removes the overlay and shows whatever card was
            // fetched while it was visible.
            continueButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMatch = false;
                    loadView();
                }
            });
            buttonsView.addView(continueButton);
            profileButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same payer rule as the card's profile button, but it targets the matched
                    // user, who may differ from the current card.
                    if(FCPayer.isPayer()) {
                        Map<String, Object> args = new HashMap<>();
                        args.put("userid", matchProfile.getUserid());
                        parentView.setActivity("otherprofile", args);
                    } else
                        parentView.setActivity("paypage", new HashMap<String, Object>(), true);
                }
            });
            buttonsView.addView(profileButton);

            matchView.addView(buttonsView);
        }
    }
}
