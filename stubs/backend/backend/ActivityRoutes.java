// Stand-in for the app's server: the bell tab's lists (visits, favorites, friends, friend requests, notifications) and answers to friend requests.
package backend;

import backend.Store.Member;
import backend.Store.Notif;
import backend.Store.Rel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static backend.Backend.result;

public class ActivityRoutes {

    static void register(Backend b) {
        Store s = b.store();
        b.on("/activities", c -> {
            Member me = c.me();
            int type = c.integer("type");
            if (me == null) return result(false);
            List<Object> items = items(s, me.id, type);
            JsonArray infos = new JsonArray(), ids = new JsonArray();
            for (Object x : items) {
                if (infos.size() < c.integer("pagination")) infos.add(info(b, x, me.id, type));
                ids.add(String.valueOf(id(x, me.id, type)));
            }
            // Listed means seen: the badge counts no longer hold these (types 2 and 4 are my own doing)
            for (Object x : source(s, type)) {
                if (x instanceof Notif && ((Notif) x).member == me.id) ((Notif) x).seen = true;
                if (x instanceof Rel && type != 2 && type != 4 && other((Rel) x, me.id, type) > 0) ((Rel) x).seen = true;
            }
            JsonObject o = result(true);
            o.add("infos", infos);
            o.add("ids", ids);
            return o;
        });
        b.on("/activities/infos", c -> {
            Member me = c.me();
            int type = c.integer("type");
            if (me == null || !c.has("ids") || !c.p.get("ids").isJsonArray()) return result(false);
            Map<String, Object> byId = new HashMap<>();
            for (Object x : items(s, me.id, type)) byId.put(String.valueOf(id(x, me.id, type)), x);
            JsonArray infos = new JsonArray();
            for (JsonElement e : c.p.getAsJsonArray("ids"))
                if (byId.containsKey(e.getAsString())) infos.add(info(b, byId.get(e.getAsString()), me.id, type));
            JsonObject o = result(true);
            o.add("infos", infos);
            return o;
        });
        b.on("/send/requestedtome", c -> {
            Member me = c.me();
            Rel r = me == null ? null : ActionRoutes.find(s.friendRequests, c.integer("sender"), me.id);
            if (r == null) return result(false);
            s.friendRequests.remove(r);
            if (c.bool("action") && ActionRoutes.friends(s, r.from, me.id) == null) {
                s.friends.add(new Rel(r.from, me.id));
                b.sendNotification(r.from, me.id, 0, me.username + " accepted your friend request");
            }
            return result(true);
        });
    }

    /** The store list a type reads: 1 visits, 2 and 3 favorites, 4 friends, 5 friend requests, 6 notifications. */
    static List<?> source(Store s, int type) {
        return type == 1 ? s.visits : type == 2 || type == 3 ? s.favorites : type == 4 ? s.friends
                : type == 5 ? s.friendRequests : type == 6 ? s.notifications : Collections.emptyList();
    }

    /** The type's entries for the member, newest first: one relation per other member, or every notification. */
    static List<Object> items(Store s, int me, int type) {
        List<?> all = source(s, type);
        List<Object> out = new ArrayList<>();
        Set<Integer> others = new HashSet<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Object x = all.get(i);
            if (x instanceof Notif ? ((Notif) x).member == me : other((Rel) x, me, type) > 0 && others.add(other((Rel) x, me, type))) out.add(x);
        }
        return out;
    }

    /** The member a relation shows in the member's list of that type, or 0 when it is not in it. */
    static int other(Rel r, int me, int type) {
        if (type == 2) return r.from == me ? r.to : 0;
        if (type == 4 && r.from == me) return r.to;
        return r.to == me ? r.from : 0;
    }


    static int id(Object x, int me, int type) {
        return x instanceof Notif ? ((Notif) x).id : other((Rel) x, me, type);
    }

    static JsonObject info(Backend b, Object x, int me, int type) {
        Notif n = x instanceof Notif ? (Notif) x : null;
        Member m = b.store().member(n != null ? n.from : other((Rel) x, me, type));
        JsonObject o = new JsonObject();
        o.addProperty("userid", m.id);
        o.addProperty("username", m.username);
        o.addProperty("photo", b.photoUrl(m));
        o.addProperty("isOnline", m.online);
        o.addProperty("banned", m.banned);
        o.addProperty("isNew", type != 2 && type != 4 && !(n != null ? n.seen : ((Rel) x).seen));
        if (n != null) {
            o.addProperty("id", n.id);
            o.addProperty("objectId", n.objectId);
            o.addProperty("creationDate", n.date);
        }
        return o;
    }
}
