// Stand-in for the app's server: the game's cards (members not yet voted on, of the sex I look for), votes and matches.
package backend;

import backend.Store.Member;
import backend.Store.Rel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.result;

public class GameRoutes {

    static final int MAX_VOTES = 50;

    static void register(Backend b) {
        Store s = b.store();
        b.on("/game", c -> {
            Member me = c.me();
            if (me == null) return result(false);
            boolean pending = false;
            for (Store.Photo p : s.photos) pending |= p.owner == me.id && !p.approved;
            Store.Photo mine = s.mainPhoto(me.id);
            int canPlay = mine == null ? (pending ? 3 : 1) : votes(s, me.id) >= MAX_VOTES ? 2 : 0;
            JsonObject o = result(true);
            boolean m = me.sexPreferences.contains("m"), f = me.sexPreferences.contains("f");
            o.addProperty("sexualPref", m == f ? "" : m ? "m" : "f");
            o.addProperty("myPhoto", b.photoUrl(mine));
            o.addProperty("canPlay", canPlay);
            if (canPlay > 0) return o;
            JsonArray ids = new JsonArray(), infos = new JsonArray();
            for (Member x : s.members) {
                if (!SearchRoutes.visible(s, me, x) || !me.sexPreferences.contains(x.sex) || s.mainPhoto(x.id) == null
                        || ActionRoutes.find(s.votes, me.id, x.id) != null) continue;
                ids.add(String.valueOf(x.id));
                if (infos.size() == 0) {
                    JsonObject card = SearchRoutes.card(b, me, x);
                    card.addProperty("favorite", card.get("favorite").getAsInt() == 1);
                    infos.add(card);
                }
            }
            o.add("ids", ids);
            o.add("infos", infos);
            return o;
        });
        b.on("/game/vote", c -> {
            Member me = c.me(), to = s.member(c.integer("profileid"));
            if (me == null || to == null || me == to) return result(false);
            Rel vote = ActionRoutes.find(s.votes, me.id, to.id);
            if (vote == null) s.votes.add(vote = new Rel(me.id, to.id));
            vote.yes = c.bool("vote");
            Rel back = ActionRoutes.find(s.votes, to.id, me.id);
            boolean mutual = vote.yes && back != null && back.yes;
            if (mutual) {
                b.sendNotification(to.id, me.id, 0, "You and " + me.username + " like each other");
                b.sendNotification(me.id, to.id, 0, "You and " + to.username + " like each other");
            }
            JsonObject o = result(true);
            o.addProperty("isMutual", mutual);
            o.addProperty("voted", votes(s, me.id));
            return o;
        });
    }

    static int votes(Store s, int member) {
        int n = 0;
        for (Rel r : s.votes) if (r.from == member) n++;
        return n;
    }
}
