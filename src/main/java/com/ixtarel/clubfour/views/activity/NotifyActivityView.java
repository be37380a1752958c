/*
 * Shows a tab listing notification activities. Each time the tab appears, it resets the
 * notification count and then requests the first page from "/activities". That callback rebuilds
 * the activities list and a pagination over the returned ids, and loadView then redraws the table
 * from the list. Asking for more runs getMore, which takes the next chunk of ids from the
 * pagination, requests their details from "/activities/infos" and appends them to the same list
 * through fetchActivities. The two request paths share the activities list, the ids list and the
 * inherited pagination.
 */
package com.ixtarel.clubfour.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TableRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.FCConfig;
import com.ixtarel.clubfour.classes.FCActivityNotify;
import com.ixtarel.clubfour.classes.FCPagination;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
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

public class NotifyActivityView extends FCTabView {
    /**
     * Used both as the page size of the first request and as the chunk size the pagination hands
     * out for later loads.
     */
    private int PAGINATION_MAX = 10;
    /**
     * Sent as "type" in both the first request and every load-more request, so both paths ask for
     * the same kind of activity.
     */
    private int TYPE_NOTIFY = 6;
    
    private List<FCActivityNotify> activities = new ArrayList<FCActivityNotify>();
    private List<String> ids = new ArrayList<String>();
    
    public NotifyActivityView(Context context, int width, int height) {
        super(context, width, height, FCTranslate.t("translate_activity_notify_title"));
        table.setPadding(0, FCUtilities.dpToPx(10), 0, 0);
        
        this.addLoadMore();
    }

    @Override
    protected void initView() {
        String parentKey = this.getSender();
        // An empty sender leaves the parent as it is, while any other value is passed to
        // setParent; notifyReset on parentView is set in either case.
        if(!parentKey.equals("")) this.setParent(parentKey);
        parentView.notifyReset = true;
    }

    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        this.setTopTitle(FCTranslate.t("translate_activity_notify_title"));
        // The reset runs before the fetch starts, so it does not wait on the request or depend on
        // its success.
        FCActivitiesProvider.resetNotifications();
        this.getActivities();
    }
    
    @Override
    protected void loadView() {
        // Old rows are removed first, so each call redraws the whole list instead of adding to it.
        table.removeAllViews();
        if (activities.size() > 0) this.addActivities(); else this.addEmptyMessage();
    }
    
    private void addEmptyMessage() {
        table.addView(FCUtilities.getEmptyMessageView(width, height,
                FCTranslate.t("translate_activity_empty")));
    }
    
    private void getActivities() {
        // Clearing the flag marks this as a fresh first-page load rather than a load-more.
        isLoadingMore = false;
        this.showLoading();
        JsonObject parameters = new JsonObject();
        parameters.addProperty("pagination", PAGINATION_MAX);
        parameters.addProperty("type", TYPE_NOTIFY);
        
        FCWebService.request("/activities", parameters, true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject response, Exception e) {
                App.print("- ACTIVITIES -");
                App.print(response);
                
                // Both lists and the pagination are cleared before parsing, even when the request
                // fails, so a reload replaces the old rows, and a failed call ends on the empty message.
                activities.clear();
                ids.clear();
                pagination = new FCPagination(new ArrayList<Object>(), PAGINATION_MAX);
                
                if (response != null && FCUtilities.getJsonBool(response, "result")) {
                    if (response.get("infos") != null && response.get("infos").isJsonArray()) {
                        JsonArray array = response.get("infos").getAsJsonArray();
                        if (array.size() > 0) fetchActivities(array);
                    }
                    
                    if (response.get("ids") != null && response.get("ids").isJsonArray()) {
                        JsonArray array = response.get("ids").getAsJsonArray();
                        if (array.size() > 0) {
                            for (JsonElement element : array) {
                                String id = element.getAsString();
                                ids.add(id);
                            }
                            // Pagination is rebuilt only when the response holds at least one id.
                            // With none, the empty pagination set above stays. Ids are handed
                            // out later in chunks of PAGINATION_MAX.
                            pagination = new FCPagination(FCUtilities.listObject(ids), PAGINATION_MAX);
                        }
                    }
                }
                
                // The table is redrawn before the loader is hidden, so the loader stays up during
                // the rebuild.
                loadView();
                hideLoading();
            }
        });
    }
    
    private void fetchActivities(JsonArray array) {
        // Rows are appended without clearing the list, so the first-page path clears it
        // beforehand, while getMore relies on this to add to the rows already loaded.
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if(object != null) {
                int userId = FCUtilities.getJsonInt(object, "userid");
                int id = FCUtilities.getJsonInt(object, "id");
                int objectId = FCUtilities.getJsonInt(object, "objectId");
                
                String username = FCUtilities.getJsonString(object, "username");
                String photo = FCUtilities.getJsonString(object, "photo");
                
                boolean isOnline = FCUtilities.getJsonBool(object, "isOnline");
                boolean isNew = FCUtilities.getJsonBool(object, "isNew");
                boolean banned = FCUtilities.getJsonBool(object, "banned");
                
                String creationDate = FCUtilities.getJsonString(object, "creationDate");
                
                // Point photo URLs at the configured app domain
                if (photo.contains("app-host.example")) {
                    // Only the host part is replaced, and only when the URL contains it; any other
                    // photo URL is kept as it is.
                    photo = photo.replace("app-host.example", FCConfig.APP_DOMAIN + FCConfig.DOMAIN);
                }
                
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                // Each row's text comes from the translated template, with the username passed as
                // the "username" parameter.
                String text = FCTranslate.t("translate_activity_notify_text", params);
                
                FCActivityNotify activity = new FCActivityNotify(userId, id, objectId, username, photo,
                        text, isOnline, isNew, banned, creationDate);
                
                activities.add(activity);
            }
        }
    }
    
    private void addActivities() {
        for (int i = 0; i < activities.size(); i++) {
            FCActivityNotify activity = activities.get(i);
            // For example, a width of 400 gives a contentWidth of 380, so the labels start at x
            // 150, to the right of the 130-wide photo, and are 230 wide.
            int contentWidth = width - 20;
            
            FCView activityCell = new FCView();
            activityCell.backgroundColor(Color.WHITE);
            activityCell.setPadding(FCUtilities.dpToPx(10), FCUtilities.dpToPx(0),
                    FCUtilities.dpToPx(10), FCUtilities.dpToPx(10));
            activityCell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    FCUtilities.dpToPx(150)));
            
            FCImageView userImage = new FCImageView();
            userImage.frame(0, 0, 130, 130).aspect(ImageView.ScaleType.CENTER_CROP);
            // A height of 0 in resize keeps the photo's aspect ratio while scaling it to a 130 dp
            // width, and the CENTER_CROP view then crops it to the square frame.
            picasso.load(activity.getPhoto()).resize(FCUtilities.dpToPx(130), 0).into(userImage);
            activityCell.addView(userImage);
            
            FCTextView pUsernameLabel = new FCTextView();
            activityCell.addView(pUsernameLabel.frame(150, 30, contentWidth - 150, 25).
                    text(activity.getUsername()).size(14).bold().textColor(FCColor.flatRed));
            
            FCTextView pInfosLabel = new FCTextView();
            activityCell.addView(pInfosLabel.frame(150, 60, contentWidth - 150, 50).
                    text(activity.getText()).size(14));
            
            String creationDate = activity.getCreationDate();
            
            FCTextView pDateLabel = new FCTextView();
            activityCell.addView(pDateLabel.frame(150, 100, contentWidth - 150, 25).
                    text(creationDate).size(12));
            
            // Every row except the last gets a 1-high separator at y 139, so with three activities
            // only rows 0 and 1 get one.
            if (i < activities.size() - 1) {
                FCView separatorView = new FCView().frame(0, 139, contentWidth, 1).backgroundColor(FCColor.flatGray);
                activityCell.addView(separatorView);
            }
            table.addView(activityCell);
        }
    }
    
    @Override
    protected void getMore() {
        super.getMore();
        // The pagination supplies the next chunk of ids; once it has none left, the list comes
        // back empty.
        List<String> listIds = FCUtilities.listString(pagination.next());
        // An empty chunk turns off further load-more calls, and no request is sent.
        enableLoadingMore = (listIds.size() > 0);
        
        if (listIds.size() > 0) {
            this.addLoadingMore();
            // Requested ids are removed from ids, so that list holds only the ids not yet asked
            // for.
            for (int i = 0; i < listIds.size(); i++) ids.remove(listIds.get(i));
            
            JsonObject parameters = new JsonObject();
            parameters.addProperty("type", TYPE_NOTIFY);
            // Only the ids of this chunk are sent, with the same type as the first request, so the
            // server returns details for just these rows.
            parameters.add("ids", FCUtilities.listToJsonArray(listIds));
            
            FCWebService.request("/activities/infos", parameters, true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject response, Exception e) {
                    // On failure nothing is appended, but stopGetMore still runs, so the load-more
                    // state ends whatever the response.
                    if (response != null && FCUtilities.getJsonBool(response, "result")) {
                        if (response.get("infos") != null && response.get("infos").isJsonArray()) {
                            JsonArray array = response.get("infos").getAsJsonArray();
                            if (array.size() > 0) fetchActivities(array);
                        }
                    }
                    stopGetMore();
                }
            });
        }
    }
    
}
