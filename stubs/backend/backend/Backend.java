// Stand-in for the app's server: HTTP routes and photos on 127.0.0.1:port, socket.io (Live) on port+1, over one Store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    /** Answers a call with a JsonElement (sent as JSON), a byte[] (sent as a JPEG) or null (404). Runs holding the store's lock. */
    public interface Route { Object handle(Call c) throws Exception; }

    private final Map<String, Route> routes = new HashMap<>();
    private final Store store;
    private HttpServer http;
    private ExecutorService pool;
    private Live live;
    private int port;

    Backend(Store store) {
        this.store = store;
        // The route areas: each registers its paths here.
        AuthRoutes.register(this);
        PayRoutes.register(this);
        ActionRoutes.register(this);
        ActivityRoutes.register(this);
        MessageRoutes.register(this);
        SearchRoutes.register(this);
        GameRoutes.register(this);
        GalleryRoutes.register(this);
        ProfileRoutes.register(this);
        AccountRoutes.register(this);
    }

    /** Starts on the port (0 = a free port P with P+1 free too), socket.io on port+1, the store read from backend.data. */
    public static Backend start(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Backend b = new Backend(Store.load(System.getProperty("backend.data", "stubs/backend-data.json")));
        b.port = port == 0 ? freePair() : port;
        b.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), b.port), 0);
        b.http.createContext("/", b::serve);
        b.http.setExecutor(b.pool = Executors.newCachedThreadPool());
        b.http.start();
        b.live = new Live(b.store, b.port + 1);
        return b;
    }

    private static int freePair() {
        for (int i = 0; ; i++) {
            try (ServerSocket a = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
                 ServerSocket c = new ServerSocket(a.getLocalPort() + 1, 0, InetAddress.getLoopbackAddress())) {
                return a.getLocalPort();
            } catch (Exception e) {
                if (i > 50) throw new IllegalStateException("no free port pair", e);
            }
        }
    }

    public void on(String path, Route r) { routes.put(path, r); }

    public int port() { return port; }

    public String url() { return "http://127.0.0.1:" + port; }

    public Store store() { return store; }

    public Live live() { return live; }

    /** The photo's absolute URL, or "" for none. */
    public String photoUrl(Store.Photo p) { return p == null ? "" : url() + p.path(); }

    /** Stores a notification for the member about another's action and sends it live. */
    public void sendNotification(int member, int from, int objectId, String text) {
        Store.Notif n = new Store.Notif();
        n.id = store.nextId();
        n.member = member;
        n.from = from;
        n.objectId = objectId;
        n.text = text;
        store.notifications.add(n);
        live.emit(member, "activity:notify", text, null);
    }

    /** The member's main photo's URL; without one, a URL the app's image loader fails on and shows its placeholder (it rejects ""). */
    public String photoUrl(Store.Member m) {
        Store.Photo p = store.mainPhoto(m.id);
        return url() + (p == null ? "/photos/none.jpg" : p.path());
    }

    public void stop() {
        http.stop(0);
        live.stop();
        pool.shutdownNow();
    }

    public static JsonObject result(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        return o;
    }

    public static JsonObject error(String code) {
        JsonObject o = result(false);
        o.addProperty("error", code);
        return o;
    }

    /** The items as a JSON array of strings. */
    public static JsonArray strings(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(String.valueOf(o));
        return a;
    }

    private void serve(HttpExchange x) throws IOException {
        Object out;
        int status = 200;
        try {
            Call c = Call.read(store, x);
            Route r = routes.get(c.path);
            if (c.path.matches("/photos/\\d+\\.jpg")) out = photo(Integer.parseInt(c.path.replaceAll("\\D", "")));
            else if (r == null) out = null;
            else synchronized (store) { out = r.handle(c); }
        } catch (Exception e) {
            e.printStackTrace();
            out = error(String.valueOf(e));
            status = 500;
        }
        if (out == null) {
            x.sendResponseHeaders(404, -1);
        } else {
            byte[] body = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
            x.sendResponseHeaders(status, body.length);
            x.getResponseBody().write(body);
        }
        x.close();
    }

    private byte[] photo(int mediaId) throws IOException {
        synchronized (store) {
            Store.Photo p = store.photo(mediaId);
            if (p != null && p.bytes == null) {
                BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = img.createGraphics();
                g.setColor(Color.decode(p.color));
                g.fillRect(0, 0, 200, 200);
                g.dispose();
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", o);
                p.bytes = o.toByteArray();
            }
            return p == null ? null : p.bytes;
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(Integer.getInteger("backend.port", 8080));
        System.out.println(b.url());
        Thread.currentThread().join();
    }
}
