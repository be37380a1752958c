/*
 * Builds a white, full-screen page that shows translated terms and privacy text in a scrolling
 * single-column table, one row per key in termKeys, in array order. onCreate sets the title and
 * stores one placeholder map, then calls createView. createView nests the table inside the scroll
 * view inside mainLayout, and addTerms fills it. addTerms sends each key to addTitle or addBody
 * depending on whether the key contains "title". Only body rows go through placeholder
 * substitution. Both the back key and the home button close the activity.
 */
package com.ixtarel.clubfour.views.loginregister.terms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixtarel.clubfour.classes.subclasses.FCScrollView;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCLinearActivity;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the terms and privacy text as a scrolling table, with one row per key in termKeys.
 */
public class TermsActivity extends FCLinearActivity {

    /**
     * These three views are assigned in createView, and table must exist before addTerms appends
     * rows to it. The nesting is mainLayout, then scrollView, then table.
     */
    protected RelativeLayout mainLayout;
    protected FCScrollView scrollView;
    protected TableLayout table;

    private int width;
    private int height;

    /**
     * Array order is display order. A key's role depends only on whether it contains "title"
     * anywhere. So "translate_tc_art_3_body_p1_title" becomes a heading even though it contains
     * "body", while "translate_tc_txt1" and every "_body" key become HTML body rows.
     */
    String termKeys[] = {"translate_tc_title",
            "translate_tc_txt1",
            "translate_tc_art_1_title",
            "translate_tc_art_1_body",
            "translate_tc_art_2_title",
            "translate_tc_art_2_body",
            "translate_tc_art_3_title",
            "translate_tc_art_3_body_p1_title",
            "translate_tc_art_3_body_p1_body",
            "translate_tc_art_3_body_p2_title",
            "translate_tc_art_3_body_p2_body",
            "translate_tc_art_3_body_p3_title",
            "translate_tc_art_3_body_p3_body",
            "translate_tc_art_4_title",
            "translate_tc_art_4_body",
            "translate_tc_art_5_title",
            "translate_tc_art_5_body_p1_title",
            "translate_tc_art_5_body_p1_body",
            "translate_tc_art_5_body_p2_title",
            "translate_tc_art_5_body_p2_body",
            "translate_tc_art_5_body_p3_title",
            "translate_tc_art_5_body_p3_body",
            "translate_tc_art_6_title",
            "translate_tc_art_6_body",
            "translate_tc_art_7_title",
            "translate_tc_art_7_body",
            "translate_tc_art_8_title",
            "translate_tc_art_8_body",
            "translate_tc_art_9_title",
            "translate_tc_art_9_body",
            "translate_tc_art_10_title",
            "translate_tc_art_10_body",
            "translate_tc_art_11_title",
            "translate_tc_art_11_body",
            "translate_privacy_title",
            "translate_privacy_art_1_title",
            "translate_privacy_art_1_body",
            "translate_privacy_art_2_title",
            "translate_privacy_art_2_body",
            "translate_privacy_art_3_title",
            "translate_privacy_art_3_body",
            "translate_privacy_art_4_title",
            "translate_privacy_art_4_body",
            "translate_privacy_art_5_title",
            "translate_privacy_art_5_body",
            "translate_privacy_art_6_title",
            "translate_privacy_art_6_body",
    };

    // Placeholder values substituted into specific translation keys
    Map<String, Map<String,String>> placeholders = new HashMap<String, Map<String,String>>();

    @Override
    protected void beforeLoad() {
        super.beforeLoad();
        // The status bar is hidden after the base class's pre-load work has run.
        hideStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is translated once, at creation.
        setTitle(FCTranslate.t("translate_account_tc"));
        width = getWidth();
        height = getHeight();

        // The map object itself is stored under a single key, so any later change to
        // placeholderValues would also appear in placeholders. Only
        // "translate_tc_art_3_body_p3_body" receives these values. Keys without an entry keep the
        // plain lookup.
        Map<String, String> placeholderValues = new HashMap<>();
        placeholderValues.put("android_2d", "24");
        placeholderValues.put("android_1m", "7");
        placeholderValues.put("android_3m", "15");
        placeholderValues.put("android_d", "7");
        placeholderValues.put("ios_h", "8");
        placeholders.put("translate_tc_art_3_body_p3_body", placeholderValues);

        // Must run after the placeholder map is filled, because addBody reads it while building
        // the rows.
        createView();

    }

    private void createView() {

        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout = new RelativeLayout(this);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setLayoutParams(rll);

        scrollView = new FCScrollView().frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        table = new TableLayout(this);
        table.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        table.setStretchAllColumns(true);
        table.bringToFront();
        scrollView.addView(table);
        mainLayout.addView(scrollView);
        // mainLayout goes to the base activity's addView, so the whole hierarchy is attached
        // before any rows are built.
        addView(mainLayout);
        // The table was just created, so it is already empty. Clearing it keeps the rule that
        // addTerms starts from no rows.
        table.removeAllViews();
        addTerms();
        // Keyboard hiding from the base class is registered on all three layers of the hierarchy.
        setKeyboardHideOn(mainLayout);
        setKeyboardHideOn(table);
        setKeyboardHideOn(scrollView);
        hideSoftKeyboard();

    }

    /**
     * For example, "translate_tc_art_1_title" goes to addTitle and "translate_tc_art_1_body" goes
     * to addBody. A key that is neither still ends up in addBody.
     */
    private void addTerms() {
        for(String key: termKeys) {
            if (key.contains("title")){
                addTitle(key);
            } else{
                addBody(key);
            }
        }
    }

    /**
     * A heading row has 20dp padding on the left, top and right and 10dp at the bottom. Its plain
     * text is bold at size 14, with no HTML parsing and no placeholder lookup.
     */
    private void addTitle(String key) {
        FCView row = new FCView();
        row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20),FCUtilities.dpToPx(10));
        FCTextView label = new FCTextView().text(FCTranslate.t(key)).bold().size(14);
        label.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(label);
        table.addView(row);
    }

    /**
     * Calls with a String land here.
     * The body text is parsed as HTML at size 13, with no vertical padding.
     */
    private void addBody(String key){
        FCView row = new FCView();
        row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A body row has no vertical padding, so it sits directly under the 10dp bottom padding of
        // the heading above it.
        row.setPadding(FCUtilities.dpToPx(20), FCUtilities.dpToPx(0), FCUtilities.dpToPx(20),FCUtilities.dpToPx(0));
        // Keys that have an entry in placeholders get their placeholder map. All others use the plain
        // lookup.
        String txt = placeholders.containsKey(key) ? FCTranslate.t(key,placeholders.get(key)) : FCTranslate.t(key);
        // The translated text is rendered as HTML, so markup inside the translation string takes
        // effect.
        FCTextView label = new FCTextView().html(txt).size(13);
        label.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(label);
        table.addView(row);
    }

    @Override
    public void onBackPressed(){
        // The base back handling runs first, and then finish() closes the activity.
        super.onBackPressed();
        finish();
    }

    /**
     * Only the home button finishes the activity, but the method returns true for every item, so
     * all menu selections count as handled without the base method being called.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }


}
