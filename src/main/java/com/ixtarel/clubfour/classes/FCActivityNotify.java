/*
 * Value object for one notification entry. The constructor takes all ten values in a fixed order,
 * and only the photo, username, text and creation date can be read back. There are no setters.
 */
package com.ixtarel.clubfour.classes;

/**
 * One entry of the notifications list.
 */
public class FCActivityNotify {

    private int userId;
    private int id;
    private int objectId;
    private String username;
    private String photo;
    private String text;
    private boolean isOnline;
    private boolean isNew;
    private boolean banned;
    private String creationDate;

    /**
     * The arguments are positional and several share a type (three ints, three booleans, four
     * strings), so swapping userId, id and objectId, or two of the flags, still compiles.
     */
    public FCActivityNotify(int userId, int id, int objectId, String username, String photo, String text,
                            boolean isOnline, boolean isNew, boolean banned, String creationDate) {
        this.userId = userId;
        this.id = id;
        this.objectId = objectId;
        this.username = username;
        this.photo = photo;
        this.text = text;
        this.isOnline = isOnline;
        this.isNew = isNew;
        this.banned = banned;
        this.creationDate = creationDate;
    }

    public String getPhoto() { return photo; }

    public String getUsername() { return username; }

    public String getText() { return text; }

    public String getCreationDate() { return creationDate; }
}
