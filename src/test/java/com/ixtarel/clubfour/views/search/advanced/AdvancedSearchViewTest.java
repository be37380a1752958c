/*
 * Tests the advanced search form, opened from the search page's right action bar button for member
 * 1, whose stored filter fills it with Milano and Italia. The first test checks the preselected
 * sexes, then changes the city, the age range and the online switch and runs the search, expecting
 * one result and the new city id in the stored filter. The second test changes country and city,
 * cancels, checks that the form is rebuilt, then searches and reads the stored country and city.
 */
package com.ixtarel.clubfour.views.search.advanced;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.R;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownCityField;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.classes.subclasses.multicheck.FCCheckButton;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearchService;
import com.ixtarel.clubfour.services.translate.FCTranslate;
import com.ixtarel.clubfour.views.search.SearchViewTest;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;
import com.ixtarel.clubfour.views.tabbar.FCTabView;

import org.junit.Test;

import java.util.Arrays;

import io.apptik.widget.MultiSlider;

import static org.junit.Assert.assertEquals;

public class AdvancedSearchViewTest extends ClubTestBase {

    @Test
    public void filterFromTheProfileEditedAndAppliedToSearch() {
        FCTabBarManager home = openForm();
        String women = FCTranslate.t("translate_women"), men = FCTranslate.t("translate_men");
        // Each check button is the parent of its label; member 1's filter starts with women
        // selected and men not.
        assertEquals(Arrays.asList(true, false), Arrays.asList(((FCCheckButton) find(home, women).getParent()).selected,
                ((FCCheckButton) find(home, men).getParent()).selected));

        // Tapping the city opens the city field; typing "Rom" lists "Roma", and the done action
        // leaves city id 102 in the stored filter once the search runs.
        click(home, "Milano");
        FCDropdownCityField city = views(home.getActivity("advancedsearch"), FCDropdownCityField.class).get(0);
        city.cityField.setText("Rom");
        waitFor(() -> find(city, "Roma") != null);
        city.cityField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        MultiSlider age = views(home.getActivity("advancedsearch"), MultiSlider.class).get(0);
        // Thumb 0 is set to 20 and thumb 1 to 30, the two ends of the age range.
        age.getThumb(0).setValue(20);
        age.getThumb(1).setValue(30);
        click(home, FCTranslate.t("translate_online"));
        // The search button is looked up inside the form; pressing it switches the home to the
        // search view, where only giuliaroma matches.
        find(home.getActivity("advancedsearch"), FCTranslate.t("translate_advsearch_search_button")).performClick();

        assertEquals("search", home.actualViewName);
        waitFor(() -> SearchViewTest.shown(home).equals(Arrays.asList("giuliaroma")));
        assertEquals("102", FCAdvancedSearchService.get().getIdCity());
    }

    @Test
    public void cancelRebuildsTheFormFromTheStoredFilter() {
        FCTabBarManager home = openForm();
        FCTabView form = home.getActivity("advancedsearch");
        click(home, "Italia");
        // The country dropdown is found by its id inside the form; France and then the send button
        // change the country.
        View countries = form.findViewById(R.id.dropdown_country);
        tap(find(countries, "France"));
        tap(find(countries, FCTranslate.t("translate_send")));
        click(home, FCTranslate.t("translate_cityzip"));
        FCDropdownCityField city = views(form, FCDropdownCityField.class).get(0);
        city.cityField.setText("Lyo");
        waitFor(() -> find(city, "Lyon") != null);
        city.cityField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        find(form, FCTranslate.t("translate_cancel")).performClick(); // the stored filter holds France and no city
        assertEquals(2, views(form, FCDropdownSingleCheck.class).size()); // orientation and country, the earlier ones gone
        find(form, FCTranslate.t("translate_advsearch_search_button")).performClick();
        // Country and city joined by a space: "FR " means France with an empty city id.
        assertEquals("FR ", FCAdvancedSearchService.get().getCountryCode() + " " + FCAdvancedSearchService.get().getIdCity());
    }

    /** Member 1's home, with the advanced search form opened from the search page and filled from the stored filter. */
    private FCTabBarManager openForm() {
        storeMember(1);
        FCTabBarManager home = launch(FCTabBarManager.class);
        waitFor(() -> SearchViewTest.shown(home).size() == 5);
        home.getSupportActionBar().getCustomView().findViewWithTag("FC_ACTIONBAR_RIGHT_BUTTON").performClick();
        // Milano and Italia come from member 1's stored filter, so both must be shown before a
        // test uses the form.
        waitFor(() -> find(home, "Milano") != null && find(home, "Italia") != null);
        return home;
    }
}
