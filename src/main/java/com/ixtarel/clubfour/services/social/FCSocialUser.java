/*
 * Carries the provider, token, secret, provider id, e-mail, birthdate and sex of a social sign-in.
 * getParams reads them when the backend request is built.
 */
package com.ixtarel.clubfour.services.social;

/**
 * The member as a social provider reports it. birthdate is "yyyy-M-d" or "", sex the provider's raw gender.
 */
public class FCSocialUser {
    private FCSocialName social;
    private String token;
    private String secret;
    private String id;
    private String email;
    private String birthdate;
    private String sex;

    /**
     * Seven positional arguments, six of them Strings. FCSocialLogin passes "" as the secret for
     * every provider.
     */
    public FCSocialUser(FCSocialName social, String token, String secret, String id, String email, String birthdate, String sex) {
        this.social = social;
        this.token = token;
        this.secret = secret;
        this.id = id;
        this.email = email;
        this.birthdate = birthdate;
        this.sex = sex;
    }

    public FCSocialName getSocial() { return social; }

    public String getToken() { return token; }

    public String getId() { return id; }

    public String getEmail() { return email; }

    public String getBirthdate() { return birthdate; }

    /**
     * getParams reads the value at request time. A change made before loginSuccess or
     * registerNewUser is what reaches the backend.
     */
    public void setBirthdate(String birthdate) { this.birthdate = birthdate; }

    public String getSex() { return sex; }

    /**
     * Replaces the provider's raw value. The backend receives whatever is set when the request is
     * built.
     */
    public void setSex(String sex) { this.sex = sex; }
}
