// Stand-in for the app's server: the logged member's account settings (e-mail, password, language).
package backend;

import backend.Store.Member;
import com.google.gson.JsonObject;

import static backend.Backend.result;

public class AccountRoutes {

    static void register(Backend b) {
        Store s = b.store();
        b.on("/account/login", c -> {
            if (c.me() == null) return result(false);
            JsonObject o = result(true);
            o.addProperty("email", c.me().email);
            o.addProperty("emailStatus", c.me().emailStatus);
            return o;
        });
        b.on("/account/edit/email", c -> {
            Member me = c.me(), other = s.byEmail(c.str("email"));
            if (me == null || !AuthRoutes.valid(c.str("email")) || other != null && other != me) return result(false);
            if (other == null) {
                me.email = c.str("email").trim();
                me.emailStatus = "b"; // not yet confirmed
            }
            return result(true);
        });
        b.on("/account/edit/password", c -> {
            Member me = c.me();
            String pass = c.str("newPassword");
            if (me == null || !me.password.equals(c.str("oldPassword"))
                    || !pass.matches("[a-zA-Z0-9\\-_,;.:#+*?=!§$%&/()@]{6,12}")) return result(false);
            me.password = pass;
            return result(true);
        });
        b.on("/account/locale", c -> {
            if (c.me() == null) return result(false);
            JsonObject o = result(true);
            o.addProperty("locale", c.me().locale);
            return o;
        });
        b.on("/account/edit/locale", c -> {
            if (c.me() == null || !c.str("locale").matches("[a-z]{2}")) return result(false);
            c.me().locale = c.str("locale");
            return result(true);
        });
    }
}
