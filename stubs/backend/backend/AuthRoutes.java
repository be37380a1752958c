// Stand-in for the app's server: bootstrap, accounts (login, sign-up, social), countries and cities, badges, providers.
package backend;

import backend.Store.Member;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;

import static backend.Backend.error;
import static backend.Backend.result;

public class AuthRoutes {

    static void register(Backend b) {
        Store s = b.store();
        b.on("/getdomain", c -> {
            JsonObject o = result(true);
            o.addProperty("domain", s.domain);
            return o;
        });
        b.on("/splash", c -> {
            JsonObject rec = c.p.deepCopy();
            rec.remove("password");
            s.splashes.add(rec);
            String ref = c.str("referrer").trim(), id = s.campaigns.getOrDefault(ref, ref.isEmpty() ? "0" : null);
            if (id == null) s.campaigns.put(ref, id = String.valueOf(101 + s.campaigns.size()));
            JsonObject o = result(true);
            o.addProperty("idprov", id);
            return o;
        });
        b.on("/widgets", c -> {
            if (c.me() != null) s.widgetHits.merge(c.me().id, 1, Integer::sum);
            return result(true);
        });
        b.on("/log", c -> {
            JsonObject log = c.has("log") && c.p.get("log").isJsonObject() ? c.p.getAsJsonObject("log") : new JsonObject();
            log.addProperty("userid", c.str("userid"));
            log.addProperty("date", Store.now());
            s.logs.add(log);
            return result(true);
        });
        Backend.Route saveToken = c -> {
            String token = c.str("token");
            if (c.me() != null) {
                c.me().token = token;
                c.me().hasPermission = c.bool("hasPermission");
                s.tokens.remove(token);
            } else if (!token.isEmpty()) {
                s.tokens.put(token, c.bool("hasPermission"));
            }
            return result(!token.isEmpty());
        };
        b.on("/savetoken", saveToken);
        b.on("/savetoken/1", saveToken);
        b.on("/logout", c -> {
            if (c.me() != null) c.me().token = null;
            return result(c.me() != null);
        });
        b.on("/login", c -> {
            Member m = s.byEmail(c.str("email"));
            if (m == null || !m.password.equals(c.str("password"))) return result(false);
            m.online = true;
            return account(m, false);
        });
        b.on("/signup", c -> {
            String email = c.str("email").replace(" ", ""), pass = c.str("password");
            if (!valid(email)) return error("reg_002");
            if (s.byEmail(email) != null) return error("reg_001");
            if (pass.length() < 3 || pass.length() > 12) return error("reg_003");
            Member m = s.addMember(email, pass);
            m.sex = c.str("sex").matches("[mfc]") ? c.str("sex") : "m";
            m.age = c.integer("age");
            m.birthday = LocalDate.now().minusYears(m.age).getYear() + "-01-01";
            for (String x : c.str("sexPreferences").split("\\|")) if (x.matches("[mfc]")) m.sexPreferences.add(x);
            for (String x : new String[]{"m", "f", "c"})
                if (c.bool("sexpref_" + x) && !m.sexPreferences.contains(x)) m.sexPreferences.add(x);
            m.sexualOrientation = !m.sexPreferences.contains(m.sex) ? 1 : m.sexPreferences.size() == 1 ? 2 : 3;
            m.countryCode = c.str("countryCode");
            m.cityId = c.str("idCity");
            m.cityName = c.str("cityName");
            if (!c.str("locale").isEmpty()) m.locale = c.str("locale");
            if (!c.str("idprov").isEmpty()) m.idprov = c.str("idprov");
            m.emailStatus = "b";
            return account(m, false);
        });
        b.on("/lostpassword", c -> {
            Member m = s.byEmail(c.str("email"));
            if (m != null) s.resets.add(m.email);
            return result(m != null);
        });
        b.on("/getcountrylist", c -> {
            JsonObject o = result(true);
            Member m = c.me();
            o.addProperty("myCountry", m != null && !m.countryCode.isEmpty() ? m.countryCode : s.countries.get(0).countrycode);
            JsonArray a = new JsonArray();
            for (Store.Country x : s.countries) {
                JsonObject j = new JsonObject();
                j.addProperty("name", x.name);
                j.addProperty("countrycode", x.countrycode);
                a.add(j);
            }
            o.add("countries", a);
            return o;
        });
        b.on("/autocompletecity", c -> {
            String q = c.str("search").trim().toLowerCase(Locale.ROOT);
            JsonArray a = new JsonArray();
            for (Store.City x : s.cities) {
                if (!x.countryCode.equalsIgnoreCase(c.str("countryCode")) || !x.cityName.toLowerCase(Locale.ROOT).startsWith(q)) continue;
                JsonObject j = new JsonObject();
                j.addProperty("idCity", x.idCity);
                j.addProperty("cityName", x.cityName);
                j.addProperty("regionId", x.regionId);
                a.add(j);
            }
            JsonObject o = result(true);
            o.add("cities", a);
            return o;
        });
        b.on("/activities/badges", c -> {
            Member m = c.me();
            if (m == null) return result(false);
            int notify = 0, favorites = 0, friends = 0, visits = 0, messages = 0;
            Set<Integer> senders = new LinkedHashSet<>();
            for (Store.Notif n : s.notifications) if (n.member == m.id && !n.seen) notify++;
            for (Store.Rel r : s.favorites) if (r.to == m.id && !r.seen) favorites++;
            for (Store.Rel r : s.friendRequests) if (r.to == m.id) friends++;
            for (Store.Rel r : s.visits) if (r.to == m.id && !r.seen) visits++;
            for (Store.Msg x : s.messages)
                if (x.to == m.id && x.dateRead.isEmpty() && x.deleteTo == 0) {
                    messages++;
                    senders.add(x.from);
                }
            JsonObject o = result(true);
            o.addProperty("notify", notify);
            o.addProperty("favorites", favorites);
            o.addProperty("friends", friends);
            o.addProperty("visits", visits);
            o.addProperty("messages", messages);
            o.add("messages_ids", Backend.strings(senders));
            return o;
        });
        b.on("/ispayer", c -> result(c.me() != null && c.me().paid()));
        b.on("/social/login", c -> {
            if (!valid(c.str("email"))) return error("notvalid");
            Member m = s.byEmail(c.str("email"));
            JsonObject o = m == null ? result(true) : account(m, true);
            o.addProperty("registered", m != null);
            return o;
        });
        b.on("/social/signup", c -> {
            String email = c.str("email").trim(), sex = c.str("sex").toLowerCase(Locale.ROOT);
            if (!valid(email)) return error("notvalid");
            if (s.byEmail(email) != null) return error("reg_001");
            Member m = s.addMember(email, UUID.randomUUID().toString().substring(0, 8));
            boolean numeric = c.str("social").matches("mailru|vk");
            m.sex = numeric ? (sex.equals("1") ? "f" : "m") : sex.startsWith("f") ? "f" : "m";
            m.sexPreferences.add(m.sex.equals("m") ? "f" : "m");
            m.age = 18;
            try {
                String[] d = c.str("birthdate").split("-");
                LocalDate day = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
                m.birthday = day.toString();
                m.age = Math.max(18, Period.between(day, LocalDate.now()).getYears());
            } catch (RuntimeException e) {
                m.birthday = "";
            }
            m.countryCode = s.countries.get(0).countrycode;
            if (!c.str("locale").isEmpty()) m.locale = c.str("locale");
            return account(m, true);
        });
        b.on("/provider/mailru", c -> provider(c, "access_token", "mailru"));
        b.on("/provider/yandex", c -> provider(c, "oauth_token", "yandex"));
        b.on("/provider/vk", c -> provider(c, "access_token", "vk"));
        b.on("/provider/google", c -> provider(c, "personFields", "google"));
    }

    static boolean valid(String email) {
        return email.trim().matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    static JsonObject account(Member m, boolean withPassword) {
        JsonObject o = result(true);
        o.addProperty("userid", String.valueOf(m.id));
        if (withPassword) o.addProperty("password", m.password);
        o.addProperty("refid", m.refid);
        return o;
    }

    /** The stand-in identity of stubs/identity.properties, in the shape of the provider's own profile answer. */
    static Object provider(Call c, String tokenKey, String name) throws Exception {
        // Only a non-empty query value under tokenKey is required; for google that key is
        // personFields, so no token is checked at all. Every request gets the one identity from
        // the properties file, whereas the real provider APIs reject requests without a token they
        // issued and answer for that token's own user.
        if (c.query.getOrDefault(tokenKey, "").isEmpty()) return error("invalid_token");
        Properties identity = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("stubs.identity", "stubs/identity.properties")))) {
            identity.load(r);
        }
        String[] day = identity.getProperty("birthday", "").split("/"); // MM/dd/yyyy
        boolean hasBirthday = day.length == 3, female = identity.getProperty("gender", "").equalsIgnoreCase("female");
        String[] names = (identity.getProperty("name", "") + " ").split(" ", 2);
        // Only birthdays and genders are filled in, and only when asked; other personFields such
        // as names get nothing here, while the People API returns each asked field the profile
        // holds.
        if (name.equals("google")) { // People API: people/me with the asked personFields
            String fields = c.query.get("personFields"), gender = identity.getProperty("gender", "").trim();
            JsonObject person = new JsonObject();
            person.addProperty("resourceName", "people/" + identity.getProperty("id", ""));
            if (hasBirthday && fields.contains("birthdays")) {
                JsonObject date = new JsonObject();
                date.addProperty("year", Integer.parseInt(day[2]));
                date.addProperty("month", Integer.parseInt(day[0]));
                date.addProperty("day", Integer.parseInt(day[1]));
                JsonObject birthday = new JsonObject();
                birthday.add("date", date);
                JsonArray birthdays = new JsonArray();
                birthdays.add(birthday);
                person.add("birthdays", birthdays);
            }
            if (!gender.isEmpty() && fields.contains("genders")) {
                JsonObject value = new JsonObject();
                value.addProperty("value", gender.toLowerCase(Locale.ROOT));
                JsonArray genders = new JsonArray();
                genders.add(value);
                person.add("genders", genders);
            }
            return person;
        }
        JsonObject o = new JsonObject();
        o.addProperty("first_name", names[0]);
        o.addProperty("last_name", names[1].trim());
        if (name.equals("mailru")) {
            o.addProperty("uid", identity.getProperty("id"));
            o.addProperty("email", identity.getProperty("email", ""));
            o.addProperty("birthday", hasBirthday ? day[1] + "." + day[0] + "." + day[2] : "");
            o.addProperty("sex", female ? 1 : 0);
            JsonArray a = new JsonArray();
            a.add(o);
            return a;
        }
        if (name.equals("yandex")) {
            o.addProperty("id", identity.getProperty("id"));
            o.addProperty("real_name", identity.getProperty("name", ""));
            o.addProperty("default_email", identity.getProperty("email", ""));
            o.addProperty("birthday", hasBirthday ? day[2] + "-" + day[0] + "-" + day[1] : "");
            o.addProperty("sex", female ? "female" : "male");
            return o;
        }
        String vid = identity.getProperty("id", "");
        o.add("id", vid.matches("\\d{1,18}") ? new JsonPrimitive(Long.parseLong(vid)) : new JsonPrimitive(vid));
        o.addProperty("bdate", hasBirthday ? Integer.parseInt(day[1]) + "." + Integer.parseInt(day[0]) + "." + day[2] : "");
        o.addProperty("sex", female ? 1 : 2);
        JsonArray a = new JsonArray();
        a.add(o);
        JsonObject r = new JsonObject();
        r.add("response", a);
        return r;
    }
}
