// Stand-in for the app's server: its in-memory store, seeded from stubs/backend-data.json. Lock it (synchronized) to use it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

public class Store {

    public static class Member {
        public int id, age, sexualOrientation = 1;
        public String email, password, username, sex = "m", birthday = "", countryCode = "", cityId = "", cityName = "";
        public String sentimentalStatus = "0", locale = "en", emailStatus = "y", refid, token, idprov = "0";
        public List<String> sexPreferences = new ArrayList<>(), interests = new ArrayList<>(), playLevel = new ArrayList<>();
        public boolean online, banned, hasPermission;
        transient boolean paid; // neither HTTP nor the data file sets it: only test code, through setPaid
        public boolean paid() { return paid; }
        public void setPaid(boolean paid) { this.paid = paid; }
    }

    public static class Photo {
        public int mediaId, owner;
        public boolean approved, anonymous, isPrivate, isProfile;
        public String shard = "1", title = "", description = "", color = "#808080";
        public Set<Integer> likedBy = new HashSet<>();
        public transient byte[] bytes; // uploaded, or rendered from color on first request
        public String path() { return "/photos/" + mediaId + ".jpg"; }
    }

    /** A relation from one member to another: favorite, friend, friend request, block, report, visit, vote. */
    public static class Rel {
        public int from, to;
        public long time = System.currentTimeMillis();
        public boolean seen, yes;
        public String text;
        public Rel() {}
        public Rel(int from, int to) { this.from = from; this.to = to; }
    }

    public static class Notif {
        public int id, member, from, objectId; // from: the member whose action it tells of
        public String text, date = now();
        public boolean seen;
    }

    public static class Msg {
        public int id, from, to, deleteFrom, deleteTo;
        public String text, dateSent = now(), dateRead = "";
    }

    public static class Country { public String countrycode, name; }

    public static class City { public String idCity, cityName, regionId, countryCode; }

    public String domain = ".biz";
    public List<Member> members = new ArrayList<>();
    public List<Photo> photos = new ArrayList<>();
    public List<Country> countries = new ArrayList<>();
    public List<City> cities = new ArrayList<>();
    public List<JsonObject> products = new ArrayList<>();
    public Map<String, String> campaigns = new LinkedHashMap<>(); // referrer -> idprov
    public List<Rel> favorites = new ArrayList<>(), friends = new ArrayList<>(), friendRequests = new ArrayList<>();
    public List<Rel> blacklist = new ArrayList<>(), reports = new ArrayList<>(), visits = new ArrayList<>(), votes = new ArrayList<>();
    public List<Notif> notifications = new ArrayList<>();
    public List<Msg> messages = new ArrayList<>();
    public List<JsonObject> logs = new ArrayList<>(), splashes = new ArrayList<>(), payments = new ArrayList<>();
    public List<String> resets = new ArrayList<>();                 // e-mails that asked for a new password
    public Map<String, Boolean> tokens = new LinkedHashMap<>();     // push tokens of no member -> hasPermission
    public Map<Integer, Integer> widgetHits = new HashMap<>();
    private int lastId;

    public static Store load(String file) throws Exception {
        Store s = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Store.class);
        for (Member m : s.members) s.lastId = Math.max(s.lastId, m.id);
        for (Photo p : s.photos) s.lastId = Math.max(s.lastId, p.mediaId);
        for (Msg m : s.messages) s.lastId = Math.max(s.lastId, m.id);
        for (Notif n : s.notifications) s.lastId = Math.max(s.lastId, n.id);
        return s;
    }

    /** A new id, unique across members, photos, messages and notifications. */
    public synchronized int nextId() { return ++lastId; }

    public synchronized Member member(int id) {
        for (Member m : members) if (m.id == id) return m;
        return null;
    }

    public synchronized Member byEmail(String email) {
        for (Member m : members) if (m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    public synchronized Member byRefid(String refid) {
        for (Member m : members) if (m.refid.equals(refid)) return m;
        return null;
    }

    public synchronized Photo photo(int mediaId) {
        for (Photo p : photos) if (p.mediaId == mediaId) return p;
        return null;
    }

    /** The member's approved profile photo (else the first approved public one), or null. */
    public synchronized Photo mainPhoto(int owner) {
        Photo best = null;
        for (Photo p : photos)
            if (p.owner == owner && p.approved && !p.isPrivate && (best == null || p.isProfile && !best.isProfile)) best = p;
        return best;
    }

    public synchronized Member addMember(String email, String password) {
        Member m = new Member();
        m.id = nextId();
        m.email = email.trim();
        m.password = password;
        m.refid = UUID.randomUUID().toString().replace("-", "");
        String name = m.email.substring(0, m.email.indexOf('@')).replaceAll("[^A-Za-z0-9]", "");
        m.username = name.length() > 12 ? name.substring(0, 12) : name;
        m.online = true;
        members.add(m);
        return m;
    }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
