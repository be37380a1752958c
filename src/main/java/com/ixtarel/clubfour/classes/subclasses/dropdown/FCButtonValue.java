/*
 * Pairs a dropdown option's display title with its submitted value; the one-argument constructor
 * uses the title for both.
 */
package com.ixtarel.clubfour.classes.subclasses.dropdown;

public class FCButtonValue {
    private String title;
    private String value;

    public FCButtonValue(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public FCButtonValue(String title) {
        this(title, title);
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /**
     * Value must be non-null here, and two options with different titles but the same value count
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FCButtonValue)) return false;
        FCButtonValue toCheck = (FCButtonValue)o;
        return getValue().equals(toCheck.getValue());
    }

    @Override
    public int hashCode() {
        return getValue().hashCode();
    }
}
