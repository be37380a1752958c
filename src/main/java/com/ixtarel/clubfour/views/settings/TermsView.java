/*
 * Builds a scrollable terms-and-privacy page inside a settings tab. On each load, loadView clears
 * the table and registers substitution values for the one key that needs them. It then walks
 * termKeys in order and adds a bold heading row or an HTML body row for each key. Row text comes
 * from FCTranslate, and the tab asks to be re-initialised on every show, so the rows are rebuilt
 * in the current language each time. Back navigation returns to the settings tab through the
 * parent set in the constructor.
 */
package com.ixtarel.clubfour.views.settings;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.utilities.FCUtilities;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings tab that shows the terms and privacy text, one table row per translation key, in the
 * order of termKeys.
 */
public class TermsView extends FCTabView {
    /**
     * The order here is the display order. addTerms styles any key containing "title" as a
     * heading, including sub-headings such as the art_3 p1 title. Every other key, such as
     * translate_tc_txt1, is rendered as a body paragraph.
     */
    String[] termKeys = {
            "translate_tc_title",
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
            "translate_privacy_art_6_body"
    };

    /**
     * Maps a translation key to the values substituted into its text. Keys without an entry are
     * translated plainly. The map is filled in loadView.
     */
    Map<String, Map<String, String>> placeholders = new HashMap<>();

    public TermsView(Context context, int width, int height) {
        super(context, width, height, FCTranslate.t("translate_account_tc"));
        // Makes backPressed in FCTabView switch to the settings tab.
        this.setParent("settings");
        // Makes startView call initView on every show, not only the first, so the text is rebuilt
        // each time.
        initViewOnShow();
        // The padding is 20 dp on each side. addTitle and addBody subtract these 40 dp from width
        // so rows fit inside it.
        table.setPadding(FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20), FCUtilities.dpToPx(20));
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void loadView() {
        // loadView can run more than once per show, first through initView and again after the
        // payment check in viewWillAppear. Emptying the table first keeps rows from being
        // duplicated.
        table.removeAllViews();

        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put("android_2d", "24");
        placeholderValues.put("android_1m", "7");
        placeholderValues.put("android_3m", "15");
        placeholderValues.put("android_d", "7");
        placeholderValues.put("ios_h", "8");
        // put replaces any earlier map for this key, so repeated loads don't add entries.
        placeholders.put("translate_tc_art_3_body_p3_body", placeholderValues);

        addTerms();
        hideSoftKeyboard();
    }


    @Override
    protected void viewWillAppear() {
        super.viewWillAppear();
        // Sets the shared action bar title to this tab's title each time the tab appears.
        this.setTopTitle(FCTranslate.t("translate_account_tc"));
        hideSoftKeyboard();
    }

    private void addTerms() {
        for (String term: termKeys) {
            if (term.contains("title")) {
                addTitle(term);
            } else {
                addBody(term);
            }
        }
    }

    private void addTitle(String term) {
        // For example, a width of 360 gives 320, which is converted to pixels below.
        int canvasWidth = width - 40;
        TableRow termRow = new TableRow(context);
        termRow.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(canvasWidth), TableLayout.LayoutParams.MATCH_PARENT));

        FCView termCanvas = new FCView();
        termCanvas.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(canvasWidth), TableLayout.LayoutParams.WRAP_CONTENT));

        FCTextView termRowTitle = new FCTextView().text(FCTranslate.t(term)).bold().size(14);
        termRowTitle.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(canvasWidth), TableLayout.LayoutParams.WRAP_CONTENT));
        // 20 dp above and 10 dp below separate each heading from the body text before and after
        // it.
        termRowTitle.setPadding(FCUtilities.dpToPx(0),FCUtilities.dpToPx(20),FCUtilities.dpToPx(0),FCUtilities.dpToPx(10));
        termCanvas.addView(termRowTitle);

        termRow.addView(termCanvas);
        table.addView(termRow);
    }

    private void addBody(String term) {
        int canvasWidth = width - 40;
        TableRow termRow = new TableRow(context);
        termRow.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(canvasWidth), TableLayout.LayoutParams.WRAP_CONTENT));

        FCView termCanvas = new FCView();
        termCanvas.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(canvasWidth), TableLayout.LayoutParams.WRAP_CONTENT));

        String translation;
        // A key uses placeholder substitution only when it has an entry in placeholders.
        if (placeholders.containsKey(term)) {
            translation = FCTranslate.t(term, placeholders.get(term));
        } else {
            translation = FCTranslate.t(term);
        }

        // html() renders markup in the translated text; headings use plain text() instead.
        FCTextView termRowBody = new FCTextView().html(translation).size(13);
        termRowBody.setLayoutParams(new TableRow.LayoutParams(FCUtilities.dpToPx(canvasWidth), TableLayout.LayoutParams.WRAP_CONTENT));
        termCanvas.addView(termRowBody);

        termRow.addView(termCanvas);
        table.addView(termRow);
    }
}
