/*
 * Lets the user pick an app language and save it both locally and on the server. addLanguageView
 * builds a label, a button showing the current language name, a save button and a dropdown.
 * Picking in the dropdown only changes the button text. The save button copies that text back into
 * the dropdown selection, stores its value and posts the stored language to
 * "/account/edit/locale". After the server replies, translations and country data are reloaded and
 * initView runs again.
 */
package com.ixtarel.clubfour.views.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCLanguageButton;
import com.ixtarel.clubfour.classes.subclasses.FCPosition;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCAlert;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCCountriesManager;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

public class LanguageSettingsView extends FCTabView {
    /**
     * Public and replaced on every addLanguageView call, so an outside reference points at the
     * current dropdown only until the next rebuild.
     */
    public FCDropdownSingleCheck langDropdown;

    /**
     *
     * @param context: context
     * @param viewWidth: screen width
     * @param viewHeight: screen height
     */

    public LanguageSettingsView (Context context, int viewWidth, int viewHeight) {

        super(context, viewWidth, viewHeight, FCTranslate.t("translate_account_lang"));
        setParent("settings");
        initViewOnShow();
    }

    @Override
    protected void initView () {

        super.initView();

        FCWebService.request("/account/locale", new JsonObject(), true, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject result, Exception error) {


            }
        });

    }

    @Override
    protected void loadView () {

        // add main view
        addLanguageView();
        hideSoftKeyboard();
    }

    @Override
    protected void viewWillAppear () {

        super.viewWillAppear();
        setTopTitle(FCTranslate.t("translate_account_lang"));
        hideSoftKeyboard();
    }

    // add language
    private void addLanguageView () {

        // Each rebuild starts from an empty view, so calling it again does not stack duplicate
        // widgets.
        removeAllViews();

        // view
        int margin = 20;
        int w = width - margin*2;

        FCTextView langTxt = new FCTextView().frame (20, 20, w, 20).bold().text(FCTranslate.t("translate_account_lang_lang1")).size(13.0f);
        addView(langTxt);

        final FCLanguageButton langButton = new FCLanguageButton(FCPosition.RIGHT).frame (20, 20+30, w, 40).initText(FCTranslate.getLangName().toUpperCase());
        // Stacks below the language button: top margin 20, label slot 30, button height 40 and a
        // 20 gap give 110.
        int save_y = 20 + 30 + 40 + 20;

        // save button
        final FCButton saveButton = new FCButton()
                .frame (20, save_y, w, 45)
                .backgroundColor(FCColor.flatRed)
                .textColor(Color.WHITE)
                .text (FCTranslate.t("translate_save").toUpperCase())
                .radius(5.0f);
        saveButton.click (new View.OnClickListener() {
            @Override
            public void onClick (View view) {

                // update language
                langDropdown.setSelectedTitle(langButton.getText());
                // The button text is copied into the dropdown selection before its value is read,
                // so the saved language matches what the button shows.
                String lang = langDropdown.getSelected().getValue();
                FCStorageService.get().userLang (lang);


                // update language on server
                JsonObject loc = new JsonObject();
                // The locale sent is read back from storage after the local save, not taken from
                // the dropdown directly.
                loc.addProperty("locale", FCStorageService.get().getLanguage());
                FCWebService.request("/account/edit/locale", loc, true, new FCWebCallbackListener() {
                    @Override
                    public void callback(JsonObject result, Exception error) {

                        // show feed, or the error when the server did not take the language
                        if (result != null && FCUtilities.getJsonBool(result, "result")) {
                            showFeed(FCTranslate.t("translate_feed_changes_saved"));
                        } else {
                            FCAlert.showAlert(context, FCTranslate.t("translate_error"), "");
                        }
                        // These steps run whether or not the server accepted the change, so the
                        // local language switch and the translation restart happen in either case.
                        FCCountriesManager.setLanguageEdited();

                        // update default key
                        FCCountriesManager.forceOnlineReload();
                        FCTranslate.start();

                        initView();
                    }
                });

            }
        });
        addView(saveButton);

        // add dropdown
        langDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_account_lang_lang1"), width, height-60-40, 150, FCTranslate.getLanguages(), new FCCallbackListener<String>() {
            @Override
            public void callback (String result) {

                // Receives the chosen title and mirrors it, upper-cased, on the language button;
                // the dropdown itself is sized to the view height less 100.
                langButton.setText(result.toUpperCase());

            }
        });
        // Preselects the stored language so the dropdown opens on the current choice.
        langDropdown.setSelectedValue (FCStorageService.get().userLang());

        langButton.click(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                langDropdown.show();
                // Re-syncs the selection with the button text each time the dropdown opens.
                langDropdown.setSelectedTitle(langButton.getText());
                hideSoftKeyboard();
            }
        });

        // add view
        addView (langButton);

        // Added last so it is drawn above the label and buttons.
        addView(langDropdown);
    }

}
