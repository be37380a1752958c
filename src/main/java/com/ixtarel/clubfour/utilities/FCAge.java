/*
 * Builds the age choices for a dropdown: one button value per whole age from 18 through 99, as
 * text, 82 entries in all.
 */
package com.ixtarel.clubfour.utilities;

import com.ixtarel.clubfour.classes.subclasses.dropdown.FCButtonValue;

import java.util.ArrayList;
import java.util.List;

public class FCAge {

    public static List<FCButtonValue> getAges() {
        List<FCButtonValue> list = new ArrayList<FCButtonValue>();
        for (int i = 18; i < 100; i++) {
            list.add(new FCButtonValue(i + ""));
        }
        return list;
    }

}
