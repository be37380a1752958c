/*
 * Builds a scrolling registration form in code: the user picks their sex, the partner types they
 * want, age, country and city, then types an email and password, and the form sends them as a
 * signup request. onCreate calls the add* builders in screen order. Each builder makes one row,
 * appends it to views and adds its height to totHeight. createView then stacks those rows in a
 * scroll view over a background sized by totHeight. Choices live in fields such as iamValue,
 * ageValue, countryValue and actualCity, which register later reads into a JSON body. Edits to
 * email or password and new country or city choices rerun checkFields, which enables the register
 * button only when all four checks pass. The country list arrives after the form exists, so
 * updateCountryField refreshes the country row in place.
 */
package com.ixtarel.clubfour.views.loginregister.register;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.R;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.classes.subclasses.FCScrollView;
import com.ixtarel.clubfour.classes.subclasses.FCTextField;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCButtonValue;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdown;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownCityField;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCSelectButton;
import com.ixtarel.clubfour.classes.subclasses.multicheck.FCCheckButton;
import com.ixtarel.clubfour.classes.subclasses.multicheck.FCMultiCheck;
import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearch;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearchService;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.providers.FCActivitiesProvider;
import com.ixtarel.clubfour.services.providers.FCMessagesProvider;
import com.ixtarel.clubfour.services.push.FCPushService;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCAge;
import com.ixtarel.clubfour.utilities.FCAlert;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCCountriesManager;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.loginregister.FCSocialView;
import com.ixtarel.clubfour.views.loginregister.FCSocialViewType;
import com.ixtarel.clubfour.views.loginregister.terms.TermsActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RegisterActivity extends FCLinearActivity {

    protected LinearLayout scrollLayout;
    protected FCScrollView scrollView;

    private int width;
    private int height;
    /**
     * Row views built by the add* methods. createView adds them to scrollLayout in list order, so
     * the call order in onCreate sets the top-to-bottom order on screen.
     */
    private List<FCView> views = new ArrayList<>();

    // Dropdowns
    private List<FCDropdown> dropdowns = new ArrayList<>();
    private FCDropdownSingleCheck iamDropdown;
    private FCDropdownSingleCheck ageDropdown;
    private FCDropdownSingleCheck countryDropdown;
    /**
     * The city dropdown is kept out of the dropdowns list, and createView adds it on its own after
     * the others.
     */
    private FCDropdownCityField cityDropdown;

    // Fields
    private FCTextField emailField;
    private FCTextField passwordField;
    private FCTextField cityField;
    private FCButton registerButton;

    private FCButtonValue iamValue;
    private FCMultiCheck lookingFor;
    private FCButtonValue ageValue;
    private FCSelectButton countryButton;
    /**
     * Starts null. addCountryField assigns it before building the country button, which reads its
     * title.
     */
    private FCButtonValue countryValue = null;
    /**
     * Starts empty, so addCountryField adds a single "..." placeholder. getCountries later
     * replaces the whole list with the loaded one.
     */
    private List<FCButtonValue> countries = new ArrayList<>();
    /**
     * The selected city as handed back by the city dropdown. register sends index 0 as idCity and
     * index 1 as cityName, and a city counts as chosen only when the list holds more than one
     * entry.
     */
    private List<String> actualCity = new ArrayList<>();
    /**
     * Mirrors the register button's enabled state. register does nothing while this is false.
     */
    private boolean registerEnabled = false;

    /**
     * Running vertical offset. Each add* method adds its spacing and row height, and createView
     * uses the total as the background height.
     */
    private int totHeight = 0;

    @Override
    protected void beforeLoad() {
        super.beforeLoad();
        hideStatusBar();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view
        setTitle(FCTranslate.t("translate_registration"));

        // Screen size is read once here. Every row width below is width - 40, which leaves 20 on
        // each side.
        width = getWidth();
        height = getHeight();

        // The rows must all be built before createView, which only places what views and dropdowns
        // already hold.
        addSocial();
        addIam();
        addLookingFor();
        addAge();
        addCountryField();
        addCityField();
        addEmailField();
        addPasswordField();
        addTerms();
        addButton();

        // Runs after all add* calls because the background image takes its height from the final
        // totHeight.
        createView();

        // Countries
        FCCountriesManager.forceOnlineReload();
        // Called after createView because its callback writes into countryDropdown and
        // countryButton, which must already exist.
        getCountries();

    }

    /**
     * Adds to the activity, in this order: the background, the scroll view holding every row, each
     * dropdown, and finally the city dropdown.
     */
    private void createView() {

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Scrollview
        this.scrollView = new FCScrollView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.scrollView.setScrollContainer(false);
        // Lets the scroll view itself take focus ahead of its children, since it is also made
        // focusable in touch mode.
        this.scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        this.scrollView.setFocusableInTouchMode(true);
        this.scrollView.setFocusable(true);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(relativeLayoutParams);

        this.scrollLayout = new LinearLayout(this);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.scrollLayout.setLayoutParams(linearLayoutParams);
        this.scrollLayout.setOrientation(LinearLayout.VERTICAL);

        // Background
        FCImageView bgImg = new FCImageView().frame(0, 0, width, totHeight);
        bgImg.image(FCUtilities.getImage("index/register-bg.jpg"));
        bgImg.aspect(ImageView.ScaleType.CENTER_CROP);
        relativeLayout.addView(bgImg);
        addView(relativeLayout);
        // Add view
        scrollView.addView(scrollLayout);
        // Add views
        for (FCView v : views) scrollLayout.addView(v);

        // View
        addView(scrollView);

        // Dropdowns
        for (FCDropdown dropdown : dropdowns) {
            addView(dropdown);
        }
        addView(cityDropdown);

        setKeyboardHideOn(scrollView);
        setKeyboardHideOn(scrollLayout);
    }

    /**
     * The social view sits at y = totHeight (20 on the first call) inside a wrapper 30 taller than
     * the social view. The wrapper's height is then added to totHeight.
     */
    private void addSocial() {
        totHeight += 20;
        // View
        FCView social = new FCSocialView(this, 20, totHeight, width - 40, FCSocialViewType.REGISTER);
        FCView v = new FCView().frame(0, 0, width, social.height + 30);
        v.addView(social);
        views.add(v);
        totHeight += v.height;
    }

    /**
     * Row with a label and a 120-wide button that opens a single-choice dropdown over man "m",
     * woman "f" and couple "c".
     */
    private void addIam() {

        final int BTN_W = 120;

        int W = width - 40;
        FCView v = new FCView().frame(20, 0, W, 45);
        // Label
        v.addView(new FCTextView().frame(0, 0, 90, 40).text(FCTranslate.t("translate_iam")).gravity(Gravity.CENTER_VERTICAL));

        List<FCButtonValue> items = new ArrayList<>();
        items.add(new FCButtonValue(FCTranslate.t("translate_man"), "m"));
        items.add(new FCButtonValue(FCTranslate.t("translate_woman"), "f"));
        items.add(new FCButtonValue(FCTranslate.t("translate_couple"), "c"));

        // Keeps an existing choice; on the first build the default is the first item, "m".
        if (iamValue == null) {
            iamValue = items.get(0);
        }

        // Button
        FCSelectButton iamButton = new FCSelectButton(FCColor.flatRed, Color.WHITE).frame(90, 0, BTN_W, 40).text(iamValue.getTitle());
        iamButton.getButton().radius(6);

        // Dropdown
        iamDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_iam"), width, height, 200, items, selectedTitle -> {
            iamButton.setText(selectedTitle);
            iamValue = iamDropdown.getSelected().getButtonValue();
        });
        iamButton.click(m -> {
            // The dropdown is shown first, then the stored iamValue is marked in it, so it opens
            // on the current choice.
            iamDropdown.show();
            iamDropdown.setSelectedValue(iamValue.getValue());
            hideSoftKeyboard();
        });

        v.addView(iamButton);
        views.add(v);
        dropdowns.add(iamDropdown);

        totHeight += v.height;
    }

    /**
     * Three check options, with only women "f" selected at start. The looking-for check in
     * checkFields therefore passes before the user touches this row. The multi-check sits at y 30
     * with height H - 50 = 110.
     */
    private void addLookingFor() {

        totHeight += 10;

        int W = width - 40, H = 160;
        FCView v = new FCView().frame(20, 0, W, H);
        // Label
        v.addView(new FCTextView().frame(0, 0, 250, 30).text(FCTranslate.t("translate_reg_search")));
        this.lookingFor = new FCMultiCheck().frame(0, 30, W, H - 50);
        lookingFor.add(FCTranslate.t("translate_men"), "m", false);
        lookingFor.add(FCTranslate.t("translate_women"), "f", true);
        lookingFor.add(FCTranslate.t("translate_couple"), "c", false);

        v.addView(lookingFor);
        views.add(v);

        totHeight += v.height;
    }

    /**
     * The label width depends on the translated text's length. A 5-character label gets 60, 7
     * characters get 100, and 8 or more get 100 + 20 = 120. The age button starts right after the
     * label, at x = labelWidth.
     */
    private void addAge() {

        int W = width - 40;
        FCView v = new FCView().frame(20, 0, W, 45);

        // Label
        String label = FCTranslate.t("translate_age");
        int labelWidth;
        if (label.length() > 6) labelWidth = 100;
        else labelWidth = 60;

        if (label.length() > 7) labelWidth += 20;

        v.addView(new FCTextView().frame(0, 0, labelWidth, 40)
                .text(label)
                .gravity(Gravity.CENTER_VERTICAL)
                .line(1.0f, 1.1f));

        // Ages
        List<FCButtonValue> items = FCAge.getAges();
        // Defaults to the first entry of FCAge.getAges(). register passes this value to
        // Integer.parseInt, so each value must be a digit string or sending throws.
        if (this.ageValue == null){
            this.ageValue = items.get(0);
        }

        // Button
        FCSelectButton ageBtn = new FCSelectButton(FCColor.flatRed, Color.WHITE).frame(labelWidth, 0, 70, 40).text(ageValue.getTitle());
        ageBtn.getButton().radius(6);

        // Dropdown
        ageDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_age"), width, height, 200, items, selected -> {
            ageBtn.setText(selected);
            this.ageValue = ageDropdown.getSelected().getButtonValue();
        });
        ageBtn.click(sender -> {
            ageDropdown.show();
            ageDropdown.setSelectedValue(this.ageValue.getValue());
            hideSoftKeyboard();
        });

        v.addView(ageBtn);
        views.add(v);
        dropdowns.add(ageDropdown);

        totHeight += v.height;
    }

    /**
     * Country row: a label plus an underlined select button. The button starts disabled and opens
     * a single-choice dropdown over countries.
     */
    private void addCountryField() {

        totHeight += 10;
        int W = width - 40;

        FCView v = new FCView().frame(20, 0, W, 75);

        // Label
        v.addView(new FCTextView().frame(0, 0, W, 25).text(FCTranslate.t("translate_country")));

        // Keeps countries.get(0) valid before the real list has loaded.
        if (countries.size() == 0) countries.add(new FCButtonValue("..."));
        // With at most one entry, or no stored country code, the first entry is used. Otherwise
        // the entry whose value equals the stored code is used.
        if (countries.size() <= 1 || FCCountriesManager.getMyCountry().equals("")) {
            countryValue = countries.get(0);
        } else {
            for (FCButtonValue country : countries) {
                if (country.getValue().equals(FCCountriesManager.getMyCountry())) {
                    countryValue = country;
                    break;
                }
            }
        }

        // Button
        countryButton = new FCSelectButton().frame(0, 20, W, 40).text(countryValue.getTitle()).underline();
        countryButton.setEnabled(false);

        // Dropdown
        countryDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_country"), getWidth(), getHeight(), 150, countries, title -> {
            countryButton.setText(title);
            countryButton.setButtonValue(countryDropdown.getSelected().getButtonValue());
            countryValue = countryDropdown.getSelected().getButtonValue();

            // Save search settings
            FCAdvancedSearch search = new FCAdvancedSearch();
            search.setCountryCode(countryValue.getValue());

            FCStorageService.get().setAdvancedSearch(search);
            FCAdvancedSearchService.reset();
            FCCountriesManager.setMyCountry(countryValue.getValue());

            resetCity();
            checkFields();
        });

        countryDropdown.setId(R.id.dropdown_country);

        countryButton.click(sender -> {
            countryDropdown.show();
            countryDropdown.setSelectedValue(countryValue.getValue());
            hideSoftKeyboard();
        });

        v.addView(countryButton);
        views.add(v);
        dropdowns.add(countryDropdown);

        totHeight += v.height;
    }

    /**
     * Runs from the getCountries callback. It does nothing for an empty list, leaving the
     * placeholder. It picks the entry matching the stored country code, or the first entry, and
     * enables the button only when there is more than one choice.
     */
    private void updateCountryField() {
        if (countries.size() > 0) {

            countryValue = countries.get(0);
            if (!FCCountriesManager.getMyCountry().equals("")) {
                for (FCButtonValue item : countries) {
                    if (item.getValue().equals(FCCountriesManager.getMyCountry())) {
                        countryValue = item;
                        break;
                    }
                }
            }
            // The city search asks for the shown country's cities
            FCCountriesManager.setMyCountry(countryValue.getValue());

            // Button
            countryDropdown.initDropdown(countries);
            countryButton.setText(countries.get(0).getTitle());
            if (countries.size() <= 1) {
                countryButton.setEnabled(false);
            } else {
                countryButton.setEnabled(true);
            }
            // The button's final value and text come from countryValue, replacing the first-entry
            // title set a few lines above.
            countryButton.setButtonValue(countryValue);
            countryButton.setText(countryValue.getTitle());

        }
    }

    /**
     * Asks FCCountriesManager for the list straight away. The callback swaps it into countries and
     * refreshes the country row.
     */
    private void getCountries(){
        Runnable updateCountries = () -> FCCountriesManager.getCountries(res -> {
            countries = res;
            updateCountryField();
        });

        updateCountries.run();
    }

    /**
     * Clears the dropdown selection, the shown text and actualCity. With actualCity empty,
     * checkFields counts no city.
     */
    private void resetCity() {
        cityDropdown.resetSelection(true);
        cityField.text("");
        actualCity.clear();
    }

    /**
     * The text field only displays the chosen city: it cannot take focus or clicks and accepts 0
     * characters. The transparent button added after it with the same width opens the city
     * dropdown, which has its own text field for typing.
     */
    private void addCityField() {

        totHeight += 10;
        int W = width - 40;

        FCView v = new FCView().frame(20, 0, W, 75);

        // Label
        v.addView(new FCTextView().frame(0, 0, W, 25).text(FCTranslate.t("translate_cityzip")));

        // Button
        FCButton cityBtn = new FCButton().frame(0, 20, W, 45).text("").backgroundColor(Color.TRANSPARENT);
        cityBtn.click(m -> {
            cityDropdown.show();
            // If a city was already chosen, it is pre-selected by its name at index 1.
            if (actualCity.size() > 1) cityDropdown.setSelectedTitle(actualCity.get(1));
            hideSoftKeyboard();
            // The keyboard is hidden and then shown for the dropdown's own field, so typing goes
            // into the city search.
            showSoftKeyboard(cityDropdown.cityField);
        });

        cityField = new FCTextField(FCTranslate.t("translate_insert") + "...").frame(0, 25, W, 45).dark().fixed();
        cityField.setImeOptions(EditorInfo.IME_ACTION_NONE);
        cityField.setFocusable(false);
        cityField.setFocusableInTouchMode(false);
        cityField.setClickable(false);
        cityField.setMaxCharacters(0);
        initFieldFocus(cityField);

        v.addView(cityField);
        v.addView(cityBtn);

        // Dropdown
        cityDropdown = new FCDropdownCityField(this, getWidth(), getHeight(), 150, new ArrayList<>(), selected -> {
            cityField.text(selected.get(1));
            actualCity = selected;
            hideSoftKeyboard();
            checkFields();
        }, cancel -> {
            hideSoftKeyboard();
        });

        initFieldFocus(cityDropdown.cityField);

        views.add(v);
        totHeight += v.height;
    }

    private void addEmailField() {

        totHeight += 10;
        int W = width - 40;

        FCView v = new FCView().frame(20, 0, W, 70);

        // Label
        v.addView(new FCTextView().frame(0, 0, W, 25).line(1, 1.2f).text(FCTranslate.t("translate_email")));

        // Field
        emailField = new FCTextField(this, FCTranslate.t("translate_example_mail")).frame(0, 20, W, 45).dark().email().fixed();
        initFieldFocus(emailField);

        // Listeners
        emailField.setOnFocusChangeListener((view, hasFocus) -> {
            if (view.hasFocus()) {
                showSoftKeyboard(view);
                scrollView.scrollTo(0, v.getTop() - FCUtilities.dpToPx(290));
            } else {
                view.clearFocus();
            }
        });
        // Every edit reruns checkFields, so the button follows the field as the user types.
        emailField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkFields();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        v.addView(emailField);
        views.add(v);

        totHeight += v.height;

    }

    private void addPasswordField() {

        totHeight += 10;
        int W = width - 40;

        FCView v = new FCView().frame(20, 0, W, 95);

        // Label
        v.addView(new FCTextView().frame(0, 0, W, 25).text(FCTranslate.t("translate_password")));

        // Field
        passwordField = new FCTextField(this, FCTranslate.t("translate_insert") + "...").frame(0, 20, W, 60).dark().password().fixed();
        initFieldFocus(passwordField);
        // The DONE key hides the keyboard. Returning false leaves the default editor-action
        // handling in place.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Listeners
        passwordField.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard();
                hideSoftKeyboard(passwordField);
            }
            return false;
        });

        passwordField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkFields();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Same focus handling as the email field, but with a 260 dp offset.
        passwordField.setOnFocusChangeListener((view, hasFocus) -> {
            if (view.hasFocus()) {
                showSoftKeyboard(view);
                scrollView.scrollTo(0, v.getTop() - FCUtilities.dpToPx(260));
            } else {
                view.clearFocus();
            }
        });

        v.addView(passwordField);
        views.add(v);
        totHeight += v.height;

    }

    /**
     * Shows the translated policy text as HTML inside a 110-high button with 10 dp top padding.
     * Tapping it opens TermsActivity.
     */
    private void addTerms() {

        int W = width - 40;
        FCView v = new FCView().frame(20, 0, W, 110);
        v.setPadding(0, FCUtilities.dpToPx(10), 0, 0);

        // Button
        FCButton termsButton = new FCButton().frame(0, 0, W, 110)
                .size(13).html(FCTranslate.t("translate_reg_policy"))
                .align(View.TEXT_ALIGNMENT_VIEW_START);
        termsButton.setLineSpacing(1f, 1.2f);
        termsButton.click(m -> presentNew(this, TermsActivity.class));

        v.addView(termsButton);
        views.add(v);
        totHeight += v.height;
    }

    /**
     * After 30 of spacing, the 45-high button sits in a 350-high row, so the form ends with space
     * below the button. The button starts disabled.
     */
    private void addButton() {

        totHeight += 30;
        int W = width - 40;

        FCView v = new FCView().frame(20, 0, W, 350);

        String title = FCTranslate.t("translate_reg_regButtonTitle");

        // Button
        registerButton = new FCButton().frame(0, 0, W, 45)
                .backgroundColor(FCColor.flatRed)
                .textColor(Color.WHITE).text(title).radius(6);

        registerButton.click(m -> {
            register();
        });

        v.addView(registerButton);
        enableButton(false);

        views.add(v);
        totHeight += v.height;

    }

    /**
     * Does nothing while registerButton is null, which is the case until addButton has run.
     * Otherwise it sets registerEnabled, the dimming (0.5 alpha when off) and the button's enabled
     * state together.
     */
    private void enableButton(boolean enable) {
        if (registerButton != null) {
            if (enable) {
                registerEnabled = true;
                registerButton.setAlpha(1f);
                registerButton.setEnabled(true);
            } else {
                registerEnabled = false;
                registerButton.setAlpha(.5f);
                registerButton.setEnabled(false);
            }
        }

    }

    private void checkFields() {

        int validCount = 0;
        if (lookingFor != null) {
            if (lookingFor.totSelected() > 0) validCount++;
        }

        if (emailField != null) {
            if (!emailField.text().equals("") && emailField.text().length() > 3) validCount++;
        }

        if (passwordField != null) {
            if (!passwordField.text().equals("")) {
                String password = passwordField.text();
                if ((password.length() >= 3) && (password.length() <= 12)) validCount++;
            }
        }

        if (actualCity != null) {
            if (actualCity.size() > 1) validCount++;
        }

        boolean enable = false;
        if (validCount == 4) enable = true;

        enableButton(enable);

    }

    /**
     * Returns at once when disabled. Otherwise it disables the button before sending, so repeated
     * taps cannot start a second request, and each failure path re-enables it.
     */
    private void register() {
        if (registerEnabled) {
            enableButton(false);
            // Spaces are stripped from the email, while the password is sent exactly as typed.
            String email = Objects.requireNonNull(emailField.getText()).toString().replace(" ", "").trim();
            final String password = Objects.requireNonNull(passwordField.getText()).toString();

            if (email.equals("") || email.length() <= 0 || password.equals("") || password.length() <= 0) {
                enableButton(true);
                return;
            }

            // The same 3-to-12 rule as checkFields. showPasswordLengthError re-enables the button.
            if (password.length() < 3 || password.length() > 12) {
                showPasswordLengthError();
                return;
            }

            // Form data
            JsonObject params = new JsonObject();
            params.addProperty("email", email);
            params.addProperty("password", password);

            // Each selected option adds sexpref_<value> = true. Women only, for example, gives
            // sexpref_f. sexPreferences also carries joinSelected's combined form.
            if (this.lookingFor.totSelected() > 0) {
                for (FCCheckButton item : this.lookingFor.getBtns()) {
                    if (item.selected) {
                        params.addProperty("sexpref_" + item.getValue(), true);
                    }
                }
            }

            params.addProperty("sexPreferences", this.lookingFor.joinSelected());

            if (this.iamValue != null) params.addProperty("sex", this.iamValue.getValue());
            // Age is sent as a number, not a string.
            if (this.ageValue != null) params.addProperty("age", Integer.parseInt(this.ageValue.getValue()));
            if (this.countryValue != null) params.addProperty("countryCode", this.countryValue.getValue());

            if (this.actualCity != null) {
                if (this.actualCity.size() > 1) {
                    params.addProperty("idCity", this.actualCity.get(0));
                    params.addProperty("cityName", this.actualCity.get(1));
                }
            }

            params.addProperty("policy", true);
            params.addProperty("os", "android");
            params.addProperty("locale", FCStorageService.get().userLang());
            // idprov is sent as the number 0 unless a stored idprov string is non-empty, in which
            // case that string replaces it.
            params.addProperty("idprov", 0);

            if (!FCStorageService.get().idprov().equals("")) {
                params.addProperty("idprov", FCStorageService.get().idprov());
            }

            // Print the form data without the password
            JsonObject printed = params.deepCopy();
            printed.remove("password");
            App.print(printed);

            // Sends params to /signup. The callback receives either a response object or null.
            FCWebService.request("/signup", params, false, true, (response, error) -> {
                App.print(response);
                if (response != null) {
                    // Success needs result true and a non-empty userid. A true result with an
                    // empty userid shows a generic error.
                    if (FCUtilities.getJsonBool(response, "result")) {
                        final String userId = FCUtilities.getJsonString(response, "userid");
                        if (!userId.equals("")) {
                            // Message, activity and payer caches are cleared so that data cached
                            // earlier is not shown for the new account.
                            FCMessagesProvider.resetMessages();
                            FCActivitiesProvider.resetVisits();
                            FCActivitiesProvider.resetFavorites();
                            FCActivitiesProvider.resetFriendReqs();
                            FCActivitiesProvider.resetNotifications();
                            FCPayer.resetPayerCache();

                            final String refId = FCUtilities.getJsonString(response, "refid");
                            // The storage writes are posted to the UI thread; the code below
                            // continues without waiting for them.
                            runOnUiThread(() -> {
                                FCStorageService.get().userId(userId);
                                FCStorageService.get().userEmail(email);
                                FCStorageService.get().userPass(password);
                                FCStorageSharedPref.INSTANCE.set(App.context(), "refid", refId);
                            });

                            FCPushService.saveTokenAfterLogin();

                            hideSoftKeyboard();
                            FCStorageService.get().resetAdvancedSearch();
                            // The flag is set before the tab bar screen is opened.
                            FCTabBarManager.AFTER_REGISTER_NOTIFICATION_POPUP = true;
                            presentNew(this, FCTabBarManager.class);
                        } else showRegisterError("");
                    } else {
                        // The server's error code is lower-cased into a translation key. For
                        // example, "USED" looks up "translate_error_used", and the alert is shown
                        // with an empty message when no error field exists.
                        String errorStr = "";
                        if (response.get("error") != null) {
                            errorStr = FCTranslate.t("translate_error_" + FCUtilities.getJsonString(response, "error").toLowerCase());
                        }
                        showRegisterError(errorStr);
                    }
                } else showRegisterError("");
                // Runs after every branch, the success path included.
                enableButton(true);
            });
        }
    }

    /**
     * Re-enables the button before showing the alert, so the user can correct the password and
     * retry.
     */
    private void showPasswordLengthError() {
        enableButton(true);
        FCAlert.showAlert(RegisterActivity.this, FCTranslate.t("translate_index_login_error_title"), FCTranslate.t("translate_index_login_error_password_short"));
    }


    private void showRegisterError(String errorStr) {
        enableButton(true);
        FCAlert.showAlert(this, FCTranslate.t("translate_error"), errorStr);
    }

    /**
     * The default back handling runs first, then finish closes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
}
