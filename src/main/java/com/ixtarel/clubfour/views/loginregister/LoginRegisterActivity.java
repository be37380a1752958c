/*
 * Shows the entry screen: a translucent rounded card holding the logo, the sign-in and register
 * buttons and the social-login block, with a language button below that opens a dropdown. All
 * texts come from FCTranslate, so it is started before the first build. Picking a language stores
 * it, restarts FCTranslate and rebuilds the whole card through initView, which also recreates the
 * language controls.
 */
package com.ixtarel.clubfour.views.loginregister;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCLanguageButton;
import com.ixtarel.clubfour.classes.subclasses.FCPosition;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.social.FCSocialManager;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;

public class LoginRegisterActivity extends FCLinearActivity {

    private FCView mainView;
    private FCLanguageButton langButton;
    private FCDropdownSingleCheck langDropdown;

    @Override
    protected void beforeLoad () {
        super.beforeLoad ();
        fullScreen ();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        FCTranslate.start ();
        setBackgroundIndex ();
        initView ();
    }

    /**
     * Back presses are swallowed, so this screen cannot be left with the back button.
     */
    @Override
    public void onBackPressed () {
        //Nothing here
    }

    /**
     * Runs again after each language change. The old card, language button and dropdown are removed
     * first so the rebuilt ones don't stack.
     */
    private void initView () {
        //MARK:- OPTIONS
        int mainMargin = 25, mvWidth = getWidth () - mainMargin * 2, socialWidth;

        if (mainView != null) removeView (mainView);
        if (langButton != null) removeView (langButton);
        if (langDropdown != null) removeView (langDropdown);

        //MARK:- CONTENT VIEW
        //LOGO
        FCImageView logo = new FCImageView ().image ("logo.png").frame ( 85, 25, mvWidth - 170, 60 ).aspect (ImageView.ScaleType.FIT_CENTER);
        //SIGN IN
        FCButton loginBtn = new FCButton ().frame ( 30, 100, mvWidth - 60, 48 )
                .text ( FCTranslate.t ("translate_sign_in").toUpperCase () ).textColor (Color.WHITE)
                .backgroundColor (FCColor.flatRed).radius (6);
        loginBtn.click ( v -> showLogin () );
        //SIGN UP
        FCButton registerBtn = new FCButton ().frame ( 30, 165, mvWidth - 60, 48 ).bold ()
                .text ( FCTranslate.t ("translate_reg_regButtonTitle").toUpperCase () )
                .textColor (FCColor.flatRed).backgroundColor (Color.WHITE).radius (6);
        // The logged flag in FCSocialManager is cleared before the register form opens.
        registerBtn.click ( v -> { FCSocialManager.setLogged (false); showRegister (); } );
        //SOCIAL
        socialWidth = mvWidth - 60 < 249 ? mvWidth - 40 : mvWidth - 60;
        FCSocialView socialView = new FCSocialView (this, socialWidth == mvWidth - 40 ? 20 : 30, 235, socialWidth, FCSocialViewType.LOGIN_REGISTER);

        //MARK:- MAIN VIEW
        int mvHeight = 235 + socialView.height + 30;
        mainView = new FCView ().frame ( mainMargin, 60, mvWidth, mvHeight ).backgroundColor ( FCColor.alphaBlack (180) ).radius (30);

        mainView.addView ( logo );
        mainView.addView ( loginBtn );
        mainView.addView ( registerBtn );
        mainView.addView ( socialView );
        addView ( mainView );

        // The language button goes 90 below the card height; since the card starts at y 60, this
        // leaves a 30 gap under it.
        initLangButton (mvHeight);
        hideSoftKeyboard ();
    }

    private void initLangButton (int mvHeight) {
        int screenWidth = getWidth ();
        int langWidth = 150;
        int langX = (screenWidth - langWidth) / 2;
        langButton = new FCLanguageButton (FCPosition.RIGHT).frame (langX, mvHeight + 90, langWidth, 40).initText (FCTranslate.getLangName ().toUpperCase ());
        // On a pick, the choice is stored, translation is restarted and the screen is rebuilt, in
        // that order; initView then replaces this button and dropdown with new ones.
        langDropdown = new FCDropdownSingleCheck (FCTranslate.t ("translate_account_lang_lang1"), screenWidth, getHeight (), langWidth, FCTranslate.getLanguages (), (title) -> {
            langButton.setText (title.toUpperCase ());
            FCStorageService.get ().userLang (langDropdown.getSelected ().getValue ());
            FCTranslate.start ();
            initView ();
        });
        // The selection is set from the stored language each time the dropdown opens, so it shows
        // the current choice.
        langButton.click (view -> { langDropdown.show (); langDropdown.setSelectedValue (FCStorageService.get ().userLang ()); hideSoftKeyboard (); });
        addView (langButton);
        addView (langDropdown);
    }

}
