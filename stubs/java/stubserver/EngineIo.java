package stubserver;

/*
 * Stand-in for the app's document preview (conversion) server (not the real service). It converts
 * nothing. It speaks engine.io protocol 3 over HTTP long-polling at /socket.io/ (handshake with no
 * upgrades, so the socket.io-client 0.3.0 / engine.io-client 0.3.1 client stays on polling) and
 * answers the client's conversion request, given as the query ext, filehash, url and sign (over
 * [ext, filehash, url] with the doc server's sign_key): it checks the sign and that url is a
 * download link of this server, then emits "progress" {progress:50} and {progress:100, url:<the
 * same url>}, or "err" {error_code, error_msg}.
 */

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class EngineIo {

    static final class Session {
        final String sid;
        final Deque<String> out = new ArrayDeque<>();
        boolean closed;
        volatile long seen = Store.now();

        Session(String sid) {
            this.sid = sid;
        }
    }

    final StubServer server;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();

    EngineIo(StubServer server) {
        this.server = server;
    }

    void handle(Handlers.Req r) throws IOException {
        String sid = r.p("sid");
        if (sid == null || sid.isEmpty()) {
            handshake(r);
            return;
        }
        Session s = sessions.get(sid);
        if (s == null) {
            text(r, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}", "application/json");
            return;
        }
        s.seen = Store.now();
        if (r.method.equals("POST")) {
            for (String p : decode(r.body)) {
                // Only close and ping packets are acted on. Message packets from the client, such
                // as socket.io events, are ignored here, whereas an engine.io server passes them
                // on to socket.io.
                if (p.startsWith("1") || p.startsWith("41")) {
                    close(s);
                } else if (p.startsWith("2")) {
                    enqueue(s, "3" + p.substring(1));
                }
            }
            text(r, 200, "ok", "text/html");
            return;
        }
        List<String> packets = new ArrayList<>();
        synchronized (s) {
            // An engine.io server keeps an idle poll open until it has a packet to send. This one
            // answers with a noop packet after 20 seconds.
            long end = Store.now() + 20000;
            while (s.out.isEmpty() && !s.closed && Store.now() < end) {
                try {
                    s.wait(Math.max(1, end - Store.now()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            packets.addAll(s.out);
            s.out.clear();
            if (packets.isEmpty()) packets.add(s.closed ? "1" : "6");
        }
        text(r, 200, encode(packets), "text/plain; charset=UTF-8");
    }

    void handshake(Handlers.Req r) throws IOException {
        if (!"polling".equals(r.p("transport"))) {
            text(r, 400, "{\"code\":0,\"message\":\"Transport unknown\"}", "application/json");
            return;
        }
        // An engine.io server closes a session once its client's pings stop for pingInterval plus
        // pingTimeout. Here, a session idle for more than 120 seconds is closed only when a later
        // handshake arrives.
        for (Session old : sessions.values()) if (Store.now() - old.seen > 120000) close(old);
        Session s = new Session(server.store.randomHex(10));
        sessions.put(s.sid, s);
        String open = "0" + Json.GSON.toJson(Json.map("sid", s.sid, "upgrades", new ArrayList<>(),
                "pingInterval", 25000, "pingTimeout", 60000));
        enqueue(s, "40");
        convert(r, s);
        text(r, 200, encode(List.of(open)), "text/plain; charset=UTF-8");
    }

    /** The conversion request: check it, then report progress with the file's own URL. */
    void convert(Handlers.Req r, Session s) {
        String ext = r.p("ext"), filehash = r.p("filehash"), url = r.p("url"), sign = r.p("sign");
        List<String[]> signed = Json.pairs("ext", ext == null ? "" : ext, "filehash", filehash == null ? "" : filehash,
                "url", url == null ? "" : url);
        if (sign == null || !sign.equalsIgnoreCase(Json.sign(signed, server.docKey))) {
            event(s, "err", Json.map("error_code", 40301, "error_msg", "sign error"));
        } else if (url == null || server.handlers.downloadTarget(url) == null) {
            event(s, "err", Json.map("error_code", 40402, "error_msg", "source file not found"));
        } else {
            event(s, "progress", Json.map("progress", 50));
            event(s, "progress", Json.map("progress", 100, "url", url));
        }
    }

    void event(Session s, String name, Object data) {
        enqueue(s, "42" + Json.GSON.toJson(List.of(name, data)));
    }

    void enqueue(Session s, String packet) {
        synchronized (s) {
            s.out.add(packet);
            s.notifyAll();
        }
    }

    void close(Session s) {
        synchronized (s) {
            s.closed = true;
            s.notifyAll();
        }
        sessions.remove(s.sid);
    }

    void stop() {
        for (Session s : sessions.values()) close(s);
    }

    /** Protocol 3 text payload: "<length>:<packet>" for each packet. */
    static String encode(List<String> packets) {
        StringBuilder sb = new StringBuilder();
        for (String p : packets) sb.append(p.length()).append(':').append(p);
        return sb.toString();
    }

    /** A POSTed payload, binary (0|1, length digits, 0xFF, data) or text ("<length>:<packet>"). */
    static List<String> decode(byte[] b) {
        List<String> l = new ArrayList<>();
        if (b.length == 0) return l;
        if (b[0] == 0 || b[0] == 1) {
            int i = 0;
            while (i < b.length) {
                boolean binary = b[i++] == 1;
                int n = 0;
                while (i < b.length && b[i] != (byte) 0xFF) n = n * 10 + b[i++];
                i++;
                if (i + n > b.length) break;
                // Binary packets are skipped here, unlike engine.io, which passes them on as
                // binary messages.
                if (!binary) l.add(new String(b, i, n, StandardCharsets.UTF_8));
                i += n;
            }
            return l;
        }
        String s = new String(b, StandardCharsets.UTF_8);
        int i = 0;
        while (i < s.length()) {
            int c = s.indexOf(':', i);
            if (c < 0) break;
            int n;
            try {
                n = Integer.parseInt(s.substring(i, c));
            } catch (NumberFormatException e) {
                break;
            }
            if (c + 1 + n > s.length()) break;
            l.add(s.substring(c + 1, c + 1 + n));
            i = c + 1 + n;
        }
        return l;
    }

    static void text(Handlers.Req r, int status, String body, String type) throws IOException {
        r.ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        Handlers.send(r.ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
