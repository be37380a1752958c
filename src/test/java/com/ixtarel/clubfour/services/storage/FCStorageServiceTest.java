/*
 * Writes member fields and an advanced-search filter through FCStorageService, then checks that
 * they reach the preferences file and last until logout. Logout is expected to clear the login
 * state, the email, the refid preference and the filter. The filter goes back to a fresh
 * FCAdvancedSearch, while the chosen user language stays.
 */
package com.ixtarel.clubfour.services.storage;

import android.content.Context;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.services.advancedsearch.FCAdvancedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FCStorageServiceTest {

    @Test
    public void memberAndFilterAreKeptInPreferencesUntilLogout() {
        FCStorageService store = FCStorageService.get();
        store.userId("7");
        store.userEmail("ann@example.com");
        store.userPass("secret1");
        store.userLang("it");
        FCAdvancedSearch filter = new FCAdvancedSearch();
        filter.setSearch(true);
        filter.setAgeFrom(30);
        filter.setSex("1,4");
        filter.setCountryCode("FR");
        filter.setOnline(true);
        store.setAdvancedSearch(filter);

        // What a new process reads: the preferences file, not this object
        assertEquals("7", App.context().getSharedPreferences("FCStorageService", Context.MODE_PRIVATE).getString("userId", ""));
        assertTrue(store.isLogged());
        assertEquals("it", store.getLanguage());
        FCAdvancedSearch read = store.getAdvancedSearch();
        // Comparing the toJSON output checks every serialized field of the filter rather than
        // object identity.
        assertEquals(filter.toJSON(), read.toJSON());
        assertTrue(read.getSearch());

        // The filter and the preferences are read again after logout to check what it clears.
        store.logout();
        assertFalse(store.isLogged());
        assertEquals("", store.userEmail());
        assertEquals("", FCStorageSharedPref.INSTANCE.get(App.context(), "refid"));
        assertFalse(store.getAdvancedSearch().getSearch());
        assertEquals(new FCAdvancedSearch().toJSON(), store.getAdvancedSearch().toJSON());
        // The language is the one value expected to outlast logout.
        assertEquals("it", store.userLang());
    }
}
