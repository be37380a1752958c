package com.ixtarel.clubfour.services.socket;

import android.os.Handler;
import android.os.Looper;

import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.FCConfig;
import com.ixtarel.clubfour.services.storage.FCStorageService;
import com.ixtarel.clubfour.services.storage.FCStorageSharedPref;
import com.ixtarel.clubfour.services.web.FCLoginService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.URI;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The live-event connection (socket.io on the app host, port + 1). Every server event becomes a
 * MessageEvent posted on the main thread. status: 0 not connected, 1 connecting, 2 connected.
 */
public class FCSocketManager {
    public static int status = 0;
    public static FCSocketManager shared = new FCSocketManager();

    private static final String[] EVENTS = {"messages:new_message", "messages:list", "messages:conversation",
            "activity:visits", "activity:addFavorites", "activity:requestFriend", "activity:notify"};
    private Socket socket;

    /**
     * force true drops any current connection and opens a new one (e.g. a new member on the home
     * screen); false connects only when not connected.
     */
    public void connect(boolean force) {
        if (!force && status != 0) return;
        if (socket != null) {
            socket.off();
            socket.disconnect();
        }
        status = 1;
        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            // Reconnection goes through FCLoginService on disconnect, not through the client
            options.reconnection = false;
            options.query = "refid=" + FCStorageSharedPref.INSTANCE.get(App.context(), "refid");
            final Socket s = IO.socket(getURL(), options);
            socket = s;
            s.on(Socket.EVENT_CONNECT, args -> onMain(() -> { if (s == socket) status = 2; }));
            s.on(Socket.EVENT_CONNECT_ERROR, args -> onMain(() -> { if (s == socket) status = 0; }));
            s.on(Socket.EVENT_CONNECT_TIMEOUT, args -> onMain(() -> { if (s == socket) status = 0; }));
            s.on(Socket.EVENT_DISCONNECT, args -> onMain(() -> {
                if (s != socket) return;
                status = 0;
                // A server-side disconnect is final (socket.io semantics), so no re-login loop
                boolean byServer = args.length > 0 && "io server disconnect".equals(args[0]);
                if (!byServer && FCStorageService.get().isLogged()) FCLoginService.requestLogin(null);
            }));
            for (String type : EVENTS) {
                s.on(type, args -> {
                    JSONObject json = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : null;
                    onMain(() -> EventBus.getDefault().post(new MessageEvent(type, json)));
                });
            }
            s.connect();
        } catch (Exception e) {
            status = 0;
            App.print(e);
        }
    }

    private static String getURL() {
        if (FCConfig.SERVER == null) return "https://socket." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN;
        URI uri = URI.create(FCConfig.SERVER);
        int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        return uri.getScheme() + "://" + uri.getHost() + ":" + (port + 1);
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
