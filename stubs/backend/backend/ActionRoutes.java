// Stand-in for the app's server: what one member does to another (message, favorite, friendship, photo like), with the live events it causes.
package backend;

import backend.Store.Member;
import backend.Store.Rel;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Backend.result;

public class ActionRoutes {

    static void register(Backend b) {
        Store s = b.store();
        b.on("/messages/send", c -> {
            Member me = c.me(), to = s.member(c.integer("profileid"));
            String text = c.str("message").trim();
            if (me == null || to == null || text.isEmpty() || find(s.blacklist, to.id, me.id) != null) return result(false);
            Store.Msg m = new Store.Msg();
            m.id = s.nextId();
            m.from = me.id;
            m.to = to.id;
            m.text = text;
            s.messages.add(m);
            JsonObject data = new JsonObject();
            data.addProperty("message", text);
            data.addProperty("userFrom", me.id);
            b.live().emit(to.id, "messages:new_message", "" + me.id, null);
            b.live().emit(to.id, "messages:list", "" + me.id, null);
            b.live().emit(to.id, "messages:conversation", "" + me.id, data);
            return result(true);
        });
        b.on("/send/favorite", c -> {
            Member me = c.me(), to = s.member(c.integer("receiver"));
            if (me == null || to == null) return result(false);
            Rel old = find(s.favorites, me.id, to.id);
            if (c.bool("action") && old == null) {
                s.favorites.add(new Rel(me.id, to.id));
                b.live().emit(to.id, "activity:addFavorites", "" + me.id, null);
            } else if (!c.bool("action")) {
                s.favorites.remove(old);
            }
            return result(true);
        });
        b.on("/send/friendrequest", c -> {
            Member me = c.me(), to = s.member(c.integer("receiver"));
            if (me == null || to == null || me == to) return result(false);
            Rel old = find(s.friendRequests, me.id, to.id);
            if (!c.bool("action")) {
                s.friendRequests.remove(old);
            } else if (old == null && friends(s, me.id, to.id) == null) {
                s.friendRequests.add(new Rel(me.id, to.id));
                b.live().emit(to.id, "activity:requestFriend", "" + me.id, null);
            }
            return result(true);
        });
        b.on("/remove/friend", c -> {
            Member me = c.me();
            int other = c.has("receiver") ? c.integer("receiver") : c.integer("profileid");
            if (me == null) return result(false);
            s.friends.remove(friends(s, me.id, other));
            return result(true);
        });
        b.on("/photo/like", c -> {
            Member me = c.me();
            Store.Photo p = s.photo(c.integer("mediaId"));
            if (me == null || p == null) return result(false);
            if (!c.bool("action")) {
                p.likedBy.remove(me.id);
            } else if (p.likedBy.add(me.id) && p.owner != me.id) {
                b.sendNotification(p.owner, me.id, p.mediaId, me.username + " liked your photo");
            }
            return result(true);
        });
    }

    /** The relation from one member to the other in the list, or null. */
    static Rel find(List<Rel> list, int from, int to) {
        for (Rel r : list) if (r.from == from && r.to == to) return r;
        return null;
    }

    /** The friendship of the two members, whichever asked, or null. */
    static Rel friends(Store s, int a, int b) {
        Rel r = find(s.friends, a, b);
        return r != null ? r : find(s.friends, b, a);
    }
}
