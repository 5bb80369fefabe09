package stubserver;

/*
 * Stand-in for the app's own servers (not the real service): one small replacement for the API
 * host, the upload server, the chat and notify servers, the document preview server, the update
 * server and the web pages the app opens. Everything is served on ONE port of 127.0.0.1: a front
 * accepts each connection, peeks at the request head and pipes the bytes either to an internal
 * com.sun.net.httpserver server (Handlers, EngineIo) or, for "Upgrade: websocket", to an internal
 * Java-WebSocket server (Sockets). The app reaches it through its own server setting
 * (AppConfig.setIpHost "127.0.0.1:<port>"), never a fixed address.
 *
 * By hand: see README.md (javac these files against gson, Java-WebSocket and slf4j-api, then
 * "java stubserver.StubServer --port 43210 --data /tmp/stub-data --sign-key ''").
 * In tests: StubServer s = new StubServer(dir, AppConfig.signKey).start(0); ... s.stop();
 */

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class StubServer {

    private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket\\s*$");

    final Store store;
    final String signKey;
    final String docKey;
    final Handlers handlers;
    final EngineIo engine;
    private Sockets sockets;
    private HttpServer http;
    private ServerSocket front;
    private ExecutorService pool;
    private final Set<Socket> open = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private volatile boolean running;
    private int port;

    /** dataDir holds the file contents; signKey is the same setting as AppConfig.signKey. */
    public StubServer(File dataDir, String signKey) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        this.store = new Store(dataDir);
        this.signKey = signKey == null ? "" : signKey;
        this.docKey = store.randomHex(12);
        this.handlers = new Handlers(this, store);
        this.engine = new EngineIo(this);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public synchronized StubServer start(int port) throws IOException {
        if (running) return this;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 100);
        http.createContext("/", handlers);
        http.setExecutor(pool);
        http.start();
        sockets = new Sockets(store);
        store.push = sockets;
        sockets.start();
        try {
            if (!sockets.started.await(10, TimeUnit.SECONDS) || sockets.getPort() <= 0) throw new IOException("websocket server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        front = new ServerSocket(port, 100, InetAddress.getByName("127.0.0.1"));
        this.port = front.getLocalPort();
        running = true;
        Thread t = new Thread(this::acceptLoop, "stub-server-front");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return port;
    }

    public synchronized void stop() {
        if (!running) return;
        running = false;
        try {
            front.close();
        } catch (IOException ignored) {
        }
        engine.stop();
        http.stop(0);
        try {
            sockets.stop(1000);
        } catch (InterruptedException ignored) {
        }
        for (Socket s : open) close(s);
        pool.shutdownNow();
    }

    /** Makes every access token stale (refresh tokens stay valid). */
    /** Whether the member's notify ("notify") or chat ("chat") socket is connected and has sent its open message. */
    public boolean online(int memberId, String kind) {
        return sockets.online(memberId, kind);
    }

    public void expireTokens() {
        store.expireTokens();
    }

    /**
     * The next times upload parts that start at byte start are answered 503 and not stored, as by
     * an upload server that is down for a while; times 0 ends it.
     */
    public void failUploadParts(long start, int times) {
        handlers.failPartStart = start;
        handlers.failPartTimes = times;
    }

    // ---- seeding: the same work the endpoints do ----

    /** Registers an account (with its personal library, where it is super manager); returns member_id. */
    public int createAccount(String name, String email, String password) {
        return store.register(name, email, password).id;
    }

    /** Creates an enterprise with these members; returns ent_id. */
    public int createEnterprise(String name, int... memberIds) {
        synchronized (store) {
            Store.Ent e = store.createEnt(name);
            for (int m : memberIds) e.members.add(m);
            return e.id;
        }
    }

    /** Creates a library (entId 0 = personal) with owner as super manager; returns mount_id = org_id. */
    public int createLibrary(String name, int entId, int ownerId) {
        synchronized (store) {
            Store.Org o = store.createOrg(name, entId);
            store.addMember(o, ownerId, 0);
            return o.id;
        }
    }

    /** Adds a member, or changes the role (MemberRole ordinal 0..5) of one already in. */
    public void addMember(int orgId, int memberId, int memberType) {
        store.addMember(store.org(String.valueOf(orgId)), memberId, memberType);
    }

    /** Stores data at fullpath (parents are created), as an upload by memberId would. */
    public void putFile(int mountId, String fullpath, byte[] data, int memberId) throws IOException {
        String h = store.putBlob(data);
        store.putFile(store.org(String.valueOf(mountId)), fullpath, h, data.length, memberId, null);
    }

    /** The current content at fullpath, or null. */
    public byte[] readFile(int mountId, String fullpath) throws IOException {
        Store.Entry e = store.entry(store.org(String.valueOf(mountId)), fullpath, false);
        return e == null || e.dir ? null : Files.readAllBytes(store.blob(e.filehash).toPath());
    }

    /** Adds an update message for memberId about mountId; each option becomes {type, name, opt}. */
    public long addUpdateMessage(int memberId, int mountId, String content, String... options) {
        synchronized (store) {
            Store.Update u = store.newUpdate(memberId, mountId, 0, 0, content);
            for (String o : options) u.opts.add(Store.option(o, o, o));
            if (options.length > 0) u.state = 0;
            store.push.send(memberId, "notify", "{\"type\":\"member\"}");
            return u.id;
        }
    }

    /** Pushes a system notice (type 3) such as "/1/account/mount" to memberId. */
    public void pushSysMessage(int memberId, String text, int orgId) {
        store.sysmsg(memberId, text, orgId);
    }

    /** The app version the update server offers, and its APK. */
    public void setAppUpdate(String version, String filename, byte[] apk) throws IOException {
        String h = store.putBlob(apk);
        synchronized (store) {
            store.appVersion = version;
            store.appFilename = filename;
            store.appHash = h;
        }
    }

    // ---- the front: one port for HTTP and WebSocket ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket c = front.accept();
                pool.execute(() -> route(c));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void route(Socket client) {
        open.add(client);
        Socket target = null;
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (head.size() < 65536 && !head.toString(StandardCharsets.ISO_8859_1).contains("\r\n\r\n")) {
                int n = in.read(buf);
                if (n < 0) return;
                head.write(buf, 0, n);
            }
            String h = head.toString(StandardCharsets.ISO_8859_1);
            int end = h.indexOf("\r\n\r\n");
            boolean ws = UPGRADE.matcher(end < 0 ? h : h.substring(0, end)).find();
            target = new Socket(InetAddress.getLoopbackAddress(), ws ? sockets.getPort() : http.getAddress().getPort());
            open.add(target);
            target.setTcpNoDelay(true);
            client.setTcpNoDelay(true);
            target.getOutputStream().write(head.toByteArray());
            target.getOutputStream().flush();
            final Socket t = target;
            pool.execute(() -> pipe(in, t));
            pipe(target.getInputStream(), client);
        } catch (IOException ignored) {
        } finally {
            close(client);
            if (target != null) close(target);
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void close(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** --port N (0 = any) --data DIR --sign-key K [--app-version V --app-apk FILE] */
    public static void main(String[] args) throws Exception {
        int port = 0;
        String data = null, key = "", version = null, apk = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[i + 1]);
                    break;
                case "--data":
                    data = args[i + 1];
                    break;
                case "--sign-key":
                    key = args[i + 1];
                    break;
                case "--app-version":
                    version = args[i + 1];
                    break;
                case "--app-apk":
                    apk = args[i + 1];
                    break;
                default:
                    System.err.println("unknown option " + args[i]);
                    System.exit(2);
            }
        }
        File dir = data != null ? new File(data) : Files.createTempDirectory("stub-server").toFile();
        StubServer s = new StubServer(dir, key).start(port);
        if (version != null && apk != null) {
            File f = new File(apk);
            s.setAppUpdate(version, f.getName(), Files.readAllBytes(f.toPath()));
        }
        System.out.println("stub server at 127.0.0.1:" + s.getPort());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
