// Stand-in for the app's server: one request, its `data` JSON (form or multipart field), query and uploaded image.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Call {
    public final String path;
    public final Map<String, String> query;
    public JsonObject p = new JsonObject();
    public byte[] file;
    public final Store store;
    private Store.Member me;
    private boolean meDone;

    public Call(Store store, String path, Map<String, String> query, JsonObject p) {
        this.store = store;
        this.path = path;
        this.query = query;
        if (p != null) this.p = p;
    }

    static Call read(Store store, HttpExchange x) throws Exception {
        Call c = new Call(store, x.getRequestURI().getPath(), form(x.getRequestURI().getRawQuery()), null);
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String data = c.query.get("data");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(b.group(1)))) {
                int i = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
                if (!n.find()) continue;
                byte[] content = part.substring(i + 4, Math.max(i + 4, part.length() - 2)).getBytes(ISO_8859_1);
                if (n.group(1).equals("data")) data = new String(content, UTF_8);
                if (n.group(1).equals("image")) c.file = content;
            }
        } else if (body.length > 0) {
            String d = form(new String(body, UTF_8)).get("data");
            if (d != null) data = d;
        }
        if (data != null && !data.isEmpty()) {
            JsonElement e = JsonParser.parseString(data);
            if (e.isJsonObject()) c.p = e.getAsJsonObject();
        }
        return c;
    }

    static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** The member named by `userid` whose `password` matches, or null. */
    public Store.Member me() {
        if (!meDone) {
            Store.Member m = store.member(integer("userid"));
            me = m != null && m.password.equals(str("password")) ? m : null;
            meDone = true;
        }
        return me;
    }

    public boolean has(String key) { return p.has(key) && !p.get(key).isJsonNull(); }

    /** The value as text (numbers and booleans too), or "" when absent. */
    public String str(String key) {
        if (!has(key)) return "";
        JsonElement e = p.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value as an int ("12" and 12.0 too), or 0 when absent or not a number. */
    public int integer(String key) {
        try {
            return (int) Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** true for true, "true", and non-zero numbers. */
    public boolean bool(String key) {
        String s = str(key).trim();
        return s.equalsIgnoreCase("true") || s.matches("-?\\d+(\\.\\d+)?") && Double.parseDouble(s) != 0;
    }
}
