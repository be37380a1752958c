// Stand-in for the app's server: the conversation list, one conversation (read on opening) and deleting a conversation for one side.
package backend;

import backend.Store.Member;
import backend.Store.Msg;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static backend.Backend.result;

public class MessageRoutes {

    static void register(Backend b) {
        Store s = b.store();
        b.on("/messages", c -> {
            Member me = c.me();
            if (me == null) return result(false);
            List<Integer> partners = new ArrayList<>(latest(s, me.id).keySet());
            JsonObject o = result(true);
            o.add("infos", chats(b, me.id, partners.subList(0, Math.min(partners.size(), Math.max(0, c.integer("pagination"))))));
            o.add("ids", Backend.strings(partners));
            return o;
        });
        b.on("/messages/infos", c -> {
            Member me = c.me();
            if (me == null || !c.has("ids") || !c.p.get("ids").isJsonArray()) return result(false);
            List<Integer> ids = new ArrayList<>();
            for (JsonElement e : c.p.getAsJsonArray("ids")) ids.add(e.getAsInt());
            JsonObject o = result(true);
            o.add("infos", chats(b, me.id, ids));
            return o;
        });
        b.on("/messages/conversation", c -> {
            Member me = c.me(), other = s.member(c.integer("profileid"));
            if (me == null || other == null) return result(false);
            JsonArray list = new JsonArray();
            for (Msg m : visible(s, me.id)) {
                if (m.from != other.id && m.to != other.id) continue;
                if (m.to == me.id && m.dateRead.isEmpty()) m.dateRead = Store.now();
                if (list.size() < c.integer("pagination")) list.add(message(m, me.id));
            }
            JsonObject infos = new JsonObject();
            infos.addProperty("userid", other.id);
            infos.addProperty("username", other.username);
            infos.addProperty("age", other.age);
            infos.addProperty("sex", sex(other));
            infos.addProperty("myphoto", b.photoUrl(me));
            infos.addProperty("photo", b.photoUrl(other));
            JsonObject o = result(true);
            o.add("messages", list);
            o.add("infos", infos);
            return o;
        });
        b.on("/message/delete", c -> {
            Member me = c.me();
            int other = c.integer("userToDelete");
            if (me == null) return result(false);
            for (Msg m : s.messages) {
                if (m.from == me.id && m.to == other) m.deleteFrom = 1;
                if (m.to == me.id && m.from == other) m.deleteTo = 1;
            }
            return result(true);
        });
    }

    /** The member's messages not deleted on the member's side, newest first. */
    static List<Msg> visible(Store s, int me) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : s.messages) if (m.from == me && m.deleteFrom == 0 || m.to == me && m.deleteTo == 0) out.add(m);
        out.sort((x, y) -> Integer.compare(y.id, x.id));
        return out;
    }

    /** Each conversation partner's latest message, the most recent conversation first. */
    static Map<Integer, Msg> latest(Store s, int me) {
        Map<Integer, Msg> out = new LinkedHashMap<>();
        for (Msg m : visible(s, me)) out.putIfAbsent(m.from == me ? m.to : m.from, m);
        return out;
    }

    /** The conversations with the partners, in the order the app reverses back (it reverses each page). */
    static JsonArray chats(Backend b, int me, List<Integer> partners) {
        Map<Integer, Msg> latest = latest(b.store(), me);
        JsonArray out = new JsonArray();
        for (int i = partners.size() - 1; i >= 0; i--) {
            Member p = b.store().member(partners.get(i));
            Msg m = latest.get(partners.get(i));
            if (p == null || m == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("userid", p.id);
            o.addProperty("username", p.username);
            o.addProperty("photo", b.photoUrl(p));
            o.addProperty("message", m.text);
            o.addProperty("age", p.age);
            o.addProperty("sex", sex(p));
            o.addProperty("isSent", m.from == me);
            o.addProperty("dateSent", m.dateSent);
            o.addProperty("dateRead", m.dateRead);
            o.addProperty("tRemain", "");
            out.add(o);
        }
        return out;
    }

    static JsonObject message(Msg m, int me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("userFrom", m.from);
        o.addProperty("userTo", m.to);
        o.addProperty("message", m.text);
        o.addProperty("isSent", m.from == me);
        o.addProperty("dateSent", m.dateSent);
        o.addProperty("dateRead", m.dateRead);
        o.addProperty("auto", 0);
        o.addProperty("deleteFrom", m.deleteFrom);
        o.addProperty("deleteTo", m.deleteTo);
        return o;
    }

    /** The sex as the app's int: 1 man, 2 woman, 3 couple. */
    static int sex(Member m) {
        return "mfc".indexOf(m.sex) + 1;
    }
}
