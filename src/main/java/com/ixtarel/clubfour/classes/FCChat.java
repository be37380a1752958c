/*
 * Data for one conversation row. The constructor fixes the partner's id, name, photo and age. The
 * last message, its sent flag and its dates can be changed afterwards through the setters.
 */
package com.ixtarel.clubfour.classes;

/**
 * One conversation of the chat list, passed on to the chat detail.
 */
public class FCChat {

    private int userid;
    private String username;
    private String photo;
    private String message;
    private int age;
    private int sex;
    private boolean isSent;
    private String dateSent;
    private String dateRead;
    private String tRemain;
    /**
     * This display string is kept apart from dateSent. setDateSent does not touch it, so after an
     * update it can show an older date than dateSent.
     */
    private String dateSentStr;

    /**
     * Eleven positional arguments, with seven Strings in a row among them, so the compiler cannot
     * catch two swapped text values.
     */
    public FCChat(int userid, String username, String photo, String message, int age, int sex,
                  boolean isSent, String dateSent, String dateRead, String tRemain, String dateSentStr) {
        this.userid = userid;
        this.username = username;
        this.photo = photo;
        this.message = message;
        this.age = age;
        this.sex = sex;
        this.isSent = isSent;
        this.dateSent = dateSent;
        this.dateRead = dateRead;
        this.tRemain = tRemain;
        this.dateSentStr = dateSentStr;
    }

    public int getUserid() { return userid; }

    public String getUsername() { return username; }

    public String getPhoto() { return photo; }

    public String getMessage() { return message; }

    /**
     * setMessage, setSent, setDateSent and setDateRead are the only mutators. The identity fields
     * set by the constructor stay as they were.
     */
    public void setMessage(String message) { this.message = message; }

    public int getAge() { return age; }

    public boolean isSent() { return isSent; }

    public void setSent(boolean sent) { isSent = sent; }

    public void setDateSent(String dateSent) { this.dateSent = dateSent; }

    /**
     * "" when the message was not read.
     */
    public String getDateRead() { return dateRead != null ? dateRead : ""; }

    /**
     * Storing null here is allowed, because getDateRead turns it into "".
     */
    public void setDateRead(String dateRead) { this.dateRead = dateRead; }

    public String getDateSentStr() { return dateSentStr; }
}
