/*
 * Builds a login screen in code: email and password fields, a sign-in button, a password-recovery
 * link and social-login buttons are stacked in a column over a background image inside a scroll
 * view. Submitting runs local checks for empty input and password length, then posts the
 * credentials to "/login". A reply with a true result and a non-empty user id clears several
 * per-user caches, stores the id, email, password and refid, saves the push token and opens the
 * tab bar screen. Each failure path re-enables the sign-in button that login disables first.
 */
package com.ixtarel.clubfour.views.loginregister.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCScrollView;
import com.ixtarel.clubfour.classes.subclasses.FCTextField;
import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.providers.FCActivitiesProvider;
import com.ixtarel.clubfour.services.providers.FCMessagesProvider;
import com.ixtarel.clubfour.services.push.FCPushService;
import com.ixtarel.clubfour.services.social.FCSocialManager;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCAlert;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.loginregister.FCSocialView;
import com.ixtarel.clubfour.views.loginregister.FCSocialViewType;
import com.ixtarel.clubfour.views.loginregister.recover.RecoverActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import java.util.Objects;

/**
 * Screen built entirely in code on the base class's linear activity, with no layout resource.
 */
public class LoginActivity extends FCLinearActivity {

    /**
     * These three fields are assigned inside initView and read later by login and the error
     * helpers.
     */
    private FCTextField emailField;
    private FCTextField passwordField;
    private FCButton loginButton;

    /**
     * Built in createView: the scroll view holds a container that holds scrollLayout, and
     * scrollLayout holds the background and the form.
     */
    protected FCScrollView scrollView;
    protected RelativeLayout scrollLayout;

    @Override
    protected void beforeLoad() {
        super.beforeLoad();

        hideStatusBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing explicitly after the default back handling makes sure this screen is closed
        // rather than left on the stack.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(FCTranslate.t("translate_login_lowercase"));

        initView();
        createView();
    }

    private void createView() {
        hideSoftKeyboard();

        // One MATCH_PARENT params object is shared by both nested relative layouts.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        scrollView = new FCScrollView().frame(0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // With setScrollContainer(false), Android does not count this view as a scroll container
        // when it decides whether to resize the window for the soft keyboard.
        scrollView.setScrollContainer(false);

        RelativeLayout containerLayout = new RelativeLayout(this);
        containerLayout.setLayoutParams(layoutParams);

        scrollLayout = new RelativeLayout(this);
        scrollLayout.setLayoutParams(layoutParams);

        containerLayout.addView(scrollLayout);
        scrollView.addView(containerLayout);

        // Letting the scroll view take focus before its children, and allowing focus on touch,
        // keeps the text fields from grabbing focus and opening the keyboard when the screen
        // appears.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusableInTouchMode(true);

        scrollLayout.removeAllViews();

        // main view
        FCView mainView = initView();

        // background img
        FCImageView bg = new FCImageView()
                .frame(0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, mainView.height);
        bg.image(FCUtilities.getImage("index/register-bg.jpg"));
        bg.aspect(ImageView.ScaleType.CENTER_CROP);

        // A focusable background takes focus when touched, so the text fields lose focus and their
        // focus listeners run.
        bg.setFocusable(true);
        bg.setFocusableInTouchMode(true);

        // The background is added first so the relative layout draws it beneath the form.
        scrollLayout.addView(bg);
        scrollLayout.addView(mainView);

        addView(scrollView);

        setKeyboardHideOn(scrollView);
        setKeyboardHideOn(scrollLayout);
    }

    /**
     * Lays the widgets out top to bottom, each top computed from the one above: email at 25 with
     * height 65, password at 25+65+10=100 with height 80, sign-in at 100+80+10=190, recovery link
     * at 190+45+20=255 and social buttons at 255+25+35=315. Widths are the screen width minus 40,
     * and the container shifts everything 20 from the left edge.
     */
    private FCView initView() {
        int paddingLeft = 20;
        int paddingRight = 20;

        // email
        int emailTop = 25;
        int emailHeight = 65;
        int emailSeparator = 10;
        emailField = new FCTextField(FCTranslate.t("translate_email"))
                .frame(0, emailTop, getWidth() - paddingLeft - paddingRight, emailHeight)
                .dark()
                .email();
        emailField.setOnClickListener(this::showSoftKeyboard);
        LoginActivity thisActivity = this;
        // The keyboard opens when the field gains focus; losing focus clears it.
        emailField.setOnFocusChangeListener((view, hasFocus) -> {
            if (view.hasFocus()) {
                thisActivity.showSoftKeyboard(view);
            } else {
                view.clearFocus();
            }
        });

        // password
        int passTop = emailTop + emailHeight + emailSeparator;
        int passHeight = emailHeight + 15;
        int passSeparator = 10;
        passwordField = new FCTextField(FCTranslate.t("translate_password"))
                .frame(0, passTop, getWidth() - paddingLeft - paddingRight, passHeight)
                .dark()
                .password();
        // The password field shows a Done key instead of moving to another field.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ) {
                hideSoftKeyboard();
                thisActivity.hideSoftKeyboard(passwordField);
            }
            // Returning false leaves the keyboard's default Done handling in place after the
            // keyboard is hidden here.
            return false;
        });
        passwordField.setOnClickListener(this::showSoftKeyboard);
        passwordField.setOnFocusChangeListener((view, hasFocus) -> {
            if (view.hasFocus()) {
                thisActivity.showSoftKeyboard(view);
            } else {
                // When the password field loses focus, the keyboard is hidden through both the
                // no-argument and the view-based helpers.
                LoginActivity.this.hideSoftKeyboard();
                thisActivity.hideSoftKeyboard(view);
                view.clearFocus();
            }
        });

        // login
        int loginTop = passTop + passHeight + passSeparator;
        int loginHeight = 45;
        int loginSeparator = 20;
        loginButton = new FCButton()
                .frame(0, loginTop, getWidth() - paddingLeft - paddingRight, loginHeight)
                .text(FCTranslate.t("translate_sign_in").toUpperCase())
                .textColor(Color.WHITE)
                .backgroundColor(FCColor.flatRed)
                .radius(6);
        loginButton.click(view -> {
            thisActivity.login();
        });

        // recover password
        int recoverPassTop = loginTop + loginHeight + loginSeparator;
        int recoverPassHeight = 25;
        FCButton recoverPasswordButton = new FCButton().frame(0, recoverPassTop, getWidth() - paddingLeft - paddingRight, recoverPassHeight)
                .html(FCTranslate.t("translate_index_sub_2_1"))
                .textColor(FCColor.flatGrayDark)
                .size(13)
                .align(View.TEXT_ALIGNMENT_VIEW_END);
        recoverPasswordButton.click(view -> {
            // Clears the social-login flag before the recovery screen opens.
            FCSocialManager.setLogged(false);
            thisActivity.presentNew(thisActivity, RecoverActivity.class);
        });

        // social buttons
        int socialTop = recoverPassTop + recoverPassHeight + 35;
        // The social view is created in its LOGIN variant and placed below the recovery link.
        FCSocialView socialCont = new FCSocialView(this, 0, socialTop, getWidth() - paddingLeft - paddingRight, FCSocialViewType.LOGIN);

        // total content height, at least the screen height
        int totalHeight = 765;
        if (totalHeight < getHeight()) {
            totalHeight = getHeight();
        }

        // The container sits paddingLeft from the left edge, so its children, all at x 0, appear
        // indented by 20.
        FCView container = new FCView().frame(paddingLeft, 0, getWidth() - paddingLeft - paddingRight, totalHeight);

        // add items
        container.addView(emailField);
        container.addView(passwordField);
        container.addView(loginButton);
        container.addView(recoverPasswordButton);
        container.addView(socialCont);

        return container;
    }

    private void login() {
        // Disabling the button blocks repeat taps while the request is pending; every early return
        // below goes through a helper that enables it again.
        loginButton.setEnabled(false);

        hideSoftKeyboard();

        // requireNonNull throws if a field returns null text. The email is trimmed but the
        // password is kept exactly as typed.
        String email = Objects.requireNonNull(emailField.getText()).toString().trim();
        String pass = Objects.requireNonNull(passwordField.getText()).toString();

        // empty check
        if ((email.equals("")) || (email.replaceAll(" ", "").equals("")) || email.length() <= 0 || (pass.equals("") || (pass.replaceAll(" ", "").equals("")) || pass.length() <= 0)) {
            showEmptyError();
            return;
        }

        // password length check
        if ( (pass.length() < 3) || (pass.length() > 12)) {
            showPasswordLengthError();
            return;
        }

        // login action
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("password", pass);

        LoginActivity thisActivity = this;
        boolean notify = false;
        boolean notTable = true;
        FCWebService.request("/login", params, notify, notTable, (server_response, server_error) -> {
            App.print("---> LOGIN RESULT:");
            App.print(server_response);

            // A null response, a false "result" flag and an empty "userid" all lead to the same
            // login error alert.
            if (server_response == null) {
                thisActivity.showLoginError();
                return;
            }
            if (!FCUtilities.getJsonBool(server_response, "result")) {
                thisActivity.showLoginError();
                return;
            }

            String userId = FCUtilities.getJsonString(server_response, "userid");
            if (userId.equals("")) {
                thisActivity.showLoginError();
                return;
            }

            // reset caches
            FCMessagesProvider.resetMessages();
            FCActivitiesProvider.resetVisits();
            FCActivitiesProvider.resetFavorites();
            FCActivitiesProvider.resetFriendReqs();
            FCActivitiesProvider.resetNotifications();
            FCPayer.resetPayerCache();

            // save data
            String refid = FCUtilities.getJsonString(server_response, "refid");
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // queues it there. The saved password is the untrimmed value that was sent.
            thisActivity.runOnUiThread(() -> {
                FCStorageService.get().userId(userId);
                FCStorageService.get().userEmail(email);
                FCStorageService.get().userPass(pass);

                FCStorageSharedPref.INSTANCE.set(App.context(), "refid", refid);
            });

            // save push token
            FCPushService.saveTokenAfterLogin();

            // go to home activity
            thisActivity.hideSoftKeyboard();
            // Saved advanced-search settings are reset before the tab bar screen opens.
            FCStorageService.get().resetAdvancedSearch();
            thisActivity.presentNew(thisActivity, FCTabBarManager.class);
        });

    }

    /**
     * Each error helper enables the sign-in button again and shows an alert that uses the same
     * title key with a different message.
     */
    private void showEmptyError() {
        loginButton.setEnabled(true);

        FCAlert.showAlert(this, FCTranslate.t("translate_index_login_error_title"), FCTranslate.t("translate_index_login_error_empty"));
    }

    private void showLoginError() {
        loginButton.setEnabled(true);

        FCAlert.showAlert(this, FCTranslate.t("translate_index_login_error_title"), FCTranslate.t("translate_index_login_error_subtitle"));
    }

    private void showPasswordLengthError() {
        loginButton.setEnabled(true);

        FCAlert.showAlert(this, FCTranslate.t("translate_index_login_error_title"), FCTranslate.t("translate_index_login_error_password_short"));
    }
}
