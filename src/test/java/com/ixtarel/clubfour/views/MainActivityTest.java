/*
 * Follows the launcher in two states against the backend replacement. With nothing stored, it ends
 * on the login and register screen. With a stored member, it logs in again and opens home. The
 * domain is static configuration, so the @After method sets it back to .biz for later tests.
 */
package com.ixtarel.clubfour.views;

import android.app.Activity;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.FCConfig;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.views.loginregister.LoginRegisterActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends ClubTestBase {

    @After
    public void defaultDomain() {
        FCConfig.DOMAIN = ".biz";
    }

    @Test
    public void withoutMemberOpensStartScreen() {
        Activity main = launch(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals(LoginRegisterActivity.class, follow(main).getClass());
    }

    @Test
    public void withMemberLogsInAgainAndOpensHome() {
        backend.store().domain = ".net";
        storeMember(3);
        // Clearing refid shows that the login restores it from the backend's member record.
        FCStorageSharedPref.INSTANCE.set(App.context(), "refid", "");
        Activity main = launch(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals(FCTabBarManager.class, follow(main).getClass());
        assertEquals(".net", FCConfig.DOMAIN);
        assertTrue(backend.store().member(3).online);
        assertEquals("ref-claire", FCStorageSharedPref.INSTANCE.get(App.context(), "refid"));
    }
}
