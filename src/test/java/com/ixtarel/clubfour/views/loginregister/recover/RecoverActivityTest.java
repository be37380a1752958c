/*
 * Walks from the login screen to password recovery: an unknown e-mail gets the invalid-e-mail
 * alert and the screen stays, while a known one returns to login.
 */
package com.ixtarel.clubfour.views.loginregister.recover;

import android.widget.EditText;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.views.loginregister.login.LoginActivity;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class RecoverActivityTest extends ClubTestBase {

    @Test
    public void aKnownEmailReturnsToLoginAnUnknownOneShowsTheError() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, "Forgot your password?");
        RecoverActivity recover = (RecoverActivity) follow(login);
        EditText email = views(recover.getWindow().getDecorView(), EditText.class).get(0);
        email.setText("nobody@example.com");
        click(recover, "SEND");
        waitFor(() -> alertMessage() != null);
        assertEquals("This e-mail is not valid", alertMessage());
        email.setText("giulia@example.com");
        click(recover, "SEND");
        waitStarted(recover, LoginActivity.class);
        // Only the known address is listed, so the refused one left no reset behind.
        assertEquals(Collections.singletonList("giulia@example.com"), backend.store().resets);
    }
}
