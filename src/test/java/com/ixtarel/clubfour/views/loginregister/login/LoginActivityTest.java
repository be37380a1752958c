/*
 * Signs in with a known e-mail and a wrong password, expecting the error alert and the storage
 * service still logged out. Field 0 takes the e-mail, field 1 the password.
 */
package com.ixtarel.clubfour.views.loginregister.login;

import android.widget.EditText;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.services.storage.FCStorageService;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginActivityTest extends ClubTestBase {

    @Test
    public void aWrongPasswordShowsTheError() {
        LoginActivity login = launch(LoginActivity.class);
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("marco@example.com");
        fields.get(1).setText("marco999");
        click(login, "SIGN IN");
        waitFor(() -> alertMessage() != null);
        assertEquals("Wrong e-mail or password.", alertMessage());
        assertFalse(FCStorageService.get().isLogged());
    }
}
