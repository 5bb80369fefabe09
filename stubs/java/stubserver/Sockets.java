package stubserver;

/*
 * Stand-in for the app's own servers (not the real service). The WebSocket side of the replacement
 * chat and notify servers, at ws://host:port/connect, on Java-WebSocket. The first text frame tells
 * them apart: the chat client sends {"token":<chat token>,"type":"GK_ANDROID","time":<ms>}, the
 * notify client sends NotifyConnectData with "token" = the API access token. Pushes: chat
 * {"time":t} when a message newer than t arrives; notify {"type":"member"} for an update message and
 * {"type":"system"} for a system notice. A bad token is answered {"error_code":40310}.
 */

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class Sockets extends WebSocketServer implements Store.Push {

    /** What a connection was bound to by its first frame. */
    static final class Bind {
        final String kind;
        final int memberId;

        Bind(String kind, int memberId) {
            this.kind = kind;
            this.memberId = memberId;
        }
    }

    final Store store;
    final CountDownLatch started = new CountDownLatch(1);

    Sockets(Store store) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.store = store;
        setReuseAddr(true);
        setDaemon(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        int q = path.indexOf('?');
        if (!(q < 0 ? path : path.substring(0, q)).equals("/connect")) conn.close(1008, "unknown path");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (conn.getAttachment() != null) return;
        try {
            JsonObject o = JsonParser.parseString(message).getAsJsonObject();
            String token = o.has("token") && !o.get("token").isJsonNull() ? o.get("token").getAsString() : null;
            if (o.has("type") && "GK_ANDROID".equals(o.get("type").getAsString())) {
                Store.Account a = store.chatAccount(token);
                conn.setAttachment(new Bind("chat", a.id));
                long since = o.has("time") ? o.get("time").getAsLong() : 0;
                long last = store.lastChatFor(a.id);
                if (last > since) conn.send("{\"time\":" + last + "}");
            } else {
                Store.Account a = store.auth(token);
                conn.setAttachment(new Bind("notify", a.id));
            }
        } catch (Store.ApiError | IllegalStateException | com.google.gson.JsonParseException
                 | UnsupportedOperationException | NumberFormatException e) {
            conn.send("{\"error_code\":40310,\"error_msg\":\"" + (e instanceof Store.ApiError ? e.getMessage() : "bad open message") + "\"}");
            conn.close(1008, "rejected");
        }
    }

    @Override
    public void send(int memberId, String kind, String json) {
        for (WebSocket c : getConnections()) {
            Bind b = c.getAttachment();
            if (b != null && b.memberId == memberId && b.kind.equals(kind) && c.isOpen()) c.send(json);
        }
    }

    /** Whether a socket of this kind ("chat" or "notify") has sent its open message for the member. */
    boolean online(int memberId, String kind) {
        for (WebSocket c : getConnections()) {
            Bind b = c.getAttachment();
            if (b != null && b.memberId == memberId && b.kind.equals(kind) && c.isOpen()) return true;
        }
        return false;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
