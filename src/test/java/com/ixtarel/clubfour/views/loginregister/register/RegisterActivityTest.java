/*
 * Drives a sign-up from the launcher and the sign-in after it, plus two sign-up cases: an e-mail
 * already in use, and a country list that names no current country. openSignUp goes launcher,
 * start screen, register screen. fill waits for the country list, types e-mail and password and
 * picks a city from the search results; backend.on replaces one endpoint's reply for the test that
 * calls it.
 */
package com.ixtarel.clubfour.views.loginregister.register;

import android.app.Activity;
import android.widget.EditText;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.views.MainActivity;
import com.ixtarel.clubfour.views.loginregister.login.LoginActivity;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.List;

import backend.Backend;
import backend.Store;
import backend.Store.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RegisterActivityTest extends ClubTestBase {

    @Test
    public void signUpFromTheLauncherThenLogInReachHome() {
        backend.store().campaigns.put("", "107"); // the campaign credited with installs that bring no referrer
        Activity main = launch(MainActivity.class);
        // The launcher finishes itself once it has opened the start screen.
        waitFor(main::isFinishing);
        Activity start = follow(main);
        click(start, "SIGN UP");
        RegisterActivity reg = (RegisterActivity) follow(start);
        // Waits until 107 is stored as idprov before filling, so the sign-up carries it.
        waitFor(() -> FCStorageService.get().idprov().equals("107"));
        fill(reg, "nina@example.com", "nina99");
        click(reg, "Sign up");
        waitStarted(reg, FCTabBarManager.class);
        Member m = backend.store().byEmail("nina@example.com");
        // idprov comes from the campaign, country and city from the picked city.
        assertEquals("107 IT Milano", m.idprov + " " + m.countryCode + " " + m.cityName);
        // The stored credentials are the new member's id and the typed password.
        assertEquals(m.id + " nina99", FCStorageService.get().userId() + " " + FCStorageService.get().userPass());

        // Logged out, the start screen opened earlier is reused for the sign-in.
        FCStorageService.get().logout();
        click(start, "SIGN IN");
        LoginActivity login = (LoginActivity) follow(start);
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("nina@example.com");
        fields.get(1).setText("nina99");
        click(login, "SIGN IN");
        waitStarted(login, FCTabBarManager.class);
        assertEquals(m.id + " nina99", FCStorageService.get().userId() + " " + FCStorageService.get().userPass());
        // Signing in also saves the member's refid in shared preferences.
        assertEquals(m.refid, FCStorageSharedPref.INSTANCE.get(App.context(), "refid"));
    }

    @Test
    public void anEmailAlreadyUsedShowsTheError() {
        RegisterActivity reg = openSignUp(); // through the start screen, which loads the texts
        fill(reg, "marco@example.com", "other1");
        click(reg, "Sign up");
        waitFor(() -> alertMessage() != null);
        assertEquals("This e-mail is already registered", alertMessage());
        // The count stays at 6, so the refused sign-up added nobody.
        assertEquals(6, backend.store().members.size());
    }

    @Test
    public void aServerNamingNoCountryLeavesTheFirstListedOneShownAndSent() {
        backend.on("/getcountrylist", c -> { // the list without "myCountry", as from a server that cannot place the device
            JsonObject o = Backend.result(true);
            JsonArray a = new JsonArray();
            // Copies each stored country with only name and countrycode, in store order.
            for (Store.Country x : backend.store().countries) a.add(JsonParser.parseString("{\"name\":\"" + x.name + "\",\"countrycode\":\"" + x.countrycode + "\"}"));
            o.add("countries", a);
            return o;
        });
        RegisterActivity reg = openSignUp();
        waitFor(() -> find(reg, "Italia") != null);
        assertNull(find(reg, "...")); // the country button shows a country, not the placeholder
        fill(reg, "nina@example.com", "nina99");
        click(reg, "Sign up");
        waitStarted(reg, FCTabBarManager.class);
        // With no country named, the first listed one is the one sign-up sends: IT with Milano.
        assertEquals("IT Milano", backend.store().byEmail("nina@example.com").countryCode + " " + backend.store().byEmail("nina@example.com").cityName);
    }

    private RegisterActivity openSignUp() {
        Activity main = launch(MainActivity.class);
        waitFor(main::isFinishing);
        Activity start = follow(main);
        click(start, "SIGN UP");
        return (RegisterActivity) follow(start);
    }

    /** E-mail, password, and the city picked from what typing finds; the other fields keep their defaults. */
    private void fill(RegisterActivity reg, String email, String password) {
        // Italia showing means the country list has loaded and a country is chosen.
        waitFor(() -> find(reg, "Italia") != null);
        List<EditText> fields = views(reg.getWindow().getDecorView(), EditText.class); // city, e-mail, password, city search
        fields.get(1).setText(email);
        fields.get(2).setText(password);
        // Three letters go into the city search, and Milano is tapped once the results show it.
        fields.get(3).setText("Mil");
        waitFor(() -> find(reg, "Milano") != null);
        click(reg, "Milano");
    }
}
