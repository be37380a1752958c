// Stand-in for the app's billing service: lists the 3 products of the data file and denies every payment.
package backend;

import backend.Store.Member;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.result;

public class PayRoutes {

    private static final String[][] CARD = {{"FIRSTNAME", ".{1,50}"}, {"LASTNAME", ".{1,50}"}, {"PAN", "\\d{16}"},
            {"CVV", "\\d{3}"}, {"EXPMONTH", "0[1-9]|1[0-2]"}, {"EXPYEAR", "\\d{2}"}};

    static void register(Backend b) {
        Store s = b.store();
        b.on("/mobapp/crd/subscriptions", c -> {
            Member m = c.me();
            JsonObject o = result(m != null);
            o.addProperty("country", m == null ? "" : m.countryCode);
            JsonArray a = new JsonArray();
            if (m != null) for (JsonObject p : s.products) a.add(p.deepCopy());
            o.add("packages", a);
            return o;
        });
        b.on("/mobapp/crd/pay", c -> {
            Member m = c.me();
            JsonObject product = null;
            for (JsonObject p : s.products) if (p.get("id").getAsString().equals(c.str("productId"))) product = p;
            String error = m == null ? "auth" : product == null ? "product"
                    : !product.get("currencyISO").getAsString().equals(c.str("currency")) ? "currency" : null;
            for (String[] rule : CARD) if (error == null && !c.str(rule[0]).replace(" ", "").matches(rule[1])) error = "card";
            String pan = c.str("PAN").replace(" ", "");
            JsonObject rec = new JsonObject();
            rec.addProperty("userid", m == null ? 0 : m.id);
            rec.addProperty("productId", c.str("productId"));
            rec.addProperty("card", pan.length() < 4 ? "" : "****" + pan.substring(pan.length() - 4));
            rec.addProperty("date", Store.now());
            rec.addProperty("outcome", error == null ? "denied" : error);
            s.payments.add(rec);
            // The billing service cannot be had: a valid request is denied too.
            JsonObject o = result(false);
            if (error != null) o.addProperty("error", error);
            return o;
        });
    }
}
