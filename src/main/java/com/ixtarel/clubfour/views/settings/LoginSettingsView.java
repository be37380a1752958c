/*
 * Shows the account's login details and lets the user change the email and the password. initView
 * calls initAccountLogin, which fetches "/account/login", keeps the email and a translated status
 * line in fields, then calls loadView to rebuild the table with the email and password sections.
 * Saving posts to "/account/edit/email" or "/account/edit/password". On success a flag hides the
 * button text and shows a check icon in its place, and a Handler clears the flag and rebuilds
 * after 3000 ms. Each rebuild creates new text fields, so the field references point at the
 * current widgets.
 */
package com.ixtarel.clubfour.views.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCTextField;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCAlert;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.HashMap;

public class LoginSettingsView extends FCTabView {
    /**
     * Recreated on every loadView; read by emailSave.
     */
    private FCTextField emailField;
    /**
     * Filled from the server response and shown inside the translated "myemail" string; empty
     * until the first fetch succeeds.
     */
    private String emailValueStr = "";
    /**
     * Translated status line built in initAccountLogin; stays empty when the response has no
     * "emailStatus".
     */
    private String emailStatusStr = "";
    private FCTextField oldPasswordField;
    private FCTextField newPasswordField;
    /**
     * While true, the email send button gets transparent text and no click listener, and the check
     * icon over it is visible.
     */
    private boolean showEmailCheck = false;
    /**
     * Same role as showEmailCheck, for the password save button.
     */
    private boolean showPassCheck = false;

    /**
     * @param context:   context
     * @param viewWidth: screen width
     * @param viewHeight : screen height
     */

    public LoginSettingsView (Context context, int viewWidth, int viewHeight) {

        super(context, viewWidth, viewHeight, FCTranslate.t("translate_account_login"));
        setParent("settings");
        initViewOnShow();

        // Padding is converted from dp so the 20 margin scales with screen density.
        table.setPadding(FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20));
    }

    @Override
    protected void initView () {

        super.initView();
        initAccountLogin(false);
    }

    @Override
    protected void loadView () {


        hideSoftKeyboard();

        // The table is cleared before both sections are added again, because loadView runs after
        // each fetch and after each check reset.
        table.removeAllViews();

        // email
        addEmailView();

        // edit password
        addPasswordView();

        hideSoftKeyboard();

        setKeyboardHideOn (table);
    }

    @Override
    protected void viewWillAppear () {

        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_account_login"));
        hideSoftKeyboard();
    }


    private void addEmailView () {

        // view
        int pad = 20;
        int w = width - pad * 2;
        FCView mainView = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 350).backgroundColor(Color.WHITE);

        // your email
        HashMap<String, String> repl = new HashMap<>();
        // The address is wrapped in a font tag because the resulting string is rendered as HTML
        // below.
        repl.put("email", "<font color='#e74c3c'>" + emailValueStr + "</font>");
        String myEmailStr = FCTranslate.t("translate_account_login_myemail", repl);
        FCTextView myEmailTxt = new FCTextView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 20).size(14.0f).html(myEmailStr);
        mainView.addView(myEmailTxt);

        // status
        FCTextView statusTxt = new FCTextView().frame(0, 25, w, 20).size(14.0f).text(emailStatusStr);
        mainView.addView(statusTxt);

        // email 1
        FCTextView email1Txt = new FCTextView().frame(0, 50, w, 20).size(14.0f).bold().text(FCTranslate.t("translate_account_login_email1"));
        mainView.addView(email1Txt);

        // instructions
        FCTextView instrTxt = new FCTextView().frame(0, 75, w, 100).size(13.5f).text(FCTranslate.t("translate_account_login_instructions"));
        mainView.addView(instrTxt);

        // email txt
        FCTextView emailTxt = new FCTextView().frame(0, 75+105, w, 20).size(14.0f).bold().text(FCTranslate.t("translate_email"));
        mainView.addView(emailTxt);

        // email field
        int emailField_y = 75+105+25;
        // Instructions at 75 with height 100, plus 5, put the label at 180; the label height 20
        // plus 5 puts the field at 205.
        emailField = new FCTextField("example@mail.it").frame(0, emailField_y, w, 45).email().dark().fixed().size(14.0f);
        emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailField.setOnEditorActionListener (new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {

                // hide keyboard
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                }
                // Returning false leaves the default editor action handling in place after the
                // keyboard is hidden.
                return false;
            }
        });
        setFieldFocus (emailField);
        mainView.addView(emailField);

        // button
        int button_y = emailField_y + 45 + 10;

        // save button
        FCButton button = new FCButton()
                .frame (0, button_y, w, 45)
                .text(FCTranslate.t("translate_send").toUpperCase())
                .backgroundColor(FCColor.flatRed)
                .textColor(!this.showEmailCheck ? Color.WHITE : Color.TRANSPARENT)
                .radius(5.0f);
        // The button sits at 205 + 45 + 10 = 260; with no listener while the check shows, taps do
        // not resend during the 3000 ms window.
        if (!this.showEmailCheck) {
            button.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailSave();
                }
            });
        }
        mainView.addView(button);

        // button check
        IconicsDrawable checkIcon = new FCIcon().icon(Ionicons.Icon.ion_ios_checkmark_outline).paddingDp(10).color(Color.WHITE);
        // Same frame as the button, so the icon is drawn directly over it; INVISIBLE keeps it in
        // the layout without showing it.
        FCImageView buttonCheck = new FCImageView().frame (0, button_y, w, 45).image(checkIcon);
        buttonCheck.setVisibility(this.showEmailCheck ? View.VISIBLE : View.INVISIBLE);
        mainView.addView(buttonCheck);

        // add
        table.addView(mainView);
    }

    /**
     * resetCheck is true only when called after a successful email save, so the check icon is
     * scheduled to clear once fresh data is shown.
     */
    private void initAccountLogin(boolean resetCheck) {

        // show loading
        showLoading();

        // request account info
        FCWebService.request("/account/login", new JsonObject(), true, new FCWebCallbackListener() {
            @Override
            public void callback (JsonObject result, Exception error) {

                App.print (result);

                // hide loading
                hideLoading();

                // email
                if (result != null && result.get("email") != null) {

                    // Reached only when the response exists and carries "email"; otherwise the
                    // error alert shows and the view is not rebuilt.
                    emailValueStr = FCUtilities.getJsonString(result, "email");

                    // status
                    if (result.get("emailStatus") != null) {
                        String emailStatus = FCUtilities.getJsonString(result, "emailStatus");
                        String statusTxt = FCTranslate.t("translate_account_login_status");
                        // Defaults to the "status_ko" text; only an "emailStatus" of exactly "y"
                        // switches to "status_ok", so "b" or any other value keeps the default.
                        String emailStatusStr = statusTxt + ": " + FCTranslate.t("translate_account_login_status_ko");
                        if (!emailStatus.equals("b")) {
                            if (emailStatus.equals("y")) {
                                emailStatusStr = statusTxt + ": " + FCTranslate.t("translate_account_login_status_ok");
                            }
                        }
                        // The local variable shadows the field, so the outer instance is named
                        // explicitly to store it.
                        LoginSettingsView.this.emailStatusStr = emailStatusStr;
                    }

                    // Rebuilds before scheduling the reset, so the check icon set by emailSave
                    // stays visible for the 3000 ms delay.
                    loadView();
                    if (resetCheck) {
                        resetEmailCheck();
                    }
                } else {
                    showError();
                }
            }
        });
    }

    private void emailSave() {

        // actions on complete
        if (!emailField.text().equals("")) {


            // email
            String email = emailField.text();
            // An empty field skips the request and shows the error alert.
            JsonObject jsonEmail = new JsonObject();
            jsonEmail.addProperty("email", email);
            FCWebService.request("/account/edit/email", jsonEmail, true, new FCWebCallbackListener() {
                @Override
                public void callback (JsonObject result, Exception error) {

                    App.print (result);

                    // actions on complete
                    showEmailCheck = false;
                    // The flag is cleared first so any failure leaves the normal button; only a
                    // true "result" sets it again before refetching.
                    if (result != null) {
                        if (FCUtilities.getJsonBool(result, "result")) {

                            // update
                            showFeed (FCTranslate.t("translate_feed_email_edited"));
                            showEmailCheck = true;
                            initAccountLogin(true);

                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                }
            });

        } else {
            showError();
        }
    }
    private void resetEmailCheck() {
        // Runs on the current thread's looper after 3000 ms, clearing the flag and rebuilding so
        // the send button text and listener return.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showEmailCheck =false;
                loadView();
            }
        },3000);
    }

    private void addPasswordView () {

        // view
        int pad = 20;
        int w = width - pad*2;
        // Fixed 630 high container; every child is placed at an absolute offset from its top.
        FCView mainView = new FCView().frame (0, 0, ViewGroup.LayoutParams.MATCH_PARENT, 630).backgroundColor(Color.WHITE);

        // edit psw 1
        FCTextView psw1Txt = new FCTextView().frame (0, 0, w, 20).size(14.0f).bold().text(FCTranslate.t("translate_account_psw_psw1"));
        mainView.addView(psw1Txt);

        // edit psw instructions
        FCTextView pswInstrTxt = new FCTextView().frame (0, 25, w, 60).size(13.5f).text(FCTranslate.t("translate_account_psw_instructions"));
        mainView.addView(pswInstrTxt);

        // old password
        FCTextView oldTxt = new FCTextView().frame (0, 25+65, w, 20).size(14.0f).bold().text(FCTranslate.t("translate_account_psw_old"));
        mainView.addView(oldTxt);

        // old password field
        int pswField_y = 25+65+25;
        // The title at 90 with height 20, plus 5, puts the old-password field at 115.
        oldPasswordField = new FCTextField("******").frame (0, pswField_y, w, 55).password().dark().fixed().size(14.0f);
        setFieldFocus (oldPasswordField);
        mainView.addView(oldPasswordField);

        // newpass
        int newPswTitle_y = pswField_y + 55 + 5;
        // Field at 115 + 55 + 5 gives the new-password title at 175, and the new field at 200.
        FCTextView newPswTxt = new FCTextView().frame (0, newPswTitle_y, w, 20).size(14.0f).bold().text(FCTranslate.t("translate_account_psw_new"));
        mainView.addView(newPswTxt);

        // new password field
        newPasswordField = new FCTextField("******").frame (0, newPswTitle_y + 25, w, 55).password().dark().fixed().size(14.0f);
        newPasswordField.setImeOptions (EditorInfo.IME_ACTION_DONE);
        newPasswordField.setOnEditorActionListener (new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        setFieldFocus (newPasswordField);
        mainView.addView(newPasswordField);

        //  password button
        int psw_button_y = newPswTitle_y + 25 + 55 + 5;
        // Button at 175 + 25 + 55 + 5 = 260, the same offset as the email button within its own
        // section.
        FCButton pswButton = new FCButton()
                .frame (0, psw_button_y, w, 45)
                .text(FCTranslate.t("translate_save").toUpperCase())
                .backgroundColor(FCColor.flatRed)
                .textColor(!this.showPassCheck ? Color.WHITE : Color.TRANSPARENT)
                .radius(5.0f);
        if (!this.showPassCheck) {
            pswButton.click (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordSave();
                }
            });
        }
        mainView.addView(pswButton);

        // button check
        IconicsDrawable checkIcon = new FCIcon().icon(Ionicons.Icon.ion_ios_checkmark_outline).paddingDp(10).color(Color.WHITE);
        FCImageView pswCheck = new FCImageView().frame (0, psw_button_y, w, 45).image(checkIcon);
        pswCheck.setVisibility(this.showPassCheck ? View.VISIBLE : View.INVISIBLE);
        mainView.addView(pswCheck);

        // add
        table.addView(mainView);
    }

    private void passwordSave() {

        // Counts passed checks: one for an old password that is valid and matches the stored
        // password, one for a valid new password; the request is sent only when both pass.
        int check = 0;

        // old password
        String oldPasswStr = oldPasswordField.text();
        if (FCUtilities.isValidPassword(oldPasswStr)) {
            if (oldPasswStr.equals(FCStorageService.get().userPass())) {
                // A passing field is reset to the dark style so an error style from an earlier
                // attempt is cleared.
                oldPasswordField.dark();
                check++;
            }else {
                oldPasswordField.error();
            }
        }else {
            oldPasswordField.error();
        }

        // new password
        String newPasswStr = newPasswordField.text();
        if (FCUtilities.isValidPassword(newPasswStr)) {
            newPasswordField.dark();
            check++;
        }else {
            newPasswordField.error();
        }

        // For example, a correct old password with a new one that fails isValidPassword leaves
        // check at 1, marks the new field with error and sends nothing.
        if (check == 2) {

            // password
            JsonObject jsonPassword = new JsonObject();
            jsonPassword.addProperty("oldPassword", oldPasswStr);
            jsonPassword.addProperty("newPassword", newPasswStr);
            FCWebService.request("/account/edit/password", jsonPassword, true, new FCWebCallbackListener() {
                @Override
                public void callback (JsonObject result, Exception error) {

                    App.print (result);

                    // actions on complete
                    showPassCheck = false;
                    if (result != null) {
                            if (FCUtilities.getJsonBool(result, "result")) {

                            showFeed (FCTranslate.t("translate_feed_password_edited"));
                            showPassCheck = true;
                            // The stored password is updated only after the server confirms, so
                            // the next old-password comparison uses the new value.
                            FCStorageService.get().userPass (newPasswStr);
                            loadView();
                            // Rebuilds with the check shown, then schedules its removal after 3000
                            // ms.
                            resetPassCheck();

                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                }
            });
        }
    }

    /**
     * Shows a translated error title with an empty message; used for every failed fetch or save in
     * this view.
     */
    private void showError () {
        FCAlert.showAlert(context, FCTranslate.t("translate_error"), "");
    }
    /**
     * Mirror of resetEmailCheck for the password flag.
     */
    private void resetPassCheck() {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPassCheck = false;
                loadView();
            }
        }, 3000);
    }
}
