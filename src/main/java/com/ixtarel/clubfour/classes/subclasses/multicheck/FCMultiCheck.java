/*
 * Stacks FCCheckButton rows in a column to form a multi-choice list and reports which rows are
 * checked. add appends each row one row height below the last, and totSelected and joinSelected
 * scan those rows.
 */
package com.ixtarel.clubfour.classes.subclasses.multicheck;

import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.utilities.FCUtilities;

import java.util.ArrayList;
import java.util.List;

public class FCMultiCheck extends FCView {

    private List<FCCheckButton> buttons = new ArrayList<>();
    private int buttonHeight = 35;

    @Override
    public FCMultiCheck frame(int x, int y, int width, int height) {
        // x and y are given in dp and converted to pixels before positioning.
        this.setX(FCUtilities.dpToPx(x));
        this.setY(FCUtilities.dpToPx(y));
        size(width, height);
        return this;
    }



    @Override
    public FCMultiCheck backgroundColor(int color) {
        super.backgroundColor(color);
        return this;
    }

    public void add(String title, String value, boolean checked) {
        // Each row is 35 high, so the third row added starts at y 70. Rows take the view's current
        // width, so frame must run before add.
        int startY = buttons.size() * buttonHeight;
        FCCheckButton btn = new FCCheckButton(title, value, checked).frame(0, startY, width, buttonHeight);
        // The row's constructor only stores the flag; select makes the checkmark show.
        if (checked) btn.select();

        buttons.add(btn);
        this.addView(btn);
    }

    public List<FCCheckButton> getBtns() {
        return buttons;
    }

    public int totSelected() {
        // Reads each row's public selected flag, so taps made by the user are counted too.
        int count = 0;
        for (FCCheckButton button : buttons) {
            if (button.selected) {
                count++;
            }
        }
        return count;
    }

    public String joinSelected() {
        // Selected values a and b give "a|b", and none gives "". Values are not escaped. The
        // trailing delimiter is always dropped, so one selected empty value gives "".
        String delimiter = "|";
        String delimited = "";
        if (buttons.size() > 0) {
            for (FCCheckButton button : buttons) {
                if (button.selected) {
                    delimited += button.getValue() + delimiter;
                }
            }
            if (delimited.length() > 0) delimited = delimited.substring(0, delimited.length()-1);
        }
        return delimited;
    }

}
