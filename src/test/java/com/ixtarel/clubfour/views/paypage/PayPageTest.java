/*
 * Drives the VIP pay page inside the tab-bar home. Setup loads the products, stores member 1,
 * launches the home and opens the offer from its "BECOME VIP" button. Tests check the order of the
 * cards and the details toggle, then pick the one-week card, fill the card form through the shared
 * helpers and press "Pay now". Results are read from the screen and from the test backend's
 * payment records. One test replaces the backend's pay handler to make the payment succeed; in the
 * billing test, which keeps the default handler, the recorded outcome is "denied".
 */
package com.ixtarel.clubfour.views.paypage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.R;
import com.ixtarel.clubfour.classes.subclasses.FCIconButton;
import com.ixtarel.clubfour.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.ixtarel.clubfour.services.payer.FCPayService;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PayPageTest extends ClubTestBase {
    private FCTabBarManager home;

    @Before
    public void openPayPage() {
        FCPayService.updateProducts();
        storeMember(1);
        home = launch(FCTabBarManager.class);
        waitFor(() -> find(home, "BECOME VIP") != null);
        click(home, "BECOME VIP");
        // Waiting for the "1 week" title means the product cards exist before any test looks up a
        // card or its column.
        waitFor(() -> find(home, "1 week") != null);
    }

    @Test
    public void offerListsThreeProductsShortestInMiddleAndOpensTheChosenOne() {
        // column() gives each card's index in its parent, so 0, 1, 2 pins the one-week plan
        // between the one-month and three-month plans.
        assertEquals(0, column("1 month"));
        assertEquals(1, column("1 week"));
        assertEquals(2, column("3 months"));
        // The total is hidden until "+ Info" is tapped, after which the toggle reads "- Info".
        assertNull(find(home, "Total 24.99 €"));
        click(home, "+ Info");
        assertNotNull(find(home, "Total 24.99 €"));
        assertNotNull(find(home, "- Info"));
        circle(card("1 week")).performClick();
        assertNotNull(find(home, "1 week VIP"));
        assertNotNull(find(home, "Unlimited messages for 7 days"));
        assertNotNull(find(home, "Pay now"));
    }

    @Test
    public void billingDeniesThePaymentAndTryAgainReturnsToTheForm() {
        chooseWeekAndFill();
        click(home, "Pay now");
        waitFor(() -> find(home, "Payment declined") != null);
        // The first recorded payment holds the product id, the card reduced to its last four
        // digits ("4111111111111111" becomes "****1111") and the outcome.
        JsonObject rec = backend.store().payments.get(0);
        assertEquals("vip7", rec.get("productId").getAsString());
        assertEquals("****1111", rec.get("card").getAsString());
        assertEquals("denied", rec.get("outcome").getAsString());
        click(home, "Try again");
        View pay = find(home, "Pay now");
        while (!pay.hasOnClickListeners()) pay = (View) pay.getParent();
        // After "Try again" the form is back, with its pay control enabled and the one-week plan
        // still selected.
        assertTrue(pay.isEnabled());
        assertNotNull(find(home, "1 week VIP"));
    }

    @Test
    public void paymentMadeToSucceedByTheTestShowsTheIpAndDropsTheVipOffer() {
        // Replaces the backend's pay endpoint for this test: it marks the calling member as paid
        // and returns a success result carrying an IP, which the success screen then shows.
        backend.on("/mobapp/crd/pay", c -> {
            c.me().setPaid(true);
            JsonObject o = Backend.result(true);
            o.addProperty("IP", "10.0.0.7");
            return o;
        });
        chooseWeekAndFill();
        click(home, "Pay now");
        waitFor(() -> find(home, "Payment successful") != null);
        assertNotNull(find(home, "IP address: 10.0.0.7"));
        click(home, "Start searching");
        // Once the member has paid, the home drops the VIP button, and "Start searching" leads to
        // the search view.
        waitFor(() -> find(home, "BECOME VIP") == null);
        assertEquals("search", home.actualViewName);
    }

    @Test
    public void cardFormRefusesBadFieldsBeforeAnyPayment() {
        circle(card("1 week")).performClick();
        // Every field error in this test gives this same message; only the unticked terms box
        // gives its own.
        String general = "Please check the highlighted fields.";
        fill("Anna", "Rossi", "4111111111111111", "123");
        assertAlert(general); // month and year not chosen
        choose("MM", "12");
        assertAlert(general); // year not chosen
        choose("YYYY", year());
        // Card number and CVV are valid at this point, so each later step breaks one field and
        // then restores it: 15 digits instead of 16, a letter in the CVV, an empty first name.
        field(R.id.paypage_field2).setText("411111111111111");
        assertAlert(general);
        field(R.id.paypage_field2).setText("4111111111111111");
        field(R.id.paypage_field3).setText("12a");
        assertAlert(general);
        field(R.id.paypage_field3).setText("123");
        field(R.id.paypage_field0).setText("");
        assertAlert(general);
        field(R.id.paypage_field0).setText("Anna");
        checkBox().setChecked(false);
        assertAlert("Please accept the terms to continue.");
        // None of the refused attempts reached the backend's payment records.
        assertTrue(backend.store().payments.isEmpty());
    }

    private CheckBox checkBox() {
        // The checkbox is the first child of the row that holds the consent text.
        ViewGroup box = (ViewGroup) find(home, "I accept the terms and conditions and the processing of my data.").getParent();
        return (CheckBox) box.getChildAt(0);
    }

    /**
     * Presses "Pay now" and expects exactly this message in the alert.
     */
    private void assertAlert(String message) {
        click(home, "Pay now");
        assertEquals(message, alertMessage());
    }

    /**
     * Gives the form values the tests treat as valid: the one-week plan, a name, a 16-digit card
     * number, CVV 123, month 12 and a year two ahead.
     */
    private void chooseWeekAndFill() {
        circle(card("1 week")).performClick();
        fill("Anna", "Rossi", "4111111111111111", "123");
        choose("MM", "12");
        choose("YYYY", year());
    }

    private void fill(String... values) {
        // Values are matched to the four fields by position, so callers must pass at least four;
        // fewer would fail with an index error.
        int[] ids = {R.id.paypage_field0, R.id.paypage_field1, R.id.paypage_field2, R.id.paypage_field3};
        for (int i = 0; i < ids.length; i++) field(ids[i]).setText(values[i]);
    }

    private EditText field(int id) {
        return home.findViewById(id);
    }

    private static String year() {
        // Adds two to the current year so the expiry lies ahead, then keeps only the last two
        // digits of the four-digit string, the text the YYYY dropdown is searched for.
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2).substring(2);
    }

    /** Opens the dropdown behind the button, picks the row in the shown one and sends. */
    private void choose(String button, String row) {
        click(home, button);
        // The dropdown is searched for among the shown views of the whole window, not only the
        // home's content.
        View list = shown(home.getWindow().getDecorView(), v -> v instanceof FCDropdownSingleCheck);
        tap(find(list, row));
        tap(find(list, "Send"));
    }

    private View card(String title) {
        // A card is the grandparent of its title text; column() relies on the same layout.
        return (View) find(home, title).getParent().getParent();
    }

    private int column(String title) {
        View card = card(title);
        return ((ViewGroup) card.getParent()).indexOfChild(card);
    }

    private static View circle(View root) {
        // The first icon button inside a card is the one clicked to choose that plan.
        return views(root, FCIconButton.class).get(0);
    }
}
