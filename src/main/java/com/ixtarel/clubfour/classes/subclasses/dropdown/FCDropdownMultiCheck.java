/*
 * Shows a modal multi-select list over a dimmed backdrop, with a title and Cancel/Send buttons.
 * Tapping a row toggles its checkmark, and the checked state lives only in each row's selected
 * flag rather than in a separate set. Send hides the overlay, keeping the checks, and passes the
 * values of all checked rows to listener. Cancel, or a touch on the backdrop, hides it and
 * unchecks everything without calling listener.
 */
package com.ixtarel.clubfour.classes.subclasses.dropdown;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtarel.clubfour.R;
import com.ixtarel.clubfour.classes.subclasses.FCButton;
import com.ixtarel.clubfour.classes.subclasses.FCScrollView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.classes.subclasses.view.FCViewLinear;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCColor;
import com.ixtarel.clubfour.utilities.callback.FCCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class FCDropdownMultiCheck extends FCDropdown {
    private FCScrollView scrollView;
    private FCTextView topTitle;
    /**
     * Rows in display order; getSelectedValuesArr and getSelectedArr read their selected flags in
     * this order.
     */
    private List<FCDropdownButton> buttons = new ArrayList<>();
    private int buttonHeight = 50;
    private int alertWidth = 0;

    public FCDropdownMultiCheck(String title, int width, int height, int horizontalMargin, final List<FCButtonValue> list, final FCCallbackListener<List<String>> listener) {
        initBackgroundView();
        // Same margin rule as the city picker: under 400 wide the margin horizontalMargin is halved, and
        // the alert is offset by half of it.
        if (width < 400) {
            horizontalMargin = horizontalMargin / 2;
        }
        int xOffset = 0;
        if (horizontalMargin != 0) {
            xOffset = horizontalMargin / 2;
        }
        alertWidth = width - horizontalMargin;
        int alertHeight = height - 250;
        // Example: height 800 gives alertHeight 550 and alertY 125 - 30 = 95.
        int alertY = (height - alertHeight) / 2 - 30;
        FCView alert = new FCView().frame(xOffset, alertY, alertWidth, alertHeight).backgroundColor(Color.WHITE).radius(10);
        this.addView(alert);
        // The list runs from below the title, which is 50 high, to the button bar at alertHeight -
        // 50, hence its height of alertHeight - 100.
        scrollView = new FCScrollView().frame(0, 50, alertWidth, alertHeight - 100);
        initDropdown(list);
        alert.addView(scrollView);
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
        topTitle = new FCTextView().frame(0, 0, alertWidth, 50).align(View.TEXT_ALIGNMENT_CENTER).size(15).text(title).textColor(FCColor.flatBlack);
        topTitle.setLineSpacing(1, 1.1f);
        topTitle.setGravity(Gravity.CENTER_VERTICAL);
        topTitle.backgroundColor(Color.TRANSPARENT);
        topTitle.setOnTouchListener(stopPropagation);
        alert.addView(topTitle);
        FCButton cancelButton = new FCButton().frame(0, bottomY, buttonWidth, 50).text(FCTranslate.t("translate_cancel")).textColor(FCColor.flatBlue);
        cancelButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecks every row and hides the overlay; nothing is reported.
                hide(true);
            }
        });
        alert.addView(cancelButton);
        FCView line = new FCView().frame(buttonWidth, bottomY, 1, 50).backgroundColor(FCColor.flatGray);
        alert.addView(line);
        FCButton sendButton = new FCButton().frame(buttonWidth, bottomY, buttonWidth, 50).text(FCTranslate.t("translate_send")).textColor(FCColor.flatBlue).bold();
        sendButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide(false) keeps the checks so the values can still be read; the list sent may
                // be empty if nothing is checked.
                hide(false);
                listener.callback(getSelectedValuesArr());
            }
        });
        alert.addView(sendButton);
        // Starts hidden with every row unchecked.
        hide(true);
    }

    public void setTitle(String title) {
        topTitle.text(title);
    }

    public void initDropdown(List<FCButtonValue> list) {
        // Rebuilding discards all checks, since the new rows start unchecked; call
        // setSelectedValues afterwards to restore them.
        FCViewLinear v = initButtons(alertWidth, list);
        scrollView.removeAllViews();
        scrollView.addView(v);
    }

    @Override
    public void hide(boolean clear) {
        if (clear) {
            resetSelection();
        }
        // Unlike the city picker, hiding here does not touch the soft keyboard.
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    private void initBackgroundView() {
        FCView background = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(150));
        background.setId(R.id.dropdown_background_black);
        this.addView(background);
        background.setClickable(false);
        background.setOnClickListener(null);
        // Touching the backdrop behind the alert cancels, like the Cancel button, and returning
        // false does not consume the touch.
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
        // Replaced on each build so that it holds only the rows currently shown.
        buttons = new ArrayList<>();
        FCViewLinear v = new FCViewLinear();
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < list.size(); i++) {
            FCButtonValue buttonValue = list.get(i);
            FCDropdownButton b = new FCDropdownButton().frame(0, 0, width, buttonHeight).text(buttonValue.getTitle());
            if (b.selected) {
                b.addIcon();
            }
            b.setValue(buttonValue.getValue());
            b.setButtonValue(buttonValue);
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
                FCDropdownButton button = (FCDropdownButton) view;
                // Toggles the tapped row; other rows keep their state and the overlay stays open.
                setSelected(button);
            }
        };
    }

    @Override
    public void resetSelection() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(false);
        }
    }

    /**
     * Starts from all rows unchecked, then checks each row whose value matches an entry, ignoring
     * case. Because setSelected toggles, a value listed twice unchecks its row again: ["a", "A"]
     * leaves row "a" unchecked.
     */
    public void setSelectedValues(List<String> values) {
        resetSelection();
        for (int v = 0; v < values.size(); v++) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).getButtonValue().getValue().toLowerCase().equals(values.get(v).toLowerCase())) {
                    setSelected(buttons.get(i));
                }
            }
        }
    }

    /**
     * Toggles rather than sets, so calling it on a checked row unchecks it. A null row is ignored.
     */
    public void setSelected(FCDropdownButton b) {
        if (b != null) {
            b.setSelected(!b.selected);
        }
    }

    /**
     * Collects row values, not titles, in row order; for rows a, b, c with a and c checked it
     * returns [a, c].
     */
    public List<String> getSelectedValuesArr() {
        List<String> selected = new ArrayList<>();
        for (FCDropdownButton b : getButtons()) {
            if (b.selected) {
                selected.add(b.getValue());
            }
        }
        return selected;
    }

    /**
     * Same filter as getSelectedValuesArr, but returns the row views themselves.
     */
    public List<FCDropdownButton> getSelectedArr() {
        List<FCDropdownButton> selected = new ArrayList<>();
        for (FCDropdownButton b : getButtons()) {
            if (b.selected) {
                selected.add(b);
            }
        }
        return selected;
    }

    /**
     * Returns the live list, which the next initDropdown replaces.
     */
    public List<FCDropdownButton> getButtons() {
        return buttons;
    }
}
