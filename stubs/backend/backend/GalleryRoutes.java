// Stand-in for the app's server: the gallery, the newest approved public photos of other members.
package backend;

import backend.Store.Member;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.result;

public class GalleryRoutes {

    static void register(Backend b) {
        Store s = b.store();
        b.on("/gallery", c -> {
            Member me = c.me();
            if (me == null) return result(false);
            int page = c.integer("pagination") > 0 ? c.integer("pagination") : 20;
            JsonArray infos = new JsonArray(), ids = new JsonArray();
            for (int i = s.photos.size() - 1; i >= 0; i--) {
                Store.Photo p = s.photos.get(i);
                Member m = s.member(p.owner);
                if (!p.approved || p.isPrivate || m == null || !SearchRoutes.visible(s, me, m)) continue;
                JsonObject id = new JsonObject();
                id.addProperty("mediaId", p.mediaId);
                id.addProperty("shard", p.shard);
                ids.add(id);
                if (infos.size() >= page) continue;
                JsonObject o = new JsonObject();
                o.addProperty("userid", m.id);
                o.addProperty("photo", b.photoUrl(p));
                o.addProperty("mediaId", p.mediaId);
                o.addProperty("mediaType", 1);
                o.addProperty("shard", p.shard);
                o.addProperty("isLiked", p.likedBy.contains(me.id));
                o.addProperty("isAnonymous", p.anonymous);
                if (!p.anonymous) {
                    o.addProperty("username", m.username);
                    o.addProperty("age", m.age);
                    o.addProperty("cityId", m.cityId);
                    o.addProperty("cityName", m.cityName);
                }
                infos.add(o);
            }
            JsonObject o = result(true);
            o.add("infos", infos);
            o.add("ids", ids);
            return o;
        });
    }
}
