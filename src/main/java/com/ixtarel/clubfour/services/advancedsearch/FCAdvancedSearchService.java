/*
 * Keeps one process-wide advanced search filter, loading it from storage on the first get and
 * again whenever it has been set back to null.
 */
package com.ixtarel.clubfour.services.advancedsearch;

import com.ixtarel.clubfour.services.storage.FCStorageService;

public class FCAdvancedSearchService {

    private static FCAdvancedSearch advancedSearch;

    public static FCAdvancedSearch get() {
        if(advancedSearch == null) reset();
        return advancedSearch;
    }

    public static void set(FCAdvancedSearch advancedSearch) {
        FCAdvancedSearchService.advancedSearch = advancedSearch;
    }

    public static void reset() {
        set(FCStorageService.get().getAdvancedSearch());
    }

}
