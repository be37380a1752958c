/*
 * Builds the advanced-search tab: a form for who to look for, sexual orientation, age range,
 * country, city and online/photo filters, prefilled from the current FCAdvancedSearch. Each time
 * the tab appears, initSearch either downloads the saved search from /usersearch and stores it or
 * reuses the current one. It then calls loadView, which rebuilds every widget after clearView, and
 * getCountries, which fills the country dropdown asynchronously. Widget listeners write selections
 * into shared fields (sexPrefValue, ageMin/ageMax, countryValue, actualCity). searchAction reads
 * those fields into a new search, stores it and switches to the "search" activity. Content blocks
 * go into the scrolling table, while dropdown overlays are attached to the tab view itself.
 */
package com.ixtarel.clubfour.views.search.advanced;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixtarel.clubfour.R;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCButtonValue;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownCityField;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCSelectButton;
import com.ixtarel.clubfour.classes.subclasses.multicheck.FCCheckButton;
import com.ixtarel.clubfour.classes.subclasses.multicheck.FCMultiCheck;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearch;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearchService;
import com.ixtarel.clubfour.services.profile.FCProfileService;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCCountriesManager;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSearchView extends FCTabView {
    /**
     * Page size that searchAction puts into every search it builds.
     */
    private int PAGINATION_MAX = 20;


    /**
     * Content blocks gathered by the add methods; loadView moves them into the table in the order
     * they were added.
     */
    private List<FCView> views = new ArrayList<>();
    /**
     * Dropdown overlays gathered by the add methods; loadView attaches them to this view rather
     * than the table, and clearView detaches them.
     */
    private List<FCDropdownSingleCheck> dropdowns = new ArrayList<>();

    private FCButtonValue countryValue = null;
    private FCSelectButton countryButton;
    private FCDropdownSingleCheck countryDropdown;
    /**
     * Holds a single "..." placeholder until getCountries replaces the list with the real
     * countries.
     */
    private List<FCButtonValue> countries = new ArrayList<>();

    /**
     * The city dropdown is attached separately from the other dropdowns; this flag stops it from
     * being added twice and tells clearView whether to remove it.
     */
    private boolean cityDropdownAdded = false;
    private FCDropdownCityField cityDropdown;
    private FCButton cityButton;
    /**
     * Either empty or exactly two entries: the city id at index 0 and the city name at index 1.
     */
    private List<String> actualCity = new ArrayList<>();


    private FCAdvancedSearch advancedSearch;

    private FCMultiCheck lookingFor;
    private FCButtonValue sexPrefValue;
    private FCDropdownSingleCheck sexPrefDropdown;
    /**
     * Used both as the slider bounds when addAge builds the slider and as the current thumb values
     * that searchAction reads.
     */
    private int ageMin = 18;
    private int ageMax = 99;
    private FCMultiCheck userInfo;

    public AdvancedSearchView(Context context, int w, int h) {
        super(context, w, h, FCTranslate.t("translate_advsearch_title"));
        setParent("search");

        this.initViewOnShow();

        // The 20 on each side matches the "width - 20 - 20" content width that each add method
        // uses.
        table.setPadding(FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20));
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void loadView() {
        super.loadView();

        advancedSearch = FCAdvancedSearchService.get();

        // Must run before the add methods replace the dropdowns, or the old ones stay attached
        // and new ones are added on top. It also resets ageMin/ageMax, which addAge uses as the
        // slider bounds.
        this.clearView();

        this.addLookingFor();
        this.addSexualPreferences();
        this.addAge();
        this.addCountryField();
        this.addCityField();
        this.addUserInfo();
        this.addButton();

        for (FCView v : views) {
            table.addView(v);
        }

        for (FCDropdownSingleCheck dd : dropdowns) {
            this.addView(dd);
        }

        if (!cityDropdownAdded) {
            this.addView(cityDropdown);
            cityDropdownAdded = true;
        }
    }

    private void clearView() {
        this.ageMin = 18;
        this.ageMax = 99;
        sexPrefValue = null;
        // The rebuilt city button shows only the stored city, so a city picked since goes too.
        actualCity = new ArrayList<>();

        views.clear();
        for (FCDropdownSingleCheck dd : dropdowns) {
            this.removeView(dd);
        }
        dropdowns.clear();

        table.removeAllViews();

        if (cityDropdownAdded) {
            this.removeView(cityDropdown);
            cityDropdownAdded = false;
        }
    }

    @Override
    protected void viewWillAppear() {
        this.setTopTitle(FCTranslate.t("translate_advsearch_title"));

        this.initSearch();
    }

    private void initSearch() {
        advancedSearch = FCAdvancedSearchService.get();
        // Downloads when no search has been stored yet, or when the profile changed the search
        // since the last time the tab was shown.
        if (!advancedSearch.getSearch() || FCProfileService.profileEditedAdvancedSearch) {
            // meglio scaricare la search
            if (FCProfileService.profileEditedAdvancedSearch) {
                // The country label shows "..." until getCountries reloads the list.
                if (countryButton != null) {
                    countryButton.setText("...");
                }
                this.resetCity();
                // Cleared here so that the next appearance reuses the stored search instead of
                // downloading again.
                FCProfileService.profileEditedAdvancedSearch = false;
            }
            this.showLoading();
            FCWebService.request("/usersearch", new JsonObject(), true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject response, Exception error) {
                    // Only a response with result true replaces the stored search; otherwise the
                    // search that is already held is kept.
                    if (response != null && FCUtilities.getJsonBool(response, "result")) {
                        FCAdvancedSearch advancedSearch = new FCAdvancedSearch();

                        advancedSearch.setIdCity(FCUtilities.getJsonString(response, "idCity"));
                        advancedSearch.setCityName(FCUtilities.getJsonString(response, "cityName"));
                        String country = FCUtilities.getJsonString(response, "countryCode");
                        advancedSearch.setCountryCode(country);

                        advancedSearch.setSexualOrientation(FCUtilities.getJsonInt(response, "sexualOrientation"));
                        if (response.get("sex") != null && response.get("sex").isJsonArray()) {
                            advancedSearch.setSexFromArr(response.get("sex").getAsJsonArray());
                        }

                        // Recorded as the user's country so that updateCountryField selects it
                        // once the country list arrives.
                        FCCountriesManager.setMyCountry(country);

                        FCStorageService.get().setAdvancedSearch(advancedSearch);

                        FCAdvancedSearchService.reset();
                        // Re-reads the search from the service so that the form is built from the
                        // data just stored.
                        AdvancedSearchView.this.advancedSearch = FCAdvancedSearchService.get();
                    }

                    // Runs on both success and failure, so the form is always rebuilt and the
                    // loading indicator is later hidden by updateCountryField.
                    loadView();

                    getCountries();
                }
            });

        } else {
            this.loadView();

            this.getCountries();
        }
    }

    private void addLookingFor() {
        int w = this.width - 20 - 20;

        FCView v = new FCView().frame(0, 0, w, 140);

        FCTextView lookingForLabel = new FCTextView().frame(0, 0, this.width, 30).text(FCTranslate.t("translate_reg_search")).gravity(Gravity.CENTER_VERTICAL);
        v.addView(lookingForLabel);

        // Slots for men, women and couple, in the same order as the checks added below.
        boolean checked[] = {false, false, false};

        // Stored value 1 checks men, 2 checks women, and any other number checks couple. For
        // example, [2, 4] checks women and couple.
        for (JsonElement el : advancedSearch.getSexArr()) {
            if (el != null && !el.isJsonNull()) {
                int num = el.getAsInt();
                if (num == 1) {
                    checked[0] = true;
                } else if (num == 2) {
                    checked[1] = true;
                } else {
                    checked[2] = true;
                }
            }
        }

        lookingFor = new FCMultiCheck().frame(0, 30, w, 120);
        lookingFor.add(FCTranslate.t("translate_men"), "1", checked[0]);
        lookingFor.add(FCTranslate.t("translate_women"), "2", checked[1]);
        // The couple option submits "4", while the orientation values stay 1 to 3.
        lookingFor.add(FCTranslate.t("translate_couple"), "4", checked[2]);

        v.addView(lookingFor);

        views.add(v);
    }

    private void addSexualPreferences() {
        int w = this.width - 20 - 20;
        int margin = 10;

        final FCView v = new FCView().frame(0, margin, w, 95);

        FCTextView sexualPrefLabel = new FCTextView().frame(0, 0, w, 30).text(FCTranslate.t("translate_sexualOrientation")).gravity(Gravity.CENTER_VERTICAL).line(1, 1.1f);
        v.addView(sexualPrefLabel);

        List<FCButtonValue> sexPrefList = new ArrayList<>();
        sexPrefList.add(new FCButtonValue(FCTranslate.t("translate_hetero"), "1"));
        sexPrefList.add(new FCButtonValue(FCTranslate.t("translate_homo"), "2"));
        sexPrefList.add(new FCButtonValue(FCTranslate.t("translate_bisex"), "3"));

        // Defaults to hetero, so sexPrefValue is never null after this method and searchAction can
        // parse it.
        sexPrefValue = sexPrefList.get(0);
        // Orientation n maps to list index n-1 only when it fits. For example, 3 gives index 2
        // (bisex), while 0 or 4 keep the hetero default.
        if (advancedSearch.getSexualOrientation() > 0 && sexPrefList.size() > advancedSearch.getSexualOrientation() - 1) {
            sexPrefValue = sexPrefList.get(advancedSearch.getSexualOrientation() - 1);
        }

        final FCSelectButton button = new FCSelectButton(Color.WHITE, FCColor.flatBlack).frame(0, 35, w - 2, 45).text(sexPrefValue.getTitle());
        button.getButton().radius(6f, 1, FCColor.flatGray);
        v.addView(button);


        sexPrefDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_sexpref"), this.width, this.height - 100, 150, sexPrefList, new FCCallbackListener<String>() {
            @Override
            public void callback(String item) {
                button.setText(item);
                // Keeps the previous value if the dropdown reports no selection, so sexPrefValue
                // stays non-null.
                if (sexPrefDropdown.getSelected() != null && sexPrefDropdown.getSelected().getButtonValue() != null) {
                    sexPrefValue = sexPrefDropdown.getSelected().getButtonValue();
                }
            }
        });
        button.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexPrefDropdown.show();
                // Shows the dropdown with the last confirmed value selected, so an abandoned
                // selection is not carried over.
                sexPrefDropdown.setSelectedValue(sexPrefValue.getValue());
                hideSoftKeyboard();
            }
        });

        views.add(v);
        dropdowns.add(sexPrefDropdown);

    }

    private void addAge() {
        final int w = this.width - 20 - 20;
        int margin = 10;

        FCView v = new FCView().frame(0, margin, w, 75);
        FCTextView ageLabel = new FCTextView().frame(0, 0, this.width, 30).text(FCTranslate.t("translate_age")).gravity(Gravity.CENTER_VERTICAL);
        v.addView(ageLabel);

        int side = 30;
        // Minimum label on the left and maximum label on the right, each 30 wide. The slider fills
        // the space between them.
        final FCTextView ageMinTextview = new FCTextView().frame(0, 35, side, 30).text(ageMin + "").align(View.TEXT_ALIGNMENT_CENTER).gravity(15);
        v.addView(ageMinTextview);

        final FCTextView ageMaxTextview = new FCTextView().frame(w - side, 35, side, 30).text(ageMax + "").align(View.TEXT_ALIGNMENT_CENTER).gravity(15);
        v.addView(ageMaxTextview);


        MultiSlider multiSlider = new MultiSlider(this.context);
        multiSlider.setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(w - side - side), FCUtilities.dpToPx(30)));
        multiSlider.setY(FCUtilities.dpToPx(35));
        multiSlider.setX(FCUtilities.dpToPx(30));
        multiSlider.setNumberOfThumbs(2);
        multiSlider.setStepsThumbsApart(1);
        // Bounds come from ageMin/ageMax, which clearView has just reset to 18 and 99.
        multiSlider.setMin(ageMin);
        multiSlider.setMax(ageMax);
        multiSlider.setDrawThumbsApart(true);
        multiSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Thumb 0 is the lower age and thumb 1 the upper age. Each one updates its own
                // label and the field that searchAction reads.
                if (thumbIndex == 0) {
                    ageMinTextview.text(value + "");
                    ageMin = value;
                } else {
                    ageMaxTextview.text(value + "");
                    ageMax = value;
                }
            }
        });

        // Thumbs start at the stored age range.
        multiSlider.getThumb(0).setValue(advancedSearch.getAgeFrom());
        multiSlider.getThumb(1).setValue(advancedSearch.getAgeTo());

        v.addView(multiSlider);

        views.add(v);
    }

    private void addCountryField() {
        int w = this.width - 20 - 20;
        int margin = 15;

        FCView v = new FCView().frame(0, margin, w, 70);

        // The dropdown needs at least one entry before the real country list has been fetched.
        if (countries.size() == 0) {
            countries.add(new FCButtonValue("..."));
        }

        if (countries.size() == 0) {
            countryValue = countries.get(0);
        }

        String title = "...";
        // Keeps the title of a country chosen earlier across rebuilds. Without one, or with an
        // empty title, the button shows "...".
        if (countryValue != null && !countryValue.getTitle().equals("")) {
            title = countryValue.getTitle();
        }

        countryButton = new FCSelectButton(Color.WHITE, FCColor.flatBlack).frame(0, 0, w - 2, 45).text(title);
        countryButton.getButton().radius(6f, 1, FCColor.flatGray);
        countryButton.setId(R.id.button_dropdown_country);
        v.addView(countryButton);

        countryDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_country"), this.width, this.height - 100, 150, countries, new FCCallbackListener<String>() {
            @Override
            public void callback(String item) {
                countryButton.setText(item);
                // Assumes a selection exists, since this callback fires after a country is picked.
                countryButton.setButtonValue(countryDropdown.getSelected().getButtonValue());
                countryValue = countryDropdown.getSelected().getButtonValue();

                // Stores a search that carries only the new country code, replacing the stored
                // one, and then resets the service.
                FCAdvancedSearch advancedSearch = new FCAdvancedSearch();
                advancedSearch.setCountryCode(countryValue.getValue());
                FCStorageService.get().setAdvancedSearch(advancedSearch);

                FCAdvancedSearchService.reset();

                FCCountriesManager.setMyCountry(countryValue.getValue());

                // Clears the chosen city so that a city from the previous country is not sent with
                // the new one.
                resetCity();
            }
        });
        countryDropdown.setId(R.id.dropdown_country);
        countryButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryDropdown.show();
                // countryValue is still null before any country has been picked or loaded, so the
                // preselection is skipped then.
                if (countryValue != null) {
                    countryDropdown.setSelectedValue(countryValue.getValue());
                }
                hideSoftKeyboard();
            }
        });

        views.add(v);
        dropdowns.add(countryDropdown);
    }

    /**
     * Runs after getCountries delivers the list: it rebuilds the dropdown entries, picks the
     * current country and ends the loading state.
     */
    private void updateCountryField() {
        if (countries.size() > 0) {
            countryDropdown.initDropdown(countries);
            countryButton.setText("...");

            // With a stored country code, picks the entry whose value matches it. If none matches,
            // countryValue keeps its earlier value.
            if (!FCCountriesManager.getMyCountry().equals("")) {
                for (FCButtonValue item : countries) {
                    if (item.getValue().equals(FCCountriesManager.getMyCountry())) {
                        countryValue = item;
                    }
                }
            } else if (countries != null && countries.get(0) != null) {
                // With no stored country code, falls back to the first country in the list.
                countryValue = countries.get(0);
            }

            if (countryValue != null) {
                if (countryButton != null) {
                    countryButton.setButtonValue(countryValue);
                    countryButton.setText(countryValue.getTitle());
                }

                if (countryDropdown != null) {
                    countryDropdown.setSelectedValue(countryValue.getValue());
                }
            }
        }

        // Hides the loading indicator even when the list is empty. initSearch shows it only on the
        // download path.
        this.hideLoading();
    }

    private void getCountries() {
        if (countryButton != null) {
            countryButton.setText("...");
        }
        FCCountriesManager.getCountries(new FCCallbackListener<List<FCButtonValue>>() {
            @Override
            public void callback(List<FCButtonValue> countryList) {
                // Replaces the list reference, including the "..." placeholder list that
                // addCountryField used.
                countries = countryList;
                updateCountryField();
            }
        });
    }

    /**
     * Clears the chosen city from the dropdown, the button label and actualCity. The list is
     * cleared in place.
     */
    private void resetCity() {
        if (cityDropdown != null) {
            cityDropdown.resetSelection(true);
        }
        if (cityButton != null) {
            cityButton.setText(FCTranslate.t("translate_cityzip"));
        }
        if (actualCity != null) {
            actualCity.clear();
        }
    }

    private void addCityField() {
        int w = this.width - 20 - 20;

        FCView v = new FCView().frame(0, 0, w, 60);

        cityButton = new FCButton().frame(0, 0, w - 2, 45).text(FCTranslate.t("translate_cityzip")).backgroundColor(Color.WHITE);

        cityButton.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        cityButton.setPadding(FCUtilities.dpToPx(10), 0, 0, 0);
        cityButton.radius(6f, 1, FCColor.flatGray);

        v.addView(cityButton);

        // The selection callback receives the id/name pair and keeps it as actualCity, in the
        // layout searchAction expects.
        cityDropdown = new FCDropdownCityField(this.context, this.width, this.height, 150, new ArrayList<>(), new FCCallbackListener<List<String>>() {
            @Override
            public void callback(List<String> data) {
                // data holds the city id followed by its name
                cityButton.setText(data.get(1));

                actualCity = data;

                hideSoftKeyboard();
            }
        }, new FCCallbackListener<Object>() {

            @Override
            public void callback(Object obj) {
                hideSoftKeyboard();
            }
        });
        setFieldFocus(cityDropdown.cityField);

        cityButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cityDropdown.show();
                // Preselects by name (index 1) when a city has already been chosen.
                if (actualCity.size() > 0) {
                    cityDropdown.setSelectedTitle(actualCity.get(1));
                }
                // Hides and then shows the keyboard so that it opens for the city search field.
                hideSoftKeyboard();
                showSoftKeyboard(cityDropdown.cityField);
            }
        });

        // Prefills the city from the stored search. An empty stored name leaves the button on its
        // placeholder and actualCity empty.
        if (!advancedSearch.getCityName().equals("")) {
            actualCity = new ArrayList<>();
            actualCity.add(advancedSearch.getIdCity());
            actualCity.add(advancedSearch.getCityName());
            cityButton.setText(advancedSearch.getCityName());
        }

        views.add(v);
    }

    private void addUserInfo() {
        int w = this.width - 20 - 20;

        FCView v = new FCView().frame(0, 10, w, 120);

        FCTextView label = new FCTextView().frame(0, 0, w, 20).text(FCTranslate.t("translate_advsearch_showuser"));
        v.addView(label);

        this.userInfo = new FCMultiCheck().frame(0, 30, w, 70);
        // Option order matters: searchAction reads online from index 0 and photo from index 1.
        userInfo.add(FCTranslate.t("translate_online"), "o", advancedSearch.getOnline());
        userInfo.add(FCTranslate.t("translate_advsearch_withphoto"), "p", advancedSearch.getHasPhoto());

        v.addView(userInfo);

        views.add(v);
    }

    private void addButton() {
        int w = this.width - 20 - 20;

        FCView v = new FCView().frame(0, 10, w, 120);

        FCButton btn = new FCButton().frame(0, 0, w - 1, 45).backgroundColor(FCColor.flatRed).textColor(Color.WHITE).text(FCTranslate.t("translate_advsearch_search_button")).radius(5f);
        btn.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchAction();
            }
        });
        v.addView(btn);

        // Cancel resets the service, then rebuilds the form and the country list from whatever the
        // service returns next.
        btn = new FCButton().frame(0, 55, w - 2, 45).text(FCTranslate.t("translate_cancel")).textColor(FCColor.flatRed).radius(5f, 2, FCColor.flatRed);
        btn.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FCAdvancedSearchService.reset();
                loadView();
                getCountries();
            }
        });
        v.addView(btn);

        views.add(v);
    }

    /**
     * Builds a new search from the current widget state rather than editing the stored one.
     */
    private void searchAction() {
        FCAdvancedSearch advancedSearch = new FCAdvancedSearch();

        // sexPrefValue holds "1", "2" or "3" from addSexualPreferences, so parseInt succeeds.
        advancedSearch.setSexualOrientation(Integer.parseInt(sexPrefValue.getValue()));
        advancedSearch.setAgeFrom(ageMin);
        advancedSearch.setAgeTo(ageMax);

        // Without a loaded or picked country, the country code is left unset.
        if (countryValue != null) {
            advancedSearch.setCountryCode(countryValue.getValue());
        }

        // The size check guards the two index reads; the list is either empty or holds the id and
        // the name.
        if (actualCity.size() > 0) {
            advancedSearch.setIdCity(actualCity.get(0));
            advancedSearch.setCityName(actualCity.get(1));
        }

        // Both filters default to false and take the checkbox states only when at least one of
        // them is checked.
        advancedSearch.setOnline(false);
        advancedSearch.setHasPhoto(false);
        if (userInfo.totSelected() > 0) {
            advancedSearch.setOnline(userInfo.getBtns().get(0).selected);
            advancedSearch.setHasPhoto(userInfo.getBtns().get(1).selected);
        }

        advancedSearch.setPagination(PAGINATION_MAX);

        // comma-separated list of the selected "looking for" values
        advancedSearch.setSex("");
        // Appends each checked value with a trailing comma. For example, men and couple give
        // "1,4,".
        if (lookingFor.totSelected() > 0) {
            for (FCCheckButton btn : lookingFor.getBtns()) {
                if (btn.selected) {
                    advancedSearch.setSex(advancedSearch.getSex().concat(btn.getValue() + ","));
                }
            }
        }

        // Drops the last comma, so "1,4," becomes "1,4". With nothing checked the value stays "".
        if (advancedSearch.getSex().endsWith(",")) {
            advancedSearch.setSex(advancedSearch.getSex().substring(0, advancedSearch.getSex().length() - 1));
        }

        // Marks the search as set; initSearch checks getSearch() to decide whether to download the
        // saved search.
        advancedSearch.setSearch(true);
        FCAdvancedSearchService.set(advancedSearch);

        parentView.setActivity("search");
    }
}
