/*
 * Shows a modal city picker over a dimmed backdrop, with a title, a search field, a scrolling list
 * of city rows and Cancel/Send buttons. Typing in the field queries the server for matching
 * cities, and each accepted response rebuilds the rows through updateCityList and initDropdown. At
 * most one row is selected at a time, and it is held in selected. Tapping a row, pressing Send or
 * pressing Done on a single result reports the choice to listener and hides the overlay. Cancel
 * and Send also fire the separate callback with null.
 */
package com.ixtarel.clubfour.classes.subclasses.dropdown;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.R;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCScrollView;
import com.ixtarel.clubfour.classes.subclasses.FCTextField;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.classes.subclasses.view.FCViewLinear;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.services.web.FCWebService;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.FCCountriesManager;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;
import com.ixtarel.clubfour.utilities.callback.FCWebCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class FCDropdownCityField extends FCDropdown {
    private FCScrollView scrollView;
    private FCTextView topTitle;
    /**
     * Rows currently in the list; replaced whenever initDropdown runs.
     */
    private List<FCDropdownButton> buttons = new ArrayList<>();
    private FCDropdownButton selected;
    private int buttonHeight = 50;
    private int alertWidth = 0;
    /**
     * Receives the choice as [value, title] from a row tap or Send, but as the full three-item
     * city entry from doneButton.
     */
    private FCCallbackListener<List<String>> listener;
    /**
     * The constructor casts its context to this type, so the picker must be created from an
     * FCLinearActivity; it is used to hide the soft keyboard.
     */
    private FCLinearActivity parentView;
    public FCTextField cityField;
    /**
     * Latest server results, each entry [idCity, cityName, regionId].
     */
    private List<List<String>> citiesList = new ArrayList<>();
    private List<String> actualCity = new ArrayList<>();

    public FCDropdownCityField(Context context, int width, int height, int horizontalMargin, final List<FCButtonValue> list, final FCCallbackListener<List<String>> listener, final FCCallbackListener<Object> callback) {
        parentView = (FCLinearActivity) context;
        this.listener = listener;
        String titleDef = FCTranslate.t("translate_insert") + "...";
        initBackgroundView();
        // horizontalMargin is the total horizontal margin, halved on screens narrower than 400. The alert
        // is horizontalMargin narrower than width and shifted right by half of it. Example: width 360,
        // horizontalMargin 40 gives margin 20, x 10, alertWidth 340.
        if (width < 400) {
            horizontalMargin = horizontalMargin / 2;
        }
        int xOffset = 0;
        if (horizontalMargin != 0) {
            xOffset = horizontalMargin / 2;
        }
        alertWidth = width - horizontalMargin;
        // Example: height 800 gives alertHeight 550 and alertY 125 - 50 = 75, which centres the
        // alert and then lifts it by 50.
        int alertHeight = height - 250;
        int alertY = (height - alertHeight) / 2 - 50;
        FCView alert = new FCView().frame(xOffset, alertY, alertWidth, alertHeight).backgroundColor(Color.WHITE).radius(10);
        this.addView(alert);
        // The list fills the space between the search field, which ends at 105, and the button
        // bar, which starts at alertHeight - 50: 105 + alertHeight - 155 = alertHeight - 50.
        int scrollContentHeight = alertHeight - 100 - 55;
        scrollView = new FCScrollView().frame(0, 105, alertWidth, scrollContentHeight);
        scrollView.setVerticalScrollBarEnabled(true);
        // initDropdown needs scrollView and alertWidth to be set already, so it runs after both.
        initDropdown(list);
        alert.addView(scrollView);
        cityField = new FCTextField(context, titleDef);
        cityField.frame(10, 50, alertWidth - 20, 55).dark().fixed();
        cityField.setPaddings(0, FCUtilities.dpToPx(5), 0, 0);
        cityField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        cityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    doneButton();
                // Returning false leaves the default Done handling in place after doneButton runs.
                return false;
            }
        });
        cityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including deletions, goes to textChanged.
                textChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        alert.addView(cityField);
        int bottomY = alertHeight - 50;
        View.OnTouchListener stopPropagation = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // consume the touch so it doesn't reach the background
                return true;
            }
        };
        FCView topLine = new FCView().frame(0, 50, alertWidth, 1).backgroundColor(FCColor.flatGray);
        topLine.setOnTouchListener(stopPropagation);
        alert.addView(topLine);
        FCView bottomLine = new FCView().frame(0, bottomY, alertWidth, 1).backgroundColor(FCColor.flatGray);
        bottomLine.setOnTouchListener(stopPropagation);
        alert.addView(bottomLine);
        int buttonWidth = alertWidth / 2;
        topTitle = new FCTextView().frame(0, 0, alertWidth, 50).align(View.TEXT_ALIGNMENT_CENTER).size(15).text(titleDef).textColor(FCColor.flatBlack);
        topTitle.setLineSpacing(1, 1.1f);
        topTitle.setGravity(Gravity.CENTER_VERTICAL);
        topTitle.backgroundColor(Color.TRANSPARENT);
        topTitle.setOnTouchListener(stopPropagation);
        alert.addView(topTitle);
        FCButton cancelButton = new FCButton().frame(0, bottomY, buttonWidth, 50).text(FCTranslate.t("translate_cancel")).textColor(FCColor.flatBlue);
        cancelButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel unchecks the rows, hides the overlay and reports only null to callback;
                // listener is not called.
                hide(true);
                callback.callback(null);
            }
        });
        alert.addView(cancelButton);
        FCView line = new FCView().frame(buttonWidth, bottomY, 1, 50).backgroundColor(FCColor.flatGray);
        alert.addView(line);
        FCButton sendButton = new FCButton().frame(buttonWidth, bottomY, buttonWidth, 50).text(FCTranslate.t("translate_send")).textColor(FCColor.flatBlue).bold();
        sendButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send does nothing until a row is chosen; hide(false) keeps that row checked
                // before listener gets [value, title].
                if (selected != null) {
                    hide(false);
                    List<String> chosen = new ArrayList<>();
                    chosen.add(selected.getButtonValue().getValue());
                    chosen.add(selected.getButtonValue().getTitle());
                    listener.callback(chosen);
                    callback.callback(null);
                }
            }
        });
        alert.addView(sendButton);
        // The overlay starts hidden with nothing selected; show makes it visible.
        hide(true);
    }

    /**
     * Each keystroke that passes isCity sends a request. A successful response for the text still
     * in the field replaces citiesList and rebuilds the rows; one for older text is dropped.
     */
    private void textChanged(String newText) {
        if (FCUtilities.isCity(newText)) {
            actualCity.clear();
            JsonObject params = new JsonObject();
            params.addProperty("countryCode", FCCountriesManager.getMyCountry());
            params.addProperty("search", newText);
            FCWebService.request("/autocompletecity", params, true, new FCWebCallbackListener() {
                @Override
                public void callback(JsonObject result, Exception error) {
                    App.print(result);
                    // A null result or a false "result" flag leaves the current rows and
                    // citiesList as they are.
                    if (result != null && FCUtilities.getJsonBool(result, "result") && newText.equals(cityField.text())) {
                        if (result.get("cities") != null && result.get("cities").isJsonArray()) {
                            JsonArray arr = result.get("cities").getAsJsonArray();
                            citiesList.clear();
                            for (int i = 0; i < arr.size(); i++) {
                                // Each item must carry idCity, cityName and regionId; they are
                                // stored in that order, and updateCityList and doneButton rely on
                                // it.
                                JsonObject item = arr.get(i).getAsJsonObject();
                                List<String> city = new ArrayList<>();
                                city.add(item.get("idCity").getAsString());
                                city.add(item.get("cityName").getAsString());
                                city.add(item.get("regionId").getAsString());
                                citiesList.add(city);
                            }
                            updateCityList();
                        }
                    }
                }
            });
        }
    }

    private void doneButton() {
        // Done only commits when exactly one city came back and exactly one row is shown;
        // otherwise it does nothing. It reports the three-item city entry and does not fire
        // callback.
        if (citiesList.size() == 1 && buttons.size() == 1) {
            setSelected(buttons.get(0));
            listener.callback(citiesList.get(0));
            hide(false);
        }
    }

    private void updateCityList() {
        List<FCButtonValue> list = new ArrayList<>();
        for (int i = 0; i < citiesList.size(); i++) {
            List<String> city = citiesList.get(i);
            // The city name becomes the row title and its id the value, so a picked row reports
            // [idCity, cityName].
            list.add(new FCButtonValue(city.get(1), city.get(0)));
        }
        initDropdown(list);
    }

    public void setTitle(String title) {
        topTitle.text(title);
    }

    public void initDropdown(List<FCButtonValue> list) {
        // initButtons replaces buttons with the new rows before the old ones are removed from the
        // scroll view.
        FCViewLinear v = initButtons(alertWidth, list);
        scrollView.removeAllViews();
        scrollView.addView(v);
    }

    @Override
    public void hide(boolean clear) {
        if (clear) {
            // Clearing here only unchecks rows; the rows and the field text stay, because
            // resetSelection is called with false.
            resetSelection(false);
        }
        this.setVisibility(View.INVISIBLE);
        // Every hide, with or without clearing, also closes the soft keyboard.
        if (parentView != null) {
            parentView.hideSoftKeyboard();
            if (cityField != null) {
                parentView.hideSoftKeyboard(cityField);
            }
        }
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
        // Moves focus to the search field each time the picker opens.
        cityField.requestFocus();
    }

    private void initBackgroundView() {
        // The dim backdrop is added first so the alert is drawn above it; touching the backdrop
        // hides the picker and clears the selection.
        FCView background = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(150));
        background.setId(R.id.dropdown_background_black);
        this.addView(background);
        background.setClickable(false);
        background.setOnClickListener(null);
        background.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (v.getId() == R.id.dropdown_background_black) {
                    hide(true);
                }
                return false;
            }
        });
    }

    private FCViewLinear initButtons(int width, List<FCButtonValue> list) {
        // A fresh list, so buttons holds only the rows currently shown.
        buttons = new ArrayList<>();
        FCViewLinear v = new FCViewLinear();
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < list.size(); i++) {
            FCButtonValue buttonValue = list.get(i);
            // Every row spans the full alert width and is buttonHeight (50) tall.
            FCDropdownButton b = new FCDropdownButton().frame(0, 0, width, buttonHeight).text(buttonValue.getTitle());
            if (b.selected) {
                b.addIcon();
            }
            b.setValue(buttonValue.getValue());
            b.setButtonValue(buttonValue);
            // Each row gets its own listener instance from getOnClickListener.
            b.click(getOnClickListener());
            buttons.add(b);
            v.addView(b);
        }
        return v;
    }

    View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecks every row first so that at most one checkmark remains, then checks the
                // tapped row.
                resetSelection(false);
                FCDropdownButton button = (FCDropdownButton) view;
                setSelected(button);
                List<String> chosen = new ArrayList<>();
                chosen.add(button.getButtonValue().getValue());
                chosen.add(button.getButtonValue().getTitle());
                // hide(false) keeps the new selection, and it runs before listener is called.
                hide(false);
                listener.callback(chosen);
            }
        };
    }

    @Override
    public void resetSelection() {
        resetSelection(false);
    }

    /**
     * With clearList true the rows are replaced by an empty list and the search field is emptied;
     * with false only the checkmarks are removed. Both forget selected.
     */
    public void resetSelection(boolean clearList) {
        selected = null;
        if (clearList) {
            List<FCButtonValue> list = new ArrayList<>();
            initDropdown(list);
            cityField.text("");
        } else {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setSelected(false);
            }
        }
    }

    public void setSelectedTitle(String title) {
        resetSelection(false);
        for (int i = 0; i < buttons.size(); i++) {
            // Matches the title ignoring case, so "rome" selects a row titled "Rome"; if several
            // rows match, each is checked and the last becomes selected.
            if (buttons.get(i).getButtonValue().getTitle().toLowerCase().equals(title.toLowerCase())) {
                setSelected(buttons.get(i));
            }
        }
    }

    public void setSelected(FCDropdownButton b) {
        // A null row is ignored; any previously selected row stays checked, so callers reset the
        // selection first.
        if (b != null) {
            selected = b;
            selected.setSelected(true);
        }
    }

    public FCDropdownButton getSelected() {
        return selected;
    }

}
