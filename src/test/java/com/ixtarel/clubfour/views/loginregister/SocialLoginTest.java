/*
 * Runs each social sign-in from the start screen through to home, with the provider's identity
 * read from a properties file that the stubs.identity system property names. icon launches the
 * start screen and taps a provider's icon. Providers that open a page are driven by page and
 * close: a finishing redirect is fed to the page's WebView client and the page's result is handed
 * back. home waits for the home screen and returns the member stored under the saved user id; the
 * after-hook clears the property so later tests get the default identity.
 */
package com.ixtarel.clubfour.views.loginregister;

import android.app.Activity;
import android.webkit.WebView;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.services.social.FCSocialName;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;

import backend.Store.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The five social sign-ins from the start screen, the providers played by the stand-ins of stubs/. */
public class SocialLoginTest extends ClubTestBase {
    private static final String EMAIL = "alex.morgan@example.com"; // stubs/identity.properties

    @After
    public void defaultIdentity() {
        System.clearProperty("stubs.identity");
    }

    @Test
    public void facebookSignsUpANewMemberThenLogsHimIn() {
        Member m = home(icon(FCSocialName.FACEBOOK));
        // The provider's birthday arrives as an ISO date and its gender as m or f.
        assertEquals(EMAIL + " 1992-04-17 m", m.email + " " + m.birthday + " " + m.sex);
        // Counted after sign-up, so the second sign-in can be shown to add nobody.
        int members = backend.store().members.size();
        FCStorageService.get().logout();
        // The very same stored object comes back: signing in again finds the existing member
        // rather than creating one.
        assertSame(m, home(icon(FCSocialName.FACEBOOK)));
        assertEquals(m.password, FCStorageService.get().userPass());
        assertEquals(members, backend.store().members.size());
    }

    @Test
    public void facebookWithoutBirthdaySignsUpWithoutEmailIsNotValid() throws Exception {
        // An identity with e-mail and gender but no birthday still signs up, leaving the birthday
        // empty between the two spaces.
        identity("id=71\nemail=nobirthday@example.com\ngender=female\n");
        Member m = home(icon(FCSocialName.FACEBOOK));
        assertEquals("nobirthday@example.com  f", m.email + " " + m.birthday + " " + m.sex);
        // An identity without an e-mail is refused with the invalid-e-mail alert.
        identity("id=72\nbirthday=04/17/1992\n");
        icon(FCSocialName.FACEBOOK);
        waitFor(() -> alertMessage() != null);
        assertEquals("This e-mail is not valid", alertMessage());
    }

    @Test
    public void googleSignsUpWithThePeopleBirthdayAndGender() throws Exception {
        identity("id=73\nemail=" + EMAIL + "\nbirthday=11/02/1986\ngender=female\n");
        LoginRegisterActivity start = icon(FCSocialName.GOOGLE);
        // This provider opens its own prompt with request code 2, and the prompt's intent is
        // passed back as the result data.
        IntentForResult prompt = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(2, prompt.requestCode);
        shadowOf(start).receiveResult(prompt.intent, Activity.RESULT_OK, prompt.intent);
        Member m = home(start);
        // The expected age is worked out from today's date, so the check holds whenever it runs.
        int age = Period.between(LocalDate.of(1986, 11, 2), LocalDate.now()).getYears();
        assertEquals(EMAIL + " 1986-11-02 f " + age, m.email + " " + m.birthday + " " + m.sex + " " + m.age);
    }

    @Test
    public void mailruYandexAndVkSignInThroughTheirPages() throws Exception {
        // The id matches the ids in the redirect URLs below.
        identity("id=104857392016548\nemail=" + EMAIL + "\nbirthday=04/17/1992\ngender=female\n");
        // Each row pairs a provider name with the URL its page should finish on; the token and ids
        // sit in the fragment after #.
        String[][] redirects = {
                {"MAILRU", "http://connect.mail.ru/oauth/success.html#access_token=m1&token_type=bearer&expires_in=86400&x_mailru_vid=104857392016548"},
                {"YANDEX", "fourclub://token#access_token=y1&token_type=bearer&expires_in=31536000"},
                {"VK", "https://oauth.vk.com/blank.html#access_token=v1&expires_in=86400&user_id=104857392016548&email=" + EMAIL}};
        for (String[] redirect : redirects) {
            // Removes the member the previous provider created, so each provider signs up afresh.
            backend.store().members.remove(backend.store().byEmail(EMAIL));
            LoginRegisterActivity start = icon(FCSocialName.valueOf(redirect[0]));
            Activity page = page(start);
            WebView web = views(page.getWindow().getDecorView(), WebView.class).get(0);
            // Calls the page's WebView client as if the redirect had loaded, which is what
            // finishes the page.
            shadowOf(web).getWebViewClient().onPageFinished(web, redirect[1]);
            close(start, page);
            Member m = home(start);
            // The provider name is the assert message, naming which one failed.
            assertEquals(redirect[0], EMAIL + " 1992-04-17 f", m.email + " " + m.birthday + " " + m.sex);
        }
    }

    @Test
    public void closingTheProviderPageShowsTheLoginError() {
        LoginRegisterActivity start = icon(FCSocialName.VK);
        Activity page = page(start);
        // The page's first icon button closes it before any redirect.
        views(page.getWindow().getDecorView(), FCIconButton.class).get(0).performClick();
        close(start, page);
        waitFor(() -> alertMessage() != null);
        assertEquals("Login failed", alertMessage());
    }

    /** The start screen, after a tap on the provider's icon. */
    private LoginRegisterActivity icon(FCSocialName name) {
        LoginRegisterActivity start = launch(LoginRegisterActivity.class);
        // Each icon is tagged with its FCSocialName value.
        start.getWindow().getDecorView().findViewWithTag(name).performClick();
        return start;
    }

    /** Home opened; the member now stored. */
    private Member home(Activity from) {
        waitStarted(from, FCTabBarManager.class);
        return backend.store().member(Integer.parseInt(FCStorageService.get().userId()));
    }

    /**
     * The page's request, kept by page so close can answer it with the same intent.
     */
    private IntentForResult opened;

    /** The provider's page the start screen opened for a result. */
    private Activity page(Activity start) {
        opened = shadowOf(start).getNextStartedActivityForResult();
        // Providers that use a page ask for it with request code 3.
        assertEquals(3, opened.requestCode);
        // Robolectric only records the started activity, so the page is built here from the
        // recorded intent.
        return Robolectric.buildActivity(WebViewActivity.class, opened.intent).setup().get();
    }

    /** The page finishes; its result goes back to the start screen. */
    private void close(Activity start, Activity page) {
        waitFor(page::isFinishing);
        shadowOf(start).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private static void identity(String properties) throws Exception {
        // The temp file is deleted when the JVM exits; the property points at it until the
        // after-hook clears it.
        File file = File.createTempFile("identity", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), properties.getBytes("UTF-8"));
        System.setProperty("stubs.identity", file.getPath());
    }
}
