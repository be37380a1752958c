/*
 * Holds both sides of an open conversation: the partner's id, name, age, sex and photo, plus the
 * current member's photo in myphoto.
 */
package com.ixtarel.clubfour.classes;

/**
 * The two members of an open conversation.
 */
public class FCChatDetail {

    private int userid;
    private String username;
    private int age;
    private int sex;
    private String myphoto;
    private String photo;

    /**
     * myphoto and photo are adjacent String parameters. Passing them in the wrong order swaps the
     * two avatars without any error.
     */
    public FCChatDetail(int userid, String username, int age, int sex, String myphoto, String photo) {
        this.userid = userid;
        this.username = username;
        this.age = age;
        this.sex = sex;
        this.myphoto = myphoto;
        this.photo = photo;
    }

    public int getUserid() { return userid; }

    public String getPhoto() { return photo; }

    public String getMyphoto() { return myphoto; }
}
