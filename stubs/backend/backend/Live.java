// Stand-in for the app's server: its socket.io side (netty-socketio) on 127.0.0.1:port+1, one room per member.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.util.Map;

public class Live {
    private final SocketIOServer server;

    /** Starts listening; a client connects with query refid=<member's refid>, else it is dropped. */
    Live(Store store, int port) {
        Configuration conf = new Configuration();
        conf.setHostname("127.0.0.1");
        conf.setPort(port);
        server = new SocketIOServer(conf);
        server.addConnectListener(client -> {
            String refid = client.getHandshakeData().getSingleUrlParam("refid");
            Store.Member m = refid == null ? null : store.byRefid(refid);
            if (m == null) client.disconnect();
            else client.joinRoom("member" + m.id);
        });
        server.start();
    }

    /** Sends the event, with the object as its one argument, to every connection of the member. */
    public void emit(int memberId, String event, JsonObject json) {
        Map<?, ?> arg = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(json, Map.class);
        server.getRoomOperations("member" + memberId).sendEvent(event, arg);
    }

    /** Sends {"from": from, "data": data}, the shape the app reads. */
    public void emit(int memberId, String event, String from, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("from", from);
        o.add("data", data == null ? new JsonObject() : data);
        emit(memberId, event, o);
    }

    /** How many connections the member has open. */
    public int connections(int memberId) {
        return server.getRoomOperations("member" + memberId).getClients().size();
    }

    void stop() { server.stop(); }
}
