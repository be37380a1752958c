/*
 * Shows a two-column grid of photo tiles from the "/gallery" web endpoint, each with a name and
 * age bar, a lock for anonymous entries and a like toggle. getProfiles fills profiles from the
 * response, then loadView rebuilds both columns through initMainView and addGalleryView, which
 * start the Picasso image loads and record each tile in imageViews at its profile's index.
 * finishView cancels those loads and sets downloadCancelled, which stops addGalleryView from
 * building tiles until viewWillAppear clears it and reloads the images, cache first. likeAction
 * sends likes and rolls them back on failure.
 */
package com.ixtarel.clubfour.views.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.ixtarel.clubfour.classes.FCGalleryProfile;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.profile.FCProfileService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryView extends FCTabView {

    /**
     * Even-indexed profiles go in this column and odd-indexed ones in rightLayout; loadView
     * empties both before every rebuild.
     */
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    /**
     * Sent as the "pagination" value of the "/gallery" request.
     */
    private int PAGINATION_MAX = 20;
    /**
     * Replaced only when a "/gallery" answer reports a true "result"; otherwise the previous list
     * stays and is drawn again.
     */
    List<FCGalleryProfile> profiles = new ArrayList<>();

    /**
     * Filled from the response's "ids" array, and replaced only when that array is non-empty.
     */
    private List<JsonObject> userIds = new ArrayList<>();

    /**
     * One placeholder drawable is shared by every image load of this view.
     */
    final Drawable placeholder = FCUtilities.placeholder(30);

    /**
     * Tiles of the last loadView, in creation order; the cache-first reload in viewWillAppear
     * matches them to profiles by position.
     */
    List<FCImageView> imageViews = new ArrayList<>();

    /**
     * Set by finishView and cleared in viewWillAppear; while true, addGalleryView builds nothing.
     */
    private boolean downloadCancelled = false;

    /**
     * width is passed through dpToPx, so it is in dp; for width 360 each column is 180 dp wide and
     * the right column starts at x = 180 dp.
     */
    public GalleryView (Context context, int width, int height) {
        super(context, width, height, FCTranslate.t("translate_gallery_title"));
        // Drops whatever children scrollView already has, so the two-column container becomes its
        // only child.
        scrollView.removeAllViews();
        scrollView.setPadding(
                FCUtilities.dpToPx(5),
                FCUtilities.dpToPx(5),
                FCUtilities.dpToPx(5),
                FCUtilities.dpToPx(5)
        );
        int leftWidth = width / 2;
        int rightWidth = width / 2;
        leftLayout = new LinearLayout(this.context);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                FCUtilities.dpToPx(leftWidth),
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        leftLayout.setLayoutParams(lp);

        rightLayout = new LinearLayout(this.context);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                FCUtilities.dpToPx(rightWidth),
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rightLayout.setLayoutParams(rlp);
        // Both columns are added to the same container, so the right one is shifted by setX to
        // begin where the left one ends.
        rightLayout.setX(FCUtilities.dpToPx(leftWidth));
        FCView container = new FCView();
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        container.addView(leftLayout);
        container.addView(rightLayout);

        scrollView.addView(container);
    }

    @Override
    protected void initView() {
        getProfiles();
        hideSoftKeyboard();
    }

    @Override
    protected void viewWillAppear() {
        // The flag is a static field of FCProfileService; it is reset before the refetch so each
        // edit triggers one refetch.
        if(FCProfileService.profileEditedGallery) {
            FCProfileService.profileEditedGallery = false;
            getProfiles();
        }
        setTopTitle(FCTranslate.t("translate_gallery_title"));
        parentView.hideVipButton();
        loading.setMessage(FCTranslate.t("translate_paypage_crd_loading_2"));

        final GalleryView galleryOBJ = this;
        // FCPayer.check answers through a callback, so the button change is posted with
        // runOnUiThread; until then the button stays hidden by the call above, and it is shown
        // only for a non-payer when showVipButton() is true.
        FCPayer.check(isPayer -> { galleryOBJ.runOnUiThread(() -> {
            if(!isPayer && galleryOBJ.showVipButton()) {
                galleryOBJ.parentView.showVipButton();
            } else {
                galleryOBJ.parentView.hideVipButton();
            }
        }); });
        hideSoftKeyboard();
        if(downloadCancelled) {
            // The flag must be cleared before loadView, because addGalleryView skips every tile
            // while it is set.
            downloadCancelled = false;
            // A list that answered while the view was finished has no tiles yet, so they are
            // built now.
            if(imageViews.size() < profiles.size()) loadView();
            // Same tile size as in addGalleryView; for width 360 it is (357 / 2) - 5 = 178 - 5 =
            // 173 dp, using integer division.
            int galleryWidth = (width - 3) / 2 - 5;

            for(int i = 0; i < imageViews.size(); i++) {
                final GalleryView galleryView = this;

                // A loaded tile had been switched to wrap-content, so it is set back to a square
                // until its image arrives again.
                imageViews.get(i).setLayoutParams(new RelativeLayout.LayoutParams(FCUtilities.dpToPx(galleryWidth), FCUtilities.dpToPx(galleryWidth)));

                // imageViews holds the tiles of the last loadView, one per profile of the same
                // index.
                if(profiles.size() > i) {
                    // itemIndex is a fixed copy of i for the callbacks, which run after the loop
                    // has moved on.
                    final int itemIndex = i;

                    // Reload from cache first, falling back to the network on failure
                    (new Runnable() {
                        @Override
                        public void run() {
                            // The Runnable is called directly with run(), so the load starts at
                            // once on the calling thread; NetworkPolicy.OFFLINE makes Picasso
                            // answer only from its cache.
                            galleryView.picasso.load(galleryView.profiles.get(itemIndex).getPhoto()).placeholder(galleryView.placeholder).networkPolicy(NetworkPolicy.OFFLINE).resize(FCUtilities.dpToPx(galleryWidth), 0).into(galleryView.imageViews.get(itemIndex), new Callback() {
                                @Override
                                public void onSuccess() {

                                    galleryView.imageViews.get(itemIndex).setLoaded();
                                    // After a load the tile takes the image's scaled height
                                    // instead of the square size.
                                    galleryView.imageViews.get(itemIndex).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                }

                                @Override
                                public void onError() {
                                    // This second request has no network policy, so Picasso may
                                    // fetch the photo over the network; if it also fails, nothing
                                    // further is tried.
                                    galleryView.picasso.load(galleryView.profiles.get(itemIndex).getPhoto()).placeholder(galleryView.placeholder).resize(FCUtilities.dpToPx(galleryWidth), 0).into(galleryView.imageViews.get(itemIndex), new Callback() {
                                        @Override
                                        public void onSuccess() {

                                            galleryView.imageViews.get(itemIndex).setLoaded();
                                            galleryView.imageViews.get(itemIndex).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                                }
                            });
                        }
                    }).run();
                }
            }
        }

    }

    @Override
    protected void loadView() {
        // The columns and imageViews are cleared together, so the new imageViews list lines up
        // with profiles from index 0.
        leftLayout.removeAllViews();
        rightLayout.removeAllViews();
        imageViews.clear();
        initMainView();

        hideSoftKeyboard();
    }

    @Override
    public void finishView() {
        super.finishView();
        // Later "/gallery" answers that call loadView while this is true produce no tiles.
        downloadCancelled = true;
        // The loop iterates a copy of imageViews, so it sees the tiles as they were when the view
        // finished.
        ArrayList<FCImageView> alive = new ArrayList<>(imageViews);
        for(final FCImageView imageView : alive) {
            picasso.cancelRequest(imageView);
            // The tile is left without an image until viewWillAppear loads it again.
            imageView.setImageDrawable(null);
        }
    }

    private void getProfiles() {
        // The loading indicator is hidden at the end of the callback, whatever the answer was.
        showLoading();
        JsonObject data = new JsonObject();
        data.addProperty("pagination", PAGINATION_MAX);
        final GalleryView galleryView = this;
        FCWebService.request("/gallery", data, true, (response, error) -> {
            if(response != null) {
                // On a null response or a false "result", profiles is not cleared, and the
                // loadView below redraws the old list.
                if (FCUtilities.getJsonBool(response, "result")) {
                    profiles.clear();
                    // A missing, non-array or empty "infos" leaves profiles empty after the clear
                    // above.
                    if(response.get("infos") != null && response.get("infos").isJsonArray()) {
                        JsonArray infos = response.get("infos").getAsJsonArray();
                        if(infos.size() > 0){
                            galleryView.fetchUsers(infos);
                        }
                    }
                    if(response.get("ids") != null && response.get("ids").isJsonArray()) {
                        JsonArray ids = response.get("ids").getAsJsonArray();

                        if(ids.size() > 0) {
                            userIds.clear();
                            for(JsonElement user : ids) {
                                userIds.add(user.getAsJsonObject());
                            }
                        }
                    }
                }
            }

            // This runs for every answer, failures included, so the grid is always rebuilt from
            // the current profiles.
            galleryView.loadView();

            galleryView.hideLoading();
        });
    }

    private void fetchUsers(JsonArray infos) {
        for(JsonElement element : infos) {
            JsonObject profileJson = element.getAsJsonObject();
            if(profileJson != null) {
                int userid = FCUtilities.getJsonInt(profileJson, "userid");
                String photo = FCUtilities.getJsonString(profileJson, "photo");
                int mediaId = FCUtilities.getJsonInt(profileJson, "mediaId");
                int mediaType = FCUtilities.getJsonInt(profileJson, "mediaType");
                String shard = FCUtilities.getJsonString(profileJson, "shard");
                boolean isLiked = FCUtilities.getJsonBool(profileJson, "isLiked");

                boolean isAnonymous = FCUtilities.getJsonBool(profileJson, "isAnonymous");

                FCGalleryProfile profile = new FCGalleryProfile(userid, photo, mediaId, mediaType, shard, isLiked);

                // For anonymous entries setAnonymous is not called and no name, age or city is
                // read, so isAnonymous() reports whatever the constructor leaves it.
                if(!isAnonymous) {
                    profile.setAnonymous(false);
                    profile.setUsername(FCUtilities.getJsonString(profileJson, "username"));
                    profile.setAge(FCUtilities.getJsonInt(profileJson, "age"));
                    profile.setCityId(FCUtilities.getJsonString(profileJson, "cityId"));
                    profile.setCityName(FCUtilities.getJsonString(profileJson, "cityName"));
                }

                this.profiles.add(profile);
            }
        }
    }

    private void initMainView() {
        // Profiles are taken in pairs; with 5 profiles, indexes 0, 2 and 4 go left and 1 and 3 go
        // right, and the size check handles the unpaired last one.
        for(int i = 0; i < profiles.size(); i += 2) {
            addGalleryView(i, false);

            if(profiles.size() > (i + 1)) {
                addGalleryView((i + 1), true);

            }
        }
    }

    private void addGalleryView(int index, boolean isRight) {
        // The whole tile is skipped while downloadCancelled is set.
        if(!downloadCancelled) {
            final FCGalleryProfile profile = profiles.get(index);
            final int galleryWidth = (width - 3) / 2 - 5;
            final FCView photoView = new FCView();
            final GalleryView galleryView = this;
            photoView.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            // Anonymous tiles get no click listener; others open "otherprofile" with the userid
            // for payers and "paypage" for everyone else.
            if(!profile.isAnonymous()) {
                photoView.setClickable(true);
                photoView.setOnClickListener(v -> {
                    if (FCPayer.isPayer()) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userid", profile.getUserid());
                        parentView.setActivity("otherprofile", params);
                    } else {
                        parentView.setActivity("paypage", new HashMap<String, Object>(), true);
                    }
                });
            }

            photoView.setPadding(0, 0, 0, FCUtilities.dpToPx(5));
            final FCImageView imageView = new FCImageView()
                    .aspect(ImageView.ScaleType.CENTER_CROP);
            // The image starts as a square of galleryWidth dp, showing the placeholder until the
            // photo loads.
            imageView.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(galleryWidth), FCUtilities.dpToPx(galleryWidth)));
            photoView.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(galleryWidth), LinearLayout.LayoutParams.WRAP_CONTENT));
            photoView.addView(imageView);

            (new Runnable() {
                @Override
                public void run() {
                    // resize with height 0 lets Picasso scale the height to keep the photo's
                    // aspect ratio at the given width.
                    galleryView.picasso.load(profile.getPhoto()).placeholder(galleryView.placeholder).resize(FCUtilities.dpToPx(galleryWidth), 0).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            imageView.setLoaded();
                            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        }

                        @Override
                        public void onError() {
                            // Retry the load once
                            galleryView.picasso.load(profile.getPhoto()).placeholder(galleryView.placeholder).resize(FCUtilities.dpToPx(galleryWidth), 0).into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    imageView.setLoaded();
                                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    });
                }
            }).run();

            // Because initMainView calls this with indexes 0, 1, 2 and so on, after loadView has
            // emptied the list, each tile's position here equals its profile's index.
            imageViews.add(imageView);

            RelativeLayout photoOverlay = new RelativeLayout(context);
            // Setting a click listener, even null, makes the bar clickable, so taps on it are
            // taken by the bar or its buttons rather than by the tile's listener.
            photoOverlay.setOnClickListener(null);
            // A 54 dp bar pinned to the tile's bottom edge, drawn over the photo with a
            // translucent black background.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FCUtilities.dpToPx(54));
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            photoOverlay.setLayoutParams(relativeLayoutParams);
            photoOverlay.addView(new FCView().frame(0, 0, galleryWidth, 54).backgroundColor(FCColor.alphaBlack(40)));

            if(!profile.isAnonymous()) {
                // The text leaves room for the like button; at galleryWidth 173 the text is 111
                // wide and the 40-wide button starts at x = 123.
                photoOverlay.addView(new FCTextView().frame(8, 5, (galleryWidth - 40 - 22), 27).text(profile.getUsername()).size(15F).bold().textColor(Color.WHITE));
            }
            // An age of 0 or less is not shown.
            if (profile.getAge() > 0 && !profile.isAnonymous()) {
                photoOverlay.addView(new FCTextView().frame(8, 27, (galleryWidth - 40 - 22), 27).text("" + profile.getAge()).size(14F).textColor(Color.WHITE));
            }

            if(profile.isAnonymous()) {
                photoOverlay.addView(new FCIconButton(Color.TRANSPARENT, Ionicons.Icon.ion_ios_locked, 25, Color.WHITE).frame(5, 5, 44, 44));
            }

            // The heart icon is chosen from the liked state at build time: filled when liked,
            // outlined otherwise.
            final FCIconButton likeButton = new FCIconButton(Color.TRANSPARENT, (profile.isLiked())? FontAwesome.Icon.faw_heart : FontAwesome.Icon.faw_heart_o, 40, Color.WHITE).
                    frame(galleryWidth - 40 - 10, 5, 40, 40);

            likeButton.click(v -> {
                // The icon is flipped here from the state before likeAction changes it, so it
                // already shows the new state when the request is sent.
                if(profile.isLiked()) {
                    likeButton.setIcon(FontAwesome.Icon.faw_heart_o);
                } else {
                    likeButton.setIcon(FontAwesome.Icon.faw_heart);
                }

                // The tile's profile is reached again through its index, so the click acts on
                // whatever profile is at that position in profiles.
                likeAction(index);
            });

            photoOverlay.addView(likeButton);

            photoView.addView(photoOverlay);

            if (isRight) {
                rightLayout.addView(photoView);
            } else {
                leftLayout.addView(photoView);
            }
        }
    }

    private void likeAction(int index) {
        // The local state is flipped before the request is sent, and flipped back, with its icon
        // redrawn, when the request fails. The sent "action" is the new liked value, true meaning liked.
        profiles.get(index).setLiked(!profiles.get(index).isLiked());
        // Read after the flip, so "action" carries the new state: a profile that was not liked
        // sends true.
        FCGalleryProfile profile = profiles.get(index);
        JsonObject data = new JsonObject();
        data.addProperty("mediaId", profile.getMediaId());
        data.addProperty("shard", profile.getShard());
        data.addProperty("action", profile.isLiked());

        FCWebService.request("/photo/like", data, true, (response, error) -> {
            // A null response and a false "result" both count as failure; loadView then rebuilds
            // every tile from profiles, which also restarts all image loads.
            if (response == null || !FCUtilities.getJsonBool(response, "result")) {
                profile.setLiked(!profile.isLiked());
                loadView();
            }
        });
    }
}
