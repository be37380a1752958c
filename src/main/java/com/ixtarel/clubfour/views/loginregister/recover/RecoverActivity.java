/*
 * Builds a password-recovery screen: a translucent rounded panel with a logo, instructions, an
 * email field, a submit button and a link back to login, plus a language picker below the panel.
 * Submitting sends the trimmed email to "/lostpassword". A true "result" opens the login screen,
 * and any other reply shows an error alert. Choosing a language stores its value, restarts
 * translations and recreates the activity, so onCreate rebuilds every text in that language.
 */
package com.ixtarel.clubfour.views.loginregister.recover;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCLanguageButton;
import com.ixtarel.clubfour.classes.subclasses.FCPosition;
import com.ixtarel.clubfour.classes.subclasses.FCTextField;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCAlert;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.loginregister.login.LoginActivity;

import java.util.Objects;

public class RecoverActivity extends FCLinearActivity {

    private FCButton recoverButton;
    private FCTextField emailField;
    public FCDropdownSingleCheck langDropdown;

    @Override
    protected void beforeLoad() {
        super.beforeLoad();

        fullScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackgroundIndex();

        // menu cont
        int menuPadding = 50;
        // The panel is the screen width minus 50 and centred: on a 400-wide screen it is 350 wide
        // at x 25, spanning y 80 to 450.
        int menuWidth = getWidth() - menuPadding;
        int menuHeight = 370;
        int menuX = (getWidth() - menuWidth) /2;

        FCView menuCont = new FCView().frame(menuX, 80, menuWidth, menuHeight)
                .backgroundColor(FCColor.alphaBlack(180)).radius(30);
        addView(menuCont);

        // logo
        int logoPadding = 200;
        // The logo is the panel width minus 200, centred inside the panel: with a 350-wide panel
        // it is 150 wide at x 100.
        int logoWidth = menuWidth - logoPadding;
        int logoHeight = 60;
        int logoX = (menuWidth - logoWidth) / 2;
        FCImageView logoImgView = new FCImageView()
                .image("logo.png")
                .frame(logoX, 30, logoWidth, logoHeight)
                .aspect(ImageView.ScaleType.FIT_CENTER);
        menuCont.addView(logoImgView);

        // title
        int hPadding = 60;
        // Text, email and button share a column 60 narrower than the panel at x 30. The back
        // container uses a literal 30, which matches txtX because (menuWidth - (menuWidth - 60)) /
        // 2 is always 30.
        int txtWidth = menuWidth - hPadding;
        int txtX = (menuWidth - txtWidth) / 2;
        String txt = FCTranslate.t("translate_index_rec_password");
        FCTextView titleTV = new FCTextView().frame(txtX, 110, txtWidth, 80)
                .textColor(Color.WHITE).size(12).text(txt);
        // Equal min and max heights pin the instructions to 80, matching the frame height.
        titleTV.setMaxHeight(80);
        titleTV.setMinHeight(80);
        menuCont.addView(titleTV);

        // email
        emailField = new FCTextField(FCTranslate.t("translate_email"))
                .frame(txtX, 200, txtWidth, 60);
        // The Done key only hides the keyboard. Returning false keeps the default editor action
        // handling.
        emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        RecoverActivity activity = this;
        emailField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ) {
                activity.hideSoftKeyboard();
            }
            return false;
        });
        initFieldFocus(emailField);
        menuCont.addView(emailField);

        // recover button
        int btnTop = 270;
        int btnHeight = 45;

        recoverButton = new FCButton().frame(txtX, btnTop, txtWidth, btnHeight)
                .text(FCTranslate.t("translate_index_rec_submit").toUpperCase())
                .textColor(Color.WHITE)
                .backgroundColor(FCColor.flatRed).radius(6);
        recoverButton.click(view -> activity.recover());
        menuCont.addView(recoverButton);

        // back
        int backTop = btnTop + btnHeight + 15;
        int backHeight = 23;
        FCView backCont = new FCView().frame(30, backTop, txtWidth, backHeight);
        String backText = FCTranslate.t("translate_index_rec_a1");
        FCButton backButton = new FCButton().frame(0, 0, txtWidth, backHeight)
                .html(backText).textColor(Color.WHITE).size(12).align(View.TEXT_ALIGNMENT_CENTER);
        backButton.click(view -> activity.presentNew(activity, LoginActivity.class));
        backCont.addView(backButton);

        menuCont.addView(backCont);

        // init lang button
        initLangButton();
        hideSoftKeyboard();
    }

    private void initLangButton() {
        int langWidth = 150;
        // The language button is 150 wide, centred horizontally, at y 480, just below the panel,
        // which ends at 450.
        int langX = (getWidth() - langWidth) / 2;
        FCLanguageButton langButton = new FCLanguageButton(FCPosition.RIGHT)
                .frame(langX, 480, langWidth, 40).initText(FCTranslate.getLangName().toUpperCase());

        RecoverActivity activity = this;
        // The selection callback updates the button label, stores the chosen language value,
        // restarts translations and recreates the activity so the whole screen is rebuilt.
        langDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_account_lang_lang1"), getWidth(), getHeight(), langWidth, FCTranslate.getLanguages(), selectedTxt -> {
            langButton.setText(selectedTxt.toUpperCase());
            FCStorageService.get().userLang(activity.langDropdown.getSelected().getValue());
            FCTranslate.start();
            activity.recreate();
        });
        // The dropdown is shown first, and then the stored language is marked as its selected
        // entry.
        langButton.click(view -> {
            activity.langDropdown.show();
            activity.langDropdown.setSelectedValue(FCStorageService.get().userLang());
            activity.hideSoftKeyboard();
        });

        addView(langButton);
        // The dropdown is added after the button so it draws on top of the other views.
        addView(langDropdown);
    }

    private void recover() {
        // The button stays disabled until the empty-email check fails or the server replies. Both
        // paths enable it again.
        recoverButton.setEnabled(false);

        String email = Objects.requireNonNull(emailField.getText()).toString().trim();
        // The email is trimmed first, so input of only spaces is treated as empty.
        if (email.equals("") || email.length() <= 0) {
            showError();
            return;
        }

        JsonObject params = new JsonObject();
        params.addProperty("email", email);

        RecoverActivity activity = this;
        FCWebService.request("/lostpassword", params, false, false, (server_response, server_error) -> {
            activity.recoverButton.setEnabled(true);

            // Only a true "result" flag counts as success; any other reply falls through to the
            // error alert.
            if (FCUtilities.getJsonBool(server_response, "result")) {
                App.print("RECOVER OK");

                activity.presentNew(activity, LoginActivity.class);
                return;
            }

            activity.showError();
        });
    }

    /**
     * The same generic error message is used both for an empty email and for a failed request.
     */
    private void showError() {
        recoverButton.setEnabled(true);

        FCAlert.showAlert(this, FCTranslate.t("translate_error"), FCTranslate.t("translate_error_reg_002"));
    }
}
