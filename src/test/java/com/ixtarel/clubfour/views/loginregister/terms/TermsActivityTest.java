/*
 * Checks that the terms screen, opened by tapping the consent line on the sign-up screen, shows
 * its title and the refund and cancellation text, with no "{{" left in any text.
 */
package com.ixtarel.clubfour.views.loginregister.terms;

import android.app.Activity;
import android.widget.TextView;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.views.loginregister.register.RegisterActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TermsActivityTest extends ClubTestBase {

    @Test
    public void termsOpenFromSignUpWithTheirPlaceholdersFilled() {
        RegisterActivity reg = launch(RegisterActivity.class);
        click(reg, "By signing up you accept the Terms and Privacy policy.");
        Activity terms = follow(reg);
        StringBuilder all = new StringBuilder();
        // The text of every TextView is joined with a newline after each one, so the title check
        // below only passes if some view's text ends with "Terms and conditions".
        for (TextView view : views(terms.getWindow().getDecorView(), TextView.class)) all.append(view.getText()).append('\n');
        assertTrue(all.toString(), all.toString().contains("Terms and conditions\n"));
        assertTrue(all.toString().contains("up to 24 hours before renewal for 2-day plans, 7 days for 1-month plans and 15 days "
                + "for 3-month plans; refunds can be asked within 7 days. On iOS, cancel at least 8 hours"));
        assertFalse(all.toString().contains("{{"));
    }
}
