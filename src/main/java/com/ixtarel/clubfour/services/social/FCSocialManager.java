package com.ixtarel.clubfour.services.social;

/**
 * Social sign-in state: the provider whose login is running and the signed-in social user.
 */
public class FCSocialManager {
    // OAuth client ids of the app at each provider (configuration)
    public static String googleClientID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    public static String mailruClientID = "YOUR_MAILRU_CLIENT_ID";
    public static String yandexClientID = "YOUR_YANDEX_CLIENT_ID";
    public static String vkontakteClientID = "YOUR_VK_CLIENT_ID";

    public static FCSocialUser user;
    private static FCSocialName socialInProgress = FCSocialName.NO_SOCIAL;

    public static void loginInProgress(FCSocialName social) {
        socialInProgress = social;
    }

    public static boolean isLoginInProgress() {
        return socialInProgress != FCSocialName.NO_SOCIAL;
    }

    public static FCSocialName getSocialInProgress() {
        return socialInProgress;
    }

    public static void setLogged(FCSocialUser socialUser) {
        user = socialUser;
        socialInProgress = FCSocialName.NO_SOCIAL;
    }

    public static void setLogged(boolean logged) {
        if (!logged) setLogged(null);
    }

    public static boolean isLogged() {
        return user != null;
    }

    /**
     * Forgets the social session. The provider SDK clients are per activity and none is at hand here.
     */
    public static void logoutAllSocial() {
        setLogged(false);
    }
}
