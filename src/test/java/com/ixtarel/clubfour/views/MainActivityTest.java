package com.ixtarel.clubfour.views;

import android.app.Activity;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.views.loginregister.LoginRegisterActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends ClubTestBase {

    @Test
    public void withoutMemberOpensStartScreen() {
        Activity main = launch(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals(LoginRegisterActivity.class, follow(main).getClass());
    }

    @Test
    public void storedMemberLogsInAgainAndOpensHome() {
        storeMember(1);
        FCStorageSharedPref.INSTANCE.set(App.context(), "refid", "");
        Activity main = launch(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals(backend.store().member(1).refid, FCStorageSharedPref.INSTANCE.get(App.context(), "refid"));
        assertEquals(FCTabBarManager.class, follow(main).getClass());
    }
}
