/*
 * Runs a provider's OAuth token login in a full-screen WebView with a close header and a loading
 * spinner. onCreate reads which provider FCSocialManager has in progress, builds the authorize
 * address with response_type=token and remembers the redirect URI. The WebViewClient loads every
 * navigation itself and uses two flags to tell redirects from final loads. When a finished page
 * starts with the remembered redirect URI, its parameters are parsed and handed to the matching
 * FCSocialLogin method. That method's callback, or the close button with false, ends the activity
 * with RESULT_OK or RESULT_CANCELED.
 */
package com.ixtarel.clubfour.views.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.social.FCSocialLogin;
import com.ixtarel.clubfour.services.social.FCSocialManager;
import com.ixtarel.clubfour.services.social.FCSocialName;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends FCLinearActivity {

    private WebView webView;
    private AVLoadingIndicatorView loading;
    private FCSocialLogin socialLogin;
    /**
     * Together these two flags tell a final page load apart from a step in a redirect chain.
     */
    private boolean loadingFinished = true;
    private boolean redirect = false;
    /**
     * This stays empty until onCreate sets the provider's redirect URI; while it is empty, no page
     * is treated as the login result.
     */
    private String actualSuccessURL = "";
    private FCSocialName actualSocial = FCSocialName.NO_SOCIAL;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        socialLogin = new FCSocialLogin ();
        int sw = getWidth (), sh = getHeight ();
        initWebView ();
        initLoading (sw, sh);
        initHeader (sw);
        String url = "", urlBase = "", clientID = "", responseURL = "", scope = "";
        // With no login in progress the address stays empty and nothing is loaded.
        if ( FCSocialManager.isLoginInProgress () ) {
            actualSocial = FCSocialManager.getSocialInProgress ();
            switch (actualSocial) {
                case MAILRU:
                    urlBase = "https://connect.mail.ru/oauth/authorize";
                    clientID = FCSocialManager.mailruClientID;
                    responseURL = "http://connect.mail.ru/oauth/success.html";
                    break;
                case YANDEX:
                    urlBase = "https://oauth.yandex.com/authorize";
                    clientID = FCSocialManager.yandexClientID;
                    responseURL = "fourclub://token";
                    break;
                case VK:
                    urlBase = "https://oauth.vk.com/authorize";
                    clientID = FCSocialManager.vkontakteClientID;
                    responseURL = "https://oauth.vk.com/blank.html";
                    scope = "&scope=profile,email";
                    break;
            }
            actualSuccessURL = responseURL;
            // For VK this is the authorize base, then ?client_id= and the VK id, then
            // &response_type=token&redirect_uri= and the blank.html redirect, then
            // &scope=profile,email. The other providers get no scope.
            url = urlBase + "?client_id=" + clientID + "&response_type=token&redirect_uri=" + responseURL + scope;
        }

        if ( !url.equals("") ) webView.loadUrl ( url );
        App.print ("[WEBVIEW] START URL = " + url);

    }

    private void initWebView () {
        webView = new WebView (this);
        webView.setLayoutParams ( new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        // The top padding leaves room for the close header that is laid over the page.
        webView.setPadding (0, FCUtilities.dpToPx (50), 0, 0);
        webView.setBackgroundColor (Color.WHITE);
        webView.setWebViewClient ( new WebViewClient (){

            // A navigation that arrives before the previous load finished is marked as a redirect.
            // The WebView then loads the address itself and returns true, so every step passes
            // through these callbacks.
            public boolean shouldOverrideUrlLoading (WebView view, String urlNewString) {
                if (!loadingFinished) redirect = true;
                loadingFinished = false;
                webView.loadUrl (urlNewString);
                return true;
            }

            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                super.onPageStarted (view, url, favicon);
                loadingFinished = false;
                loading.show ();
            }

            public void onPageFinished (WebView view, String url) {
                // A load counts as finished only when no redirect was seen; otherwise the redirect
                // flag is cleared and the next finish is awaited.
                if (!redirect) {
                    loadingFinished = true;
                }
                if (loadingFinished && !redirect) {
                    // Query and fragment may carry the access token
                    App.print ("[WEBVIEW] URL LOADED = " + url.split ("[?#]")[0]);
                    loading.hide ();
                    // Only the current provider's redirect URI ends the flow; any other page is
                    // just shown.
                    if ( !actualSuccessURL.equals ("") && url.startsWith (actualSuccessURL) ) {
                        // The app-scheme redirect is covered with a white view, so whatever the
                        // WebView shows for that address stays hidden while the login request
                        // runs.
                        if (url.startsWith ("fourclub://token")) {
                            webView.addView ( new FCView (WebViewActivity.this).frame (0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).backgroundColor (Color.WHITE) );
                        }
                        // Parameters may follow # or ?. For an address ending in
                        // blank.html#access_token=abc&user_id=5, the prefix with # is removed,
                        // leaving access_token=abc&user_id=5.
                        String prefix = url.startsWith (actualSuccessURL + "#") ? actualSuccessURL + "#" : actualSuccessURL + "?";
                        String query = url.replace (prefix, "");
                        Map<String, String> queryMap = getQueryMap (query);

                        FCCallbackListener callback = new FCCallbackListener<Boolean> () {
                            @Override
                            public void callback (Boolean success) {
                                closeWebView (success);
                            }
                        };

                        // Only the three providers that have an authorize address get a handler,
                        // and each one reports through the callback, which closes the activity.
                        switch (actualSocial) {
                            case MAILRU: socialLogin.mailruLogin (queryMap, callback); break;
                            case YANDEX: socialLogin.yandexLogin (queryMap, callback); break;
                            case VK: socialLogin.vkontakteLogin (queryMap, callback); break;
                        }

                    }
                } else {
                    redirect = false;
                }
            }
        } );
        addView (webView);
    }

    /**
     * Splits name=value pairs on & and =. Each pair needs an =, or reading index 1 throws; an
     * empty string throws too, since it splits into one empty pair. Values lose any text after a
     * second =, are not URL-decoded, and a repeated name keeps its last value.
     */
    private Map<String, String> getQueryMap (String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap ();
        for (String param : params) {
            map.put ( param.split ("=")[0], param.split ("=")[1] );
        }
        return map;
    }

    private void initLoading (int w, int h) {
        loading = new AVLoadingIndicatorView (this);
        loading.setLayoutParams ( new ViewGroup.LayoutParams (FCUtilities.dpToPx (40), FCUtilities.dpToPx (40)) );
        // Centers the 40-wide indicator: with w 360 the offset is (360-40)/2 = 160 before
        // conversion to pixels.
        loading.setX ( FCUtilities.dpToPx ((w - 40) / 2) );
        loading.setY ( FCUtilities.dpToPx ((h - 40) / 2) );
        loading.setIndicator ("BallClipRotateIndicator");
        loading.setIndicatorColor ( FCColor.flatGrayDark );
        loading.setVisibility (View.VISIBLE);
        addView (loading);
    }

    private void initHeader (int w) {
        FCView header = new FCView (this).frame (0, 0, w, 52).backgroundColor (Color.WHITE);
        // The close button cancels the login through closeWebView(false).
        FCIconButton backBtn = new FCIconButton (Color.TRANSPARENT, Ionicons.Icon.ion_ios_close_empty, 22, Color.BLACK).frame (w - 60, 0, 52, 52);
        backBtn.click (new View.OnClickListener () {
                    @Override
                    public void onClick (View view) {
                        closeWebView(false);
                    }
                });
        header.addView (backBtn);
        header.addView (new FCView (this).frame (0, 51, w, 1).backgroundColor (FCColor.flatWhiteDark));
        addView (header);
    }

    /**
     * Success returns RESULT_OK with the extra result set to true; failure returns RESULT_CANCELED
     * with an empty intent.
     */
    private void closeWebView (Boolean success) {
        if (success) {
            Intent intent = new Intent ();
            intent.putExtra ("result", true);
            setResult (Activity.RESULT_OK, intent);
            finish ();
        } else  {
            setResult (Activity.RESULT_CANCELED, new Intent ());
            finish ();
        }
        finish ();
    }

}
