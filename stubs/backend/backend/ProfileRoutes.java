// Stand-in for the app's server: profiles (own and other members'), profile edits, photos and their upload, block and report.
package backend;

import backend.Store.Member;
import backend.Store.Photo;
import backend.Store.Rel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.ActionRoutes.find;
import static backend.Backend.result;

public class ProfileRoutes {

    static void register(Backend b) {
        Store s = b.store();
        b.on("/profile", c -> {
            Member me = c.me(), m = c.integer("profileid") == 0 ? me : s.member(c.integer("profileid"));
            if (me == null || m == null) return result(false);
            if (m != me) {
                Rel v = find(s.visits, me.id, m.id);
                if (v == null) s.visits.add(v = new Rel(me.id, m.id));
                v.time = System.currentTimeMillis();
                v.seen = false;
                b.live().emit(m.id, "activity:visits", "" + me.id, null);
            }
            JsonObject o = result(true), p = new JsonObject();
            o.addProperty("banned", m.banned);
            o.addProperty("isBacklist", find(s.blacklist, me.id, m.id) != null);
            p.addProperty("username", m.username);
            p.addProperty("sex", m.sex);
            o.add("profile", p);
            if (m.banned) return o;
            Rel friend = ActionRoutes.friends(s, me.id, m.id);
            Photo photo = s.mainPhoto(m.id);
            p.addProperty("userid", m.id);
            p.addProperty("age", m.age);
            p.addProperty("cityId", m.cityId);
            p.addProperty("cityName", m.cityName);
            p.addProperty("isOnline", m.online);
            p.addProperty("favorite", find(s.favorites, me.id, m.id) != null);
            p.addProperty("friend", friend != null ? 1 : find(s.friendRequests, me.id, m.id) != null ? 2 : 0);
            p.addProperty("photo", photo == null ? "" : photo.path());
            p.addProperty("shard", photo == null ? "" : photo.shard);
            p.addProperty("birthday", m.birthday);
            p.addProperty("locale", m.locale);
            p.addProperty("countryCode", m.countryCode);
            p.addProperty("sexualOrientation", m.sexualOrientation);
            p.add("sexPreferences", Backend.strings(m.sexPreferences));
            p.addProperty("sentimentalStatus", m.sentimentalStatus);
            p.add("interests", Backend.strings(m.interests));
            p.add("playLevel", Backend.strings(m.playLevel));
            return o;
        });
        b.on("/profile/edit", c -> {
            Member me = c.me();
            String name = c.str("username").trim();
            if (me == null) return result(false);
            boolean taken = false;
            for (Member m : s.members) taken |= m != me && m.username.equalsIgnoreCase(name);
            if (taken || !name.matches("[A-Za-z0-9]{6,12}")) {
                JsonObject o = result(false);
                o.addProperty("field", "username");
                return o;
            }
            me.username = name;
            if (c.integer("age") > 0) me.age = c.integer("age");
            if (c.str("sex").matches("[mfc]")) me.sex = c.str("sex");
            if (c.integer("sexualOrientation") > 0) me.sexualOrientation = c.integer("sexualOrientation");
            if (c.has("sentimentalStatus")) me.sentimentalStatus = c.str("sentimentalStatus");
            if (c.has("countryCode")) me.countryCode = c.str("countryCode");
            if (c.has("cityId")) me.cityId = c.str("cityId");
            if (c.has("cityName")) me.cityName = c.str("cityName");
            if (!c.str("birthday").isEmpty()) me.birthday = c.str("birthday");
            if (!c.str("locale").isEmpty()) me.locale = c.str("locale");
            me.sexPreferences = list(c, "sexPreferences", me.sexPreferences);
            me.interests = list(c, "interests", me.interests);
            me.playLevel = list(c, "playLevel", me.playLevel);
            return result(true);
        });
        b.on("/profile/photos", c -> photos(b, c, false));
        b.on("/profile/privatephotos", c -> photos(b, c, true));
        b.on("/profile/deletephoto", c -> {
            Photo p = s.photo(c.integer("mediaId"));
            if (c.me() == null || p == null || p.owner != c.me().id) return result(false);
            s.photos.remove(p);
            return result(true);
        });
        b.on("/profile/uploadphoto", c -> {
            if (c.me() == null || c.file == null || c.file.length == 0 || c.str("title").trim().isEmpty()) return result(false);
            Photo p = new Photo();
            p.mediaId = s.nextId();
            p.owner = c.me().id;
            p.title = c.str("title");
            p.description = c.str("description");
            p.isPrivate = c.bool("isPrivate");
            p.anonymous = c.bool("isAnonymous");
            p.bytes = c.file;
            s.photos.add(p);
            return result(true);
        });
        b.on("/send/blacklist", c -> {
            Member me = c.me(), m = s.member(c.integer("profileid"));
            if (me == null || m == null || m == me) return result(false);
            Rel old = find(s.blacklist, me.id, m.id);
            if (c.bool("action") && old == null) s.blacklist.add(new Rel(me.id, m.id));
            else if (!c.bool("action")) s.blacklist.remove(old);
            return result(true);
        });
        b.on("/reportuser", c -> {
            Member me = c.me(), m = s.member(c.integer("profileid"));
            if (me == null || m == null || c.str("report").trim().isEmpty()) return result(false);
            Rel r = new Rel(me.id, m.id);
            r.text = c.str("report");
            s.reports.add(r);
            return result(true);
        });
    }

    /** The member's public or private photos: all of them for the owner, the approved ones for others. */
    static JsonObject photos(Backend b, Call c, boolean priv) {
        Member me = c.me();
        int owner = c.integer("profileid") == 0 && me != null ? me.id : c.integer("profileid");
        if (me == null || b.store().member(owner) == null) return result(false);
        JsonArray a = new JsonArray();
        for (Photo p : b.store().photos) {
            if (p.owner != owner || p.isPrivate != priv || !p.approved && owner != me.id) continue;
            JsonObject j = new JsonObject();
            j.addProperty("mediaId", p.mediaId);
            j.addProperty("url", b.photoUrl(p));
            j.addProperty("approved", p.approved);
            j.addProperty("anonymous", p.anonymous);
            j.addProperty("isLiked", p.likedBy.contains(me.id));
            j.addProperty("likes", p.likedBy.size());
            j.addProperty("isProfile", p.isProfile);
            j.addProperty("shard", p.shard);
            j.addProperty("title", p.title);
            j.addProperty("description", p.description);
            a.add(j);
        }
        JsonObject o = result(true);
        o.add("photos", a);
        return o;
    }

    /** The array's items as strings, or the old list when the key is absent. */
    static List<String> list(Call c, String key, List<String> old) {
        if (!c.has(key) || !c.p.get(key).isJsonArray()) return old;
        List<String> l = new ArrayList<>();
        for (JsonElement e : c.p.getAsJsonArray(key)) l.add(e.getAsString());
        return l;
    }
}
