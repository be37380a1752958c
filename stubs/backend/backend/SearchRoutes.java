// Stand-in for the app's server: search with the filter's rules, profiles by id, and the member's stored filter.
package backend;

import backend.Store.Member;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static backend.Backend.result;

public class SearchRoutes {

    /** Filter codes of "sex": 1 men, 2 women, 4 couple. */
    static final List<String> SEXES = Arrays.asList("", "m", "f", "", "c");

    static void register(Backend b) {
        Store s = b.store();
        b.on("/search", c -> {
            Member me = c.me();
            if (me == null) return result(false);
            List<String> sexes = new ArrayList<>();
            if (c.p.has("sex") && c.p.get("sex").isJsonArray())
                for (JsonElement e : c.p.getAsJsonArray("sex")) sexes.add(SEXES.get(Math.min(e.getAsInt(), 4)));
            List<Member> found = new ArrayList<>();
            for (Member m : s.members)
                if (visible(s, me, m) && (sexes.isEmpty() || sexes.contains(m.sex))
                        && (!c.has("ageFrom") || m.age >= c.integer("ageFrom")) && (!c.has("ageTo") || m.age <= c.integer("ageTo"))
                        && (c.str("countryCode").isEmpty() || m.countryCode.equalsIgnoreCase(c.str("countryCode")))
                        && (c.str("idCity").isEmpty() || m.cityId.equals(c.str("idCity")))
                        && (!c.bool("hasPhoto") || s.mainPhoto(m.id) != null) && (!c.bool("online") || m.online)
                        && (c.integer("sexualOrientation") <= 0 || m.sexualOrientation == c.integer("sexualOrientation")))
                    found.add(m);
            JsonObject o = result(true);
            JsonArray profiles = new JsonArray(), users = new JsonArray();
            int page = c.integer("pagination") > 0 ? c.integer("pagination") : 10;
            for (Member m : found) {
                if (profiles.size() < page) profiles.add(card(b, me, m));
                users.add(String.valueOf(m.id));
            }
            o.add("profiles", profiles);
            o.add("users", users);
            return o;
        });
        b.on("/profiles", c -> {
            Member me = c.me();
            if (me == null || !c.p.has("users") || !c.p.get("users").isJsonArray()) return result(false);
            JsonArray profiles = new JsonArray();
            for (JsonElement id : c.p.getAsJsonArray("users")) {
                Member m = s.member(id.getAsInt());
                if (m != null && visible(s, me, m)) profiles.add(card(b, me, m));
            }
            JsonObject o = result(true);
            o.add("profiles", profiles);
            return o;
        });
        b.on("/usersearch", c -> {
            Member me = c.me();
            if (me == null) return result(false);
            JsonObject o = result(true);
            JsonArray sex = new JsonArray();
            for (String x : me.sexPreferences) if (SEXES.indexOf(x) > 0) sex.add(SEXES.indexOf(x));
            o.add("sex", sex);
            o.addProperty("sexualOrientation", me.sexualOrientation);
            o.addProperty("countryCode", me.countryCode);
            o.addProperty("idCity", me.cityId);
            o.addProperty("cityName", me.cityName);
            return o;
        });
    }

    /** Whether the member shows to me: not me, not banned, and not blocking me. */
    static boolean visible(Store s, Member me, Member m) {
        return m.id != me.id && !m.banned && ActionRoutes.find(s.blacklist, m.id, me.id) == null;
    }

    /** The member as search rows and game cards read it (favorite as an int, 1 = true). */
    static JsonObject card(Backend b, Member me, Member m) {
        Store s = b.store();
        JsonObject o = new JsonObject();
        o.addProperty("userid", m.id);
        o.addProperty("username", m.username);
        o.addProperty("age", m.age);
        o.addProperty("cityId", m.cityId);
        o.addProperty("cityName", m.cityName);
        o.addProperty("photo", b.photoUrl(m));
        o.addProperty("isOnline", m.online);
        o.addProperty("favorite", ActionRoutes.find(s.favorites, me.id, m.id) != null ? 1 : 0);
        o.addProperty("friend", ActionRoutes.friends(s, me.id, m.id) != null ? 1 : ActionRoutes.find(s.friendRequests, me.id, m.id) != null ? 2 : 0);
        o.addProperty("banned", m.banned);
        return o;
    }
}
