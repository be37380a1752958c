/*
 * One photo of a profile. The constructor sets the media id, URL, approval and anonymity flags,
 * like state and count, shard and texts. Afterwards only the like flag and the like count can
 * change.
 */
package com.ixtarel.clubfour.classes;

/**
 * One photo of a profile, public or private, with its like state.
 */
public class FCProfilePhoto {

    private int mediaId;
    private String url;
    private boolean approved;
    private boolean anonymous;
    private boolean isLiked;
    private int likes;
    private boolean isProfile;
    private String shard;
    private String title;
    private String description;

    /**
     * Ten positional arguments, with four booleans and four Strings among them. A swap of two of
     * the same type still compiles.
     */
    public FCProfilePhoto(int mediaId, String url, boolean approved, boolean anonymous, boolean isLiked,
                          int likes, boolean isProfile, String shard, String title, String description) {
        this.mediaId = mediaId;
        this.url = url;
        this.approved = approved;
        this.anonymous = anonymous;
        this.isLiked = isLiked;
        this.likes = likes;
        this.isProfile = isProfile;
        this.shard = shard;
        this.title = title;
        this.description = description;
    }

    public String getUrl() { return url; }

    public String getTitle() { return title; }

    public boolean isLiked() { return isLiked; }

    /**
     * Changes only the flag. The caller has to adjust the count with setLikes too, or the two get
     * out of step.
     */
    public void setLiked(boolean liked) { isLiked = liked; }

    public int getLikes() { return likes; }

    public void setLikes(int likes) { this.likes = likes; }

    public int getMediaId() { return mediaId; }

    public boolean isApproved() { return approved; }

    public String getShard() { return shard; }
}
