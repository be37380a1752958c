/*
 * Builds a modal single-choice picker: a translucent black backdrop filling the view, and a white
 * rounded panel with a title bar, a scrolling list of option rows, and Cancel and Send buttons.
 * initDropdown turns FCButtonValue entries into FCDropdownButton rows, and a row click clears
 * every row and marks the clicked one, keeping it in the selected field. Send hides the picker,
 * keeps that choice and hands the listener the option's value or title. Cancel and a backdrop
 * touch hide it and clear the choice. The picker starts hidden, so callers must call show to
 * display it.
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

public class FCDropdownSingleCheck extends FCDropdown {

    /**
     * Rows in list order; initButtons replaces this with a new list each time it runs, so it
     * matches the rows on screen.
     */
    private List<FCDropdownButton> buttons = new ArrayList<>();

    private int buttonHeight = 50;

    /**
     * The chosen row, or null when nothing is chosen; resetSelection clears it and the Send button
     * reads it.
     */
    private FCDropdownButton selected;

    private FCScrollView scrollView;

    /**
     * Stored because initDropdown needs the panel width again when the options are rebuilt after
     * construction.
     */
    private int alertWidth = 0;

    private FCTextView topTitle;


    public FCDropdownSingleCheck(String title, int width, int height, int padding, List<FCButtonValue> values, FCCallbackListener<String> listener) {
        this(title, width, height, padding, values, listener, false);
    }

    /**
     * getValue picks what Send reports: true sends the option's value, false its title.
     */
    public FCDropdownSingleCheck(String title, int width, int height, int padding, List<FCButtonValue> values, FCCallbackListener<String> listener, boolean getValue) {
        super();
        // The backdrop is added first so the panel, added later, is drawn on top of it.
        initBackgroundView();

        // Check for small width and adjust padding.
        if (width < 400) padding = padding / 2;

        // Alert container
        alertWidth = width - padding;
        int alertHeight = height - 250;

        // With width 360, height 800 and padding 40, the width under 400 halves padding to 20,
        // giving alertWidth 340 and alertHeight 550; startY is (800-550)/2-30 = 95, and the panel
        // sits at x 10, lifted 30 above center.
        int startY = (height - alertHeight) / 2 - 30;
        FCView alertView = new FCView().frame(padding / 2, startY, alertWidth, alertHeight).backgroundColor(Color.WHITE).radius(10f);
        addView(alertView);

        // The list fills the gap between the 50-high title bar and the 50-high button bar, so it
        // is alertHeight-100 tall.
        scrollView = new FCScrollView().frame(0, 50, alertWidth, alertHeight - 100);
        scrollView.setVerticalScrollBarEnabled(true);
        // alertWidth and scrollView must both be set before this call, since initDropdown reads
        // them.
        initDropdown(values);
        alertView.addView(scrollView);

        int bottomY = alertHeight - 50;

        // Don't close the popup if clicked inside the popup (onTouch)
        View.OnTouchListener ignoreTouchListener  = new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch so it goes no further.
                return true;
            }
        };

        // Top line
        FCView topLine = new FCView().frame(0, 50, alertWidth, 1).backgroundColor(FCColor.flatGray);
        topLine.setOnTouchListener(ignoreTouchListener);
        alertView.addView(topLine);

        // Bottom line
        FCView bottomLine = new FCView().frame(0, bottomY, alertWidth, 1).backgroundColor(FCColor.flatGray);
        bottomLine.setOnTouchListener(ignoreTouchListener);
        alertView.addView(bottomLine);

        // Cancel and Send each take half the width; with alertWidth 340 each is 170 wide and Send
        // starts at x 170.
        int buttonWidth = alertWidth / 2;

        // Title
        topTitle = new FCTextView().frame(0, 0, alertWidth, 50).align(View.TEXT_ALIGNMENT_CENTER).size(15).text(title).textColor(FCColor.flatBlack);
        topTitle.setLineSpacing(1f, 1.1f);
        topTitle.setGravity(Gravity.CENTER_VERTICAL);
        topTitle.backgroundColor(Color.TRANSPARENT);
        topTitle.setOnTouchListener(ignoreTouchListener);
        alertView.addView(topTitle);

        // Cancel button
        FCButton cancelButton = new FCButton().frame(0, bottomY, buttonWidth, 50).text(FCTranslate.t("translate_cancel")).textColor(FCColor.flatBlue);
        cancelButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide(true);
            }
        });
        alertView.addView(cancelButton);

        // Divider
        FCView divider = new FCView().frame(buttonWidth, bottomY, 1, 50).backgroundColor(FCColor.flatGray);
        alertView.addView(divider);

        // Send Button
        FCButton sendButton = new FCButton().frame(buttonWidth, bottomY, buttonWidth, 50).text(FCTranslate.t("translate_send")).textColor(FCColor.flatBlue).bold();
        sendButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide(false) keeps the selection, so it can still be read here and after the
                // picker closes.
                hide(false);
                if (selected != null && selected.getButtonValue() != null)
                    listener.callback(getValue ? selected.getButtonValue().getValue() : selected.getButtonValue().getTitle());
            }
        });
        alertView.addView(sendButton);

        // The picker starts hidden with nothing chosen.
        hide(true);
    }

    public void setTitle(String title) {
        topTitle.text(title);
    }

    /**
     * Can be called again to swap the options; the old rows are removed from the scroll view
     * before the new column goes in.
     */
    public void initDropdown(List<FCButtonValue> buttonValues) {
        FCViewLinear linear = initButtons(alertWidth, buttonValues);
        scrollView.removeAllViews();
        scrollView.addView(linear);
    }

    @Override
    public void hide(boolean resetSelected) {
        if (resetSelected) resetSelection();
        // INVISIBLE hides the picker while it keeps its place in the layout.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    private void initBackgroundView() {
        // Background to use for dropdown
        FCView blackView = new FCView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).backgroundColor(FCColor.alphaBlack(150));
        blackView.setId(R.id.dropdown_background_black);
        blackView.setClickable(false);
        blackView.setOnClickListener(null);

        // On Touch listener for background view
        blackView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                if(view.getId() == R.id.dropdown_background_black)
                    hide(true);
                // Returning false leaves the touch unconsumed after hiding.
                return false;
            }
        });
        addView(blackView);
    }

    private FCViewLinear initButtons(int width, List<FCButtonValue> buttonValues) {
        buttons = new ArrayList<>();

        // Create main linear view for buttons
        FCViewLinear linear = new FCViewLinear();
        // The width matches the parent and the height wraps the rows, so the scroll view
        // can scroll once the rows are taller than it.
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < buttonValues.size(); i++) {
            FCButtonValue buttonValue = buttonValues.get(i);

            // Init button
            FCDropdownButton btn = new FCDropdownButton().frame(0, 0, width, buttonHeight).text(buttonValue.getTitle());
            if (btn.selected) btn.addIcon();

            btn.setValue(buttonValue.getValue());
            btn.setButtonValue(buttonValue);
            // Every row gets the same single-select handler, which casts the clicked view back to
            // FCDropdownButton.
            btn.click(getOnClickListener());

            buttons.add(btn);
            linear.addView(btn);
        }
        return linear;
    }

    /**
     * Creates the dropdown selector click action for each button.
     */
    View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deselect all other options
                resetSelection();

                // Select the current option
                FCDropdownButton button = (FCDropdownButton)view;
                setSelected(button);
            }
        };
    }

    @Override
    public void resetSelection() {
        // Clears the field and unmarks every row in the current list.
        selected = null;
        for (int i = 0; i < buttons.size(); i++)
            buttons.get(i).setSelected(false);
    }

    public void setSelectedTitle(String title) {
        // Matching ignores case. If several rows match, all are marked but selected ends on the
        // last one; a null title throws NullPointerException.
        resetSelection();
        for (int i = 0; i < buttons.size(); i++)
            if (buttons.get(i).getButtonValue().getTitle().toLowerCase().equals(title.toLowerCase()))
                setSelected(buttons.get(i));
    }

    public void setSelectedValue(String value) {
        // Works like setSelectedTitle but compares each option's value instead of its title.
        resetSelection();
        for (int i = 0; i < buttons.size(); i++)
            if (buttons.get(i).getButtonValue().getValue().toLowerCase().equals(value.toLowerCase()))
                setSelected(buttons.get(i));
    }

    public void setSelected(FCDropdownButton button) {
        // A null button is ignored, and any earlier choice stays as it is.
        if (button != null) {
            selected = button;
            button.setSelected(true);
        }
    }

    public FCDropdownButton getSelected() {
        return selected;
    }

    public List<FCDropdownButton> getButtons() {
        // Returns the live list, so changes made by the caller affect the picker.
        return buttons;
    }

}
