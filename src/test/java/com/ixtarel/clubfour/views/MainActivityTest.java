package com.ixtarel.clubfour.views;

import android.app.Activity;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.views.loginregister.LoginRegisterActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends ClubTestBase {

    @Test
    public void withoutMemberOpensStartScreen() {
        Activity main = launch(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals(LoginRegisterActivity.class, follow(main).getClass());
    }
}
