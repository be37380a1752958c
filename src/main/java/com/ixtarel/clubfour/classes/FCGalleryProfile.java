/*
 * One gallery item: a photo and the id, media id, shard and like flag of its owner, all set by the
 * constructor. The owner details are filled in later by the setters. username and the city fields
 * start as "" and age starts at 0, so getUsername does not return null unless null is passed to
 * setUsername.
 */
package com.ixtarel.clubfour.classes;

/**
 * One gallery photo and its owner. Anonymous until setAnonymous(false); only then are the
 * username, age and city set.
 */
public class FCGalleryProfile {

    private int userid;
    private String photo;
    private int mediaId;
    private int mediaType;
    private String shard;
    private boolean isLiked;
    /**
     * Starts as true, and nothing but setAnonymous changes it.
     */
    private boolean anonymous = true;
    private String username = "";
    private int age;
    private String cityId = "";
    private String cityName = "";

    /**
     * Only the media fields and the like state come in here. The identity fields keep their
     * defaults until the setters run.
     */
    public FCGalleryProfile(int userid, String photo, int mediaId, int mediaType, String shard, boolean isLiked) {
        this.userid = userid;
        this.photo = photo;
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.shard = shard;
        this.isLiked = isLiked;
    }

    public boolean isAnonymous() { return anonymous; }

    public void setAnonymous(boolean anonymous) { this.anonymous = anonymous; }

    public int getUserid() { return userid; }

    public String getPhoto() { return photo; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public int getAge() { return age; }

    public void setAge(int age) { this.age = age; }

    public void setCityId(String cityId) { this.cityId = cityId; }

    public void setCityName(String cityName) { this.cityName = cityName; }

    public boolean isLiked() { return isLiked; }

    /**
     * Only the flag changes. This class keeps no like count.
     */
    public void setLiked(boolean liked) { isLiked = liked; }

    public int getMediaId() { return mediaId; }

    public String getShard() { return shard; }
}
