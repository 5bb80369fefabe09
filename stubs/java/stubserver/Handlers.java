package stubserver;

/*
 * Stand-in for the app's own servers (not the real service). The HTTP side of the replacement
 * server: the API host (/1/..., /2/..., token grants at "/"), the upload server (upload_init,
 * upload_part, upload_finish, upload_abort), downloads, thumbnails and avatars, the web pages the
 * app opens (login pages, SSO redirect, agreement, QR, notice, password reset, share and invite
 * links), the update server (/update/app) and the chat server's HTTP calls (/login, /get-message,
 * /post-message). The document preview stand-in (/socket.io/) lives in EngineIo.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

import stubserver.Store.Account;
import stubserver.Store.Entry;
import stubserver.Store.Org;

final class Handlers implements HttpHandler {

    /** One request: method, path, H ("http://" + Host), parameters in received order, raw body. */
    static final class Req {
        HttpExchange ex;
        String method, path, host;
        byte[] body;
        List<String[]> params = new ArrayList<>();

        String p(String name) {
            return Json.last(params, name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        long num(String name, long def) {
            try {
                return Long.parseLong(p(name).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    final StubServer server;
    final Store store;
    final String linkSecret;
    /** StubServer.failUploadParts: parts starting at failPartStart fail while failPartTimes > 0. */
    volatile long failPartStart;
    volatile int failPartTimes;

    Handlers(StubServer server, Store store) {
        this.server = server;
        this.store = store;
        this.linkSecret = store.randomHex(20);
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            r.host = "http://" + (h == null || h.isEmpty() ? "127.0.0.1:" + server.getPort() : h);
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            r.params.addAll(Json.parse(ex.getRequestURI().getRawQuery()));
            String ct = r.header("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                r.params.addAll(Json.parse(new String(r.body, StandardCharsets.UTF_8)));
            }
            try {
                route(r);
            } catch (Store.ApiError e) {
                json(ex, e.status, Json.map("error_code", e.code, "error_msg", e.getMessage()));
            }
        } catch (Throwable t) {
            try {
                json(ex, 500, Json.map("error_code", 50000, "error_msg", String.valueOf(t)));
            } catch (Throwable ignored) {
            }
        } finally {
            ex.close();
        }
    }

    // ---- responses ----

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void ok(Req r, Object body) throws IOException {
        json(r.ex, 200, body);
    }

    static void html(Req r, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3>" + body + "<p><small>Stand-in server page</small></p></body></html>";
        send(r.ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static Store.ApiError err(int status, int code, String msg) {
        return Store.err(status, code, msg);
    }

    void checkSign(List<String[]> params) {
        String given = Json.last(params, "sign");
        if (given == null || !given.equalsIgnoreCase(Json.sign(params, server.signKey))) {
            throw err(403, 40301, "sign error");
        }
    }

    Map<String, Object> tokenJson(Store.Token t) {
        return Json.map("access_token", t.access, "refresh_token", t.refresh, "expires_in", 3600, "member_id", t.memberId);
    }

    // ---- routing ----

    void route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/1/") || p.startsWith("/2/")) {
            api(r);
            return;
        }
        if (p.startsWith("/socket.io")) {
            server.engine.handle(r);
            return;
        }
        if (p.startsWith("/avatar/")) {
            avatar(r);
            return;
        }
        if (p.startsWith("/link/")) {
            link(r, p.substring(6));
            return;
        }
        if (p.startsWith("/invite/")) {
            invitePage(r, p.substring(8));
            return;
        }
        switch (p) {
            case "/":
                if (r.method.equals("POST")) grant(r);
                else html(r, 200, "Stand-in server", "<p>This server stands in for the app's own servers.</p>");
                return;
            case "/upload_init":
            case "/upload_part":
            case "/upload_finish":
            case "/upload_abort":
                upload(r, p.substring(1));
                return;
            case "/file/download":
                download(r);
                return;
            case "/thumb":
                thumb(r);
                return;
            case "/update/app":
                update(r);
                return;
            case "/login":
            case "/get-message":
            case "/post-message":
                chat(r, p.substring(1));
                return;
            default:
                web(r, p);
        }
    }

    // ---- token grants (POST H) ----

    void grant(Req r) throws IOException {
        checkSign(r.params);
        String type = r.p("grant_type");
        Store.Token t;
        if ("password".equals(type)) {
            t = store.passwordGrant(r.p("username"), r.p("password"));
        } else if ("exchange_token".equals(type)) {
            t = store.exchangeGrant(r.p("exchange_token"), r.p("username"), r.p("password"));
        } else if ("refresh_token".equals(type)) {
            t = store.refreshGrant(r.p("refresh_token"));
        } else {
            throw err(400, 40001, "unsupported grant_type");
        }
        ok(r, tokenJson(t));
    }

    // ---- API host ----

    void api(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/1/account/set_info")) {
            setInfo(r);
            return;
        }
        checkSign(r.params);
        switch (p) {
            case "/1/account/regist": {
                Account a = store.register(r.p("name"), r.p("email"), r.p("password"));
                ok(r, Json.map("member_id", a.id));
                return;
            }
            case "/1/account/findpassword":
                store.findPassword(r.p("email"), r.host);
                ok(r, Json.map());
                return;
            case "/1/account/check_oauth":
                ok(r, tokenJson(store.checkOAuth(r.p("key"))));
                return;
            default:
        }
        Account a = store.auth(r.p("token"));
        synchronized (store) {
            apiAuthed(r, a);
        }
    }

    void apiAuthed(Req r, Account a) throws IOException {
        String h = r.host;
        switch (r.path) {
            case "/1/account/info":
                ok(r, store.accountJson(h, a));
                return;
            case "/1/account/mount": {
                List<Object> l = new ArrayList<>();
                for (Org o : store.orgsOf(a.id)) l.add(store.mountJson(h, o, a));
                ok(r, Json.map("list", l));
                return;
            }
            case "/1/account/ent": {
                List<Object> l = new ArrayList<>();
                for (Store.Ent e : store.ents.values()) {
                    boolean in = e.members.contains(a.id);
                    for (Org o : store.orgsOf(a.id)) in |= o.entId == e.id;
                    if (in) l.add(store.entJson(e));
                }
                ok(r, Json.map("list", l));
                return;
            }
            case "/1/account/servers": {
                String type = r.p("type");
                if (!"chat".equals(type) && !"notify2".equals(type) && !"doc".equals(type)) throw err(400, 40001, "unknown server type");
                URI u = URI.create(h);
                int port = u.getPort() < 0 ? 80 : u.getPort();
                Map<String, Object> s = Json.map("host", u.getHost(), "port", port, "sign_key", "doc".equals(type) ? server.docKey : "");
                ok(r, Json.map("list", Collections.singletonList(s)));
                return;
            }
            case "/1/account/find_member": {
                Org o = store.org(r.p("org_id"));
                if (!o.members.containsKey(a.id)) throw err(403, 40300, "you are not a member of this library");
                String k = r.p("keyword") == null ? "" : r.p("keyword").trim().toLowerCase(Locale.ROOT);
                Collection<Integer> pool = o.entId > 0 && store.ents.containsKey(o.entId)
                        ? store.ents.get(o.entId).members : store.accounts.keySet();
                List<Object> l = new ArrayList<>();
                for (int id : pool) {
                    Account x = store.accounts.get(id);
                    if (x == null || k.isEmpty()) continue;
                    if (x.name.toLowerCase(Locale.ROOT).contains(k) || x.email.toLowerCase(Locale.ROOT).contains(k)) {
                        l.add(Json.map("name", x.name, "avatar", store.avatarUrl(h, x), "member_id", x.id, "email", x.email));
                    }
                }
                ok(r, l);
                return;
            }
            case "/1/team/group_members": {
                Org o = store.org(r.p("org_id"));
                if (!o.members.containsKey(a.id)) throw err(403, 40300, "you are not a member of this library");
                int start = (int) Math.max(0, r.num("start", 0)), size = (int) r.num("size", 500);
                if (size <= 0) size = Integer.MAX_VALUE;
                List<Object> members = new ArrayList<>(), invites = new ArrayList<>();
                int i = 0;
                for (Store.Member m : o.members.values()) {
                    if (i >= start && members.size() < size) members.add(store.memberJson(h, o, m));
                    i++;
                }
                if (start == 0 && !"0".equals(r.p("invite"))) for (Store.Invite inv : o.invites) invites.add(store.inviteJson(inv));
                ok(r, Json.map("members", members, "invites", invites));
                return;
            }
            case "/1/team/invite": {
                Store.Invite inv = store.invite(store.org(r.p("org_id")), a, r.p("emails"));
                ok(r, Json.map("guid", inv.guid));
                return;
            }
            case "/1/team/invite_delete":
                store.deleteInvite(store.org(r.p("org_id")), a, r.p("guid"));
                ok(r, Json.map());
                return;
            case "/1/team/invite_info": {
                Org o = store.org(r.p("org_id"));
                store.need(o, a, "add_member");
                ok(r, Json.map("url", h + "/invite/" + o.inviteCode,
                        "info", a.name + " invites you to join the library \"" + o.name + "\": "));
                return;
            }
            case "/1/team/update_info": {
                Org o = store.org(r.p("org_id"));
                Store.Member m = o.members.get(a.id);
                if (m == null) throw err(403, 40300, "you are not a member of this library");
                String n = r.p("st_allow_notify");
                if (n != null) m.allowNotify = n.trim().equals("1");
                ok(r, store.mountJson(h, o, a));
                return;
            }
            case "/1/team/quit": {
                Org o = store.org(r.p("org_id"));
                if (!o.members.containsKey(a.id)) throw err(403, 40300, "you are not a member of this library");
                store.removeMember(o, a.id);
                ok(r, Json.map());
                return;
            }
            case "/1/team/destroy": {
                Org o = store.org(r.p("org_id"));
                Store.Member m = o.members.get(a.id);
                if (m == null || m.type > 1) throw err(403, 40300, "only a manager may delete this library");
                store.orgs.remove(o.id);
                for (int id : o.members.keySet()) store.sysmsg(id, "/1/account/mount", 0);
                ok(r, Json.map());
                return;
            }
            default:
                files(r, a);
        }
    }

    void files(Req r, Account a) throws IOException {
        String h = r.host;
        switch (r.path) {
            case "/1/file/ls": {
                Org o = store.org(r.p("mount_id"));
                if (!o.members.containsKey(a.id)) throw err(403, 40300, "you are not a member of this library");
                List<String> perms = store.perms(o, a.id);
                if (!perms.contains("read") && !perms.contains("preview")) throw err(403, 40300, "no permission: read");
                String path = Store.norm(r.p("fullpath"));
                if (r.num("size", 10000) == -1) {
                    Map<String, Object> m = path.isEmpty()
                            ? Json.map("fullpath", "", "filename", "", "dir", 1, "mount_id", o.id)
                            : store.fileJson(h, o, store.entry(o, path, true), a.id);
                    m.put("permisson", perms);
                    ok(r, m);
                    return;
                }
                List<Object> l = new ArrayList<>();
                for (Entry e : store.children(o, path)) l.add(store.fileJson(h, o, e, a.id));
                ok(r, Json.map("count", l.size(), "list", l, "permisson", perms));
                return;
            }
            case "/1/file/search":
                search(r, a);
                return;
            case "/1/file/del":
                store.delete(store.org(r.p("mount_id")), a, r.p("fullpaths"));
                ok(r, Json.map());
                return;
            case "/1/file/rename": {
                Org o = store.org(r.p("mount_id"));
                Entry e = store.rename(o, a, r.p("fullpath"), r.p("newname"));
                ok(r, Json.map("state", 0, "hash", e.hash, "version", e.version, "server", "", "fullpath", e.path));
                return;
            }
            case "/1/file/copy":
            case "/1/file/move":
                store.copyMove(store.org(r.p("mount_id")), a, r.p("fullpaths"), store.org(r.p("target_mount_id")),
                        r.p("target_fullpath"), r.path.endsWith("move"));
                ok(r, Json.map());
                return;
            case "/1/file/lock": {
                String l = r.p("lock");
                if (!"lock".equals(l) && !"unlock".equals(l)) throw err(400, 40001, "lock must be lock or unlock");
                store.lock(store.org(r.p("mount_id")), a, r.p("fullpath"), "lock".equals(l));
                ok(r, Json.map());
                return;
            }
            case "/1/file/create_file_link": {
                String code = store.createLink(store.org(r.p("mount_id")), a, r.p("fullpath"), r.p("deadline"), r.p("password"));
                ok(r, Json.map("link", h + "/link/" + code));
                return;
            }
            case "/1/file/upload_info": {
                Org o = store.org(r.p("mount_id"));
                ok(r, store.uploadInfo(o, a, r.p("fullpath"), r.p("filehash"), r.num("filesize", 0), h));
                return;
            }
            case "/1/file/info": {
                Org o = store.org(r.p("mount_id"));
                store.need(o, a, "read");
                String hash = r.p("hash");
                Entry e = hash != null && !hash.isEmpty() ? store.byHash(o, hash) : store.entry(o, r.p("fullpath"), true);
                ok(r, store.fileJson(h, o, e, a.id));
                return;
            }
            case "/1/file/urls": {
                Org o = store.org(r.p("mount_id"));
                List<String> perms = store.perms(o, a.id);
                if (!perms.contains("download") && !perms.contains("preview")) throw err(403, 40300, "no permission: download");
                Entry e = store.entry(o, r.p("fullpath"), true);
                if (e.dir) throw err(400, 40003, "a folder has no download URL");
                ok(r, Json.map("uris", Collections.singletonList(downloadUrl(h, e.filehash, Store.nameOf(e.path)))));
                return;
            }
            case "/2/file/history": {
                Org o = store.org(r.p("mount_id"));
                store.need(o, a, "history");
                Entry e = store.entry(o, r.p("fullpath"), true);
                List<Object> l = new ArrayList<>();
                for (int i = e.history.size() - 1; i >= 0; i--) {
                    Store.Version v = e.history.get(i);
                    Account m = store.accounts.get(v.memberId);
                    l.add(Json.map("dateline", v.dateline / 1000, "member_photo", m == null ? "" : store.avatarUrl(h, m),
                            "act_name", v.act, "member_name", m == null ? "" : m.name, "fullpath", v.path,
                            "filehash", v.filehash, "filesize", v.size, "mount_id", o.id, "hid", v.hid));
                }
                ok(r, Json.map("list", l));
                return;
            }
            case "/2/file/revert":
                store.revert(store.org(r.p("mount_id")), a, r.p("fullpath"), r.p("hid"));
                ok(r, Json.map());
                return;
            case "/2/file/exist": {
                Org o = store.org(r.p("mount_id"));
                if (!o.members.containsKey(a.id)) throw err(403, 40300, "you are not a member of this library");
                Map<String, Object> m = store.fileJson(h, o, store.byHash(o, r.p("hash")), a.id);
                m.put("permisson", store.perms(o, a.id));
                ok(r, m);
                return;
            }
            default:
                updates(r, a);
        }
    }

    void search(Req r, Account a) throws IOException {
        List<String> words = new ArrayList<>();
        try {
            com.google.gson.JsonObject c = com.google.gson.JsonParser.parseString(r.p("condition")).getAsJsonObject();
            com.google.gson.JsonArray k = c.getAsJsonObject("include").getAsJsonArray("keywords");
            for (int i = 0; i < k.size(); i++) {
                if (i == 0 && k.size() > 1 && k.get(0).getAsString().equals("text")) continue;
                for (String w : k.get(i).getAsString().trim().split("\\s+")) if (!w.isEmpty()) words.add(w.toLowerCase(Locale.ROOT));
            }
        } catch (Exception e) {
            throw err(400, 40001, "bad condition");
        }
        if (words.isEmpty()) throw err(400, 40001, "no keywords");
        long mount = r.num("mount_id", 0);
        List<Object> l = new ArrayList<>();
        List<String> perms = Collections.emptyList();
        for (Org o : store.orgsOf(a.id)) {
            if (mount > 0 && o.id != mount) continue;
            perms = store.perms(o, a.id);
            for (Entry e : o.files.values()) {
                String n = Store.nameOf(e.path).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : words) all &= n.contains(w);
                if (all) l.add(store.fileJson(r.host, o, e, a.id));
            }
        }
        ok(r, Json.map("count", l.size(), "list", l, "permisson", perms));
    }

    void updates(Req r, Account a) throws IOException {
        switch (r.path) {
            case "/1/updates/popup": {
                long since = Store.ms(r.num("dateline", 0));
                if ("sysmsg".equals(r.p("type"))) {
                    List<Object> l = new ArrayList<>();
                    long last = since;
                    for (Store.SysMsg s : store.sysmsgs) {
                        if (s.memberId != a.id || s.dateline <= since) continue;
                        l.add(Json.map("type", 3, "dateline", s.dateline, "text", s.text,
                                "property", Json.map("params", Json.map("org_id", s.orgId))));
                        last = Math.max(last, s.dateline);
                    }
                    ok(r, Json.map("dateline", last, "sysmsg", l));
                } else if ("updates".equals(r.p("type"))) {
                    List<Object> l = new ArrayList<>();
                    long last = since;
                    for (int i = store.updates.size() - 1; i >= 0; i--) {
                        Store.Update u = store.updates.get(i);
                        if (u.memberId != a.id || u.createdMs <= since || !u.unread) continue;
                        l.add(store.updateJson(r.host, u));
                        last = Math.max(last, u.createdMs);
                    }
                    ok(r, Json.map("dateline", last, "list", l));
                } else {
                    throw err(400, 40001, "unknown type");
                }
                return;
            }
            case "/1/updates/ls_newer": {
                long cursor = r.num("dateline", 0);
                int size = (int) r.num("size", 50);
                if (size <= 0) size = 50;
                List<Object> l = new ArrayList<>();
                for (int i = store.updates.size() - 1; i >= 0 && l.size() < size; i--) {
                    Store.Update u = store.updates.get(i);
                    if (u.memberId == a.id && (cursor <= 0 || u.id <= cursor)) l.add(store.updateJson(r.host, u));
                }
                ok(r, Json.map("dateline", Store.now(), "list", l));
                return;
            }
            case "/1/updates/set_read":
                store.setRead(a, r.p("ids"));
                ok(r, Json.map());
                return;
            case "/1/updates/do_action":
                store.doAction(a, r.p("id"), r.p("opt"));
                ok(r, Json.map());
                return;
            default:
                throw err(404, 40400, "no such API: " + r.path);
        }
    }

    /** /1/account/set_info: multipart with fields token, sign (over [token]) and the file part "file". */
    void setInfo(Req r) throws IOException {
        String ct = r.header("Content-Type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) throw err(400, 40001, "multipart body expected");
        String boundary = ct.substring(b + 9).replace("\"", "").trim();
        Map<String, byte[]> parts = multipart(r.body, boundary);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8).trim() : null;
        String sign = parts.containsKey("sign") ? new String(parts.get("sign"), StandardCharsets.UTF_8).trim() : null;
        checkSign(Json.pairs("token", token == null ? "" : token, "sign", sign == null ? "" : sign));
        Account a = store.auth(token);
        byte[] file = parts.get("file");
        if (file == null) throw err(400, 40001, "no file part");
        // MultipartUploader writes one CRLF more after the file than multipart needs; drop it
        // when it follows the image's end marker (PNG IEND chunk, JPEG FFD9).
        int n = file.length;
        if (n >= 12 && file[n - 2] == '\r' && file[n - 1] == '\n'
                && (new String(file, n - 10, 4, StandardCharsets.ISO_8859_1).equals("IEND")
                || (file[n - 4] & 0xff) == 0xff && (file[n - 3] & 0xff) == 0xd9)) {
            file = Arrays.copyOf(file, n - 2);
        }
        store.setAvatar(a, file);
        ok(r, Json.map("photourl", store.avatarUrl(r.host, a)));
    }

    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end)));
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- upload server ----

    void upload(Req r, String step) throws IOException {
        switch (step) {
            case "upload_init": {
                Account a = store.auth(r.header("x-gk-token"));
                long size = -1;
                try {
                    size = Long.parseLong(r.header("x-gk-upload-filesize").trim());
                } catch (Exception ignored) {
                }
                ok(r, Json.map("session", store.uploadInit(a, r.header("x-gk-upload-pathhash"),
                        r.header("x-gk-upload-filehash"), size)));
                return;
            }
            case "upload_part": {
                Store.Upload u = store.session(r.header("x-gk-upload-session"));
                String range = r.header("x-gk-upload-range");
                if (range == null) throw err(400, 40010, "x-gk-upload-range missing");
                if (failPartTimes > 0 && range.trim().startsWith(failPartStart + "-")) {
                    failPartTimes--;
                    throw err(503, 50300, "upload server unavailable");
                }
                try {
                    int status = store.uploadPart(u, range, r.header("x-gk-upload-crc"), r.body);
                    json(r.ex, status, Json.map("received", u.received));
                } catch (Store.ApiError e) {
                    if (e.status != 409) throw e;
                    json(r.ex, 409, Json.map("error_code", e.code, "error_msg", e.getMessage(), "expect", String.valueOf(u.received)));
                }
                return;
            }
            case "upload_finish": {
                Store.Upload u = store.session(r.header("x-gk-upload-session"));
                Entry e = store.uploadFinish(u);
                ok(r, Json.map("hash", e.hash, "version", e.version, "filehash", e.filehash));
                return;
            }
            default:
                store.abort(store.session(r.header("x-gk-upload-session")));
                ok(r, Json.map());
        }
    }

    // ---- downloads, thumbnails, avatars ----

    String linkKey(String filehash) {
        return Json.sign(Json.pairs("filehash", filehash), linkSecret).substring(0, 20);
    }

    String downloadUrl(String h, String filehash, String filename) {
        return h + "/file/download?filehash=" + filehash + "&filename=" + Store.enc(filename) + "&k=" + linkKey(filehash);
    }

    /** The stored blob a download URL of this server points at, or null. */
    File downloadTarget(String url) {
        try {
            List<String[]> q = Json.parse(URI.create(url).getRawQuery());
            String fh = Json.last(q, "filehash"), k = Json.last(q, "k");
            if (fh == null || k == null || !URI.create(url).getPath().equals("/file/download") || !k.equals(linkKey(fh))) return null;
            File f = store.blob(fh);
            return f.exists() ? f : null;
        } catch (Exception e) {
            return null;
        }
    }

    void download(Req r) throws IOException {
        String fh = r.p("filehash"), k = r.p("k");
        if (fh == null || k == null || !k.equals(linkKey(fh)) || !fh.matches("[0-9a-f]{40}")) throw err(403, 40302, "invalid download link");
        File f = store.blob(fh);
        if (!f.exists()) throw err(404, 40402, "file not found");
        String name = r.p("filename") == null ? fh : r.p("filename");
        sendFile(r, f, name);
    }

    void sendFile(Req r, File f, String name) throws IOException {
        long len = f.length(), start = 0, end = len - 1;
        int status = 200;
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=") && len > 0) {
            // Only the first range in a list is served. HTTP lets a server answer several ranges
            // at once in a multipart/byteranges body.
            String[] se = range.substring(6).split(",")[0].trim().split("-", -1);
            try {
                if (se[0].isEmpty()) {
                    start = Math.max(0, len - Long.parseLong(se[1]));
                } else {
                    start = Long.parseLong(se[0]);
                    if (se.length > 1 && !se[1].isEmpty()) end = Math.min(len - 1, Long.parseLong(se[1]));
                }
            } catch (NumberFormatException e) {
                start = 0;
            }
            if (start >= len || start > end) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(r.ex, 416, null, new byte[0]);
                return;
            }
            status = 206;
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        r.ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + Store.enc(name));
        long n = len == 0 ? 0 : end - start + 1;
        r.ex.sendResponseHeaders(status, n == 0 ? -1 : n);
        if (n == 0) return;
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = r.ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            while (n > 0) {
                int c = in.read(buf, 0, (int) Math.min(buf.length, n));
                if (c < 0) break;
                out.write(buf, 0, c);
                n -= c;
            }
        }
    }

    void thumb(Req r) throws IOException {
        File f = null;
        String name = "";
        synchronized (store) {
            Org o = store.org(r.p("mount_id"));
            Entry e = null;
            String hash = r.p("hash");
            for (Entry x : o.files.values()) if (x.hash.equals(hash)) e = x;
            if (e == null) e = store.entry(o, r.p("fullpath"), false);
            if (e == null || e.dir) throw err(404, 40402, "file not found");
            if (r.p("filehash") != null && !r.p("filehash").isEmpty() && !r.p("filehash").equals(e.filehash)) {
                for (Store.Version v : e.history) if (v.filehash.equals(r.p("filehash"))) f = store.blob(v.filehash);
                if (f == null) throw err(404, 40402, "version not found");
            } else {
                f = store.blob(e.filehash);
            }
            name = Store.nameOf(e.path);
        }
        int size = (int) r.num("size", 200);
        if (!Store.isImage(name)) throw err(400, 40017, "unsupported format");
        if (size <= 0) {
            sendFile(r, f, name);
            return;
        }
        BufferedImage img;
        try {
            img = ImageIO.read(f);
        } catch (Exception e) {
            img = null;
        }
        if (img == null) throw err(400, 40017, "unsupported format");
        double s = Math.min(1.0, (double) size / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) Math.round(img.getWidth() * s)), hgt = Math.max(1, (int) Math.round(img.getHeight() * s));
        BufferedImage t = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, hgt);
        g.drawImage(img, 0, 0, w, hgt, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(t, "jpg", out);
        send(r.ex, 200, "image/jpeg", out.toByteArray());
    }

    void avatar(Req r) throws IOException {
        String rest = r.path.substring("/avatar/".length());
        String key = rest;
        if (rest.startsWith("member/")) {
            Account a;
            synchronized (store) {
                a = store.accounts.get(Store.parseInt(rest.substring(7), -1));
            }
            if (a != null && !a.avatar.isEmpty() && store.blob(a.avatar).exists()) {
                send(r.ex, 200, "image/png", Files.readAllBytes(store.blob(a.avatar).toPath()));
                return;
            }
            key = a != null ? a.name : (r.p("name") == null ? rest : r.p("name"));
        }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(30, 16, 36, 36);
        g.fillOval(16, 56, 64, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(r.ex, 200, "image/png", out.toByteArray());
    }

    // ---- update server ----

    void update(Req r) throws IOException {
        String v = r.p("v");
        String latest, filename, hash;
        synchronized (store) {
            latest = store.appVersion;
            filename = store.appFilename;
            hash = store.appHash;
        }
        if (v == null) throw err(400, 40001, "v is required");
        if (latest == null || compareVersions(v, latest) >= 0) {
            send(r.ex, 304, null, new byte[0]);
            return;
        }
        ok(r, Json.map("name", latest, "filename", filename, "filehash", hash, "url", downloadUrl(r.host, hash, filename)));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[^0-9]+"), y = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    // ---- chat server (HTTP part; the WebSocket /connect is in Sockets) ----

    void chat(Req r, String step) throws IOException {
        switch (step) {
            case "login": {
                Account a = store.auth(r.p("token"));
                ok(r, Json.map("token", store.chatLogin(a), "time", Store.now()));
                return;
            }
            case "get-message": {
                Account a = store.chatAccount(r.p("token"));
                List<Object> l = new ArrayList<>();
                for (Store.Chat c : store.chatsSince(a, r.p("token"), r.num("time", 0), 50)) l.add(Store.chatJson(c));
                ok(r, Json.map("list", l));
                return;
            }
            default: {
                Account a = store.chatAccount(r.p("token"));
                Store.Chat c = store.postChat(a, r.p("token"), r.p("receiver"), r.p("type"), r.p("content"), r.p("metadata"));
                ok(r, Json.map("time", c.time));
            }
        }
    }

    // ---- web pages ----

    static String loginScript(String name) {
        return "<script>if(window.Android){Android.send(JSON.stringify({method:\"gLoginByKey\",username:"
                + Json.GSON.toJson(name).replace("</", "<\\/") + "}));}</script>";
    }

    static String form(String action, String fields, String button) {
        return "<form method=\"post\" action=\"" + esc(action) + "\">" + fields + "<button type=\"submit\">" + esc(button) + "</button></form>";
    }

    static String input(String label, String name, String type, String value) {
        return "<p><label>" + esc(label) + " <input name=\"" + name + "\" type=\"" + type + "\" value=\"" + esc(value) + "\"></label></p>";
    }

    Account cookieAccount(Req r) {
        String c = r.header("Cookie");
        if (c == null) return null;
        for (String part : c.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("gk_token")) {
                try {
                    return store.auth(kv[1]);
                } catch (Store.ApiError e) {
                    return null;
                }
            }
        }
        return null;
    }

    void web(Req r, String p) throws IOException {
        switch (p) {
            case "/account/other_login":
            case "/account/sso_login": {
                String key = r.p("key") == null ? "" : r.p("key");
                String title = p.endsWith("sso_login") ? "Enterprise sign in" : "Sign in";
                html(r, 200, title, form("/account/web_login", "<input type=\"hidden\" name=\"key\" value=\"" + esc(key) + "\">"
                        + input("User name or e-mail", "username", "text", "") + input("Password", "password", "password", ""), "Sign in"));
                return;
            }
            case "/account/web_login": {
                String key = r.p("key");
                if (key == null || key.isEmpty()) throw err(400, 40001, "key is required");
                try {
                    Store.Token t = store.passwordGrant(r.p("username"), r.p("password"));
                    store.bindKey(key, t.memberId);
                    Account a = store.accounts.get(t.memberId);
                    html(r, 200, "Signed in", "<p>Signed in as " + esc(a.name) + ".</p>" + loginScript(a.name));
                } catch (Store.ApiError e) {
                    html(r, 200, "Sign in", "<p>" + esc(e.getMessage()) + "</p>" + form("/account/web_login",
                            "<input type=\"hidden\" name=\"key\" value=\"" + esc(key) + "\">" + input("User name or e-mail", "username", "text",
                                    r.p("username")) + input("Password", "password", "password", ""), "Sign in"));
                }
                return;
            }
            case "/account/sso": {
                String url = r.p("url"), token = r.p("token"), t = r.p("t"), n = r.p("n");
                List<String[]> signed = Json.pairs("url", url == null ? "" : url, "n", n == null ? "" : n,
                        "t", t == null ? "" : t, "token", token == null ? "" : token, "sign", r.p("sign") == null ? "" : r.p("sign"));
                checkSign(signed);
                store.auth(token);
                String target = url == null || url.isEmpty() ? "/" : url;
                if (!target.startsWith("http://") && !target.startsWith("https://")) target = r.host + (target.startsWith("/") ? "" : "/") + target;
                r.ex.getResponseHeaders().add("Set-Cookie", "gk_token=" + token + "; Path=/");
                r.ex.getResponseHeaders().set("Location", target);
                send(r.ex, 302, null, new byte[0]);
                return;
            }
            case "/agreement":
                html(r, 200, "en".equals(r.p("lang")) ? "Terms of service" : "服务条款",
                        "<p>This stand-in server keeps your files for testing only. Nothing here is a real service.</p>");
                return;
            case "/qr/mobile_show_myqr":
            case "/qr/mobile_showshareqr":
            case "/storage/mobile_notice":
            case "/storage/mobile_discuss": {
                Account a = cookieAccount(r);
                if (a == null) {
                    html(r, 401, "Not signed in", "<p>Open this page from the app.</p>");
                    return;
                }
                String what = p.contains("myqr") ? "Your card: " + esc(a.name) + " &lt;" + esc(a.email) + "&gt;"
                        : p.contains("shareqr") ? "Share code for " + esc(a.name) + ": member " + a.id
                        : p.contains("notice") ? "No notices for " + esc(a.name) + "." : "No discussions yet.";
                html(r, 200, p.substring(p.lastIndexOf('/') + 1), "<p>" + what + "</p>"
                        + (r.p("fullpath") != null ? "<p>" + esc(r.p("fullpath")) + "</p>" : ""));
                return;
            }
            case "/account/mobile_find_password":
                if (r.method.equals("POST")) {
                    try {
                        store.findPassword(r.p("email"), r.host);
                        html(r, 200, "Mail sent", "<p>A reset link was sent to " + esc(r.p("email")) + ".</p>");
                    } catch (Store.ApiError e) {
                        html(r, 200, "Find password", "<p>" + esc(e.getMessage()) + "</p>"
                                + form(p, input("E-mail", "email", "email", r.p("email")), "Send"));
                    }
                } else {
                    html(r, 200, "Find password", form(p, input("E-mail", "email", "email", ""), "Send"));
                }
                return;
            case "/account/reset":
                if (r.method.equals("POST")) {
                    store.resetPassword(r.p("code"), r.p("password"));
                    html(r, 200, "Password changed", "<p>You can sign in with the new password.</p>");
                } else {
                    html(r, 200, "New password", form(p, "<input type=\"hidden\" name=\"code\" value=\"" + esc(r.p("code")) + "\">"
                            + input("New password", "password", "password", ""), "Save"));
                }
                return;
            default:
                throw err(404, 40400, "not found: " + p);
        }
    }

    void link(Req r, String code) throws IOException {
        Store.Link l;
        Org o;
        Entry e = null;
        synchronized (store) {
            l = store.links.get(code);
            o = l == null ? null : store.orgs.get(l.orgId);
            if (o != null) for (Entry x : o.files.values()) if (x.hash.equals(l.entryHash)) e = x;
        }
        if (l == null || o == null || e == null) {
            html(r, 404, "Link not found", "<p>This link does not exist or its file was removed.</p>");
            return;
        }
        if (l.deadline > 0 && l.deadline < Store.now()) {
            html(r, 410, "Link expired", "<p>This link has expired.</p>");
            return;
        }
        if (!l.password.isEmpty() && !l.password.equals("1") && !l.password.equals(r.p("password"))) {
            html(r, 200, "Password required", form("/link/" + code, input("Password", "password", "password", ""), "Open"));
            return;
        }
        StringBuilder sb = new StringBuilder("<ul>");
        synchronized (store) {
            List<Entry> list = e.dir ? store.subtree(o, e.path) : Collections.singletonList(e);
            for (Entry x : list) {
                if (x.dir) continue;
                sb.append("<li><a href=\"").append(esc(downloadUrl(r.host, x.filehash, Store.nameOf(x.path)))).append("\">")
                        .append(esc(x.path)).append("</a> (").append(x.size).append(" bytes)</li>");
            }
        }
        html(r, 200, Store.nameOf(e.path), sb.append("</ul>").toString());
    }

    void invitePage(Req r, String code) throws IOException {
        Org found = null;
        synchronized (store) {
            for (Org o : store.orgs.values()) if (o.inviteCode.equals(code)) found = o;
        }
        if (found == null) {
            html(r, 404, "Invitation not found", "<p>This invitation link is not valid.</p>");
            return;
        }
        String fields = input("User name or e-mail", "username", "text", "") + input("Password", "password", "password", "");
        if (r.method.equals("POST")) {
            try {
                Store.Token t = store.passwordGrant(r.p("username"), r.p("password"));
                store.joinByCode(code, store.accounts.get(t.memberId));
                html(r, 200, "Joined " + found.name, "<p>You are now a member of " + esc(found.name) + ".</p>");
            } catch (Store.ApiError e) {
                html(r, 200, "Join " + found.name, "<p>" + esc(e.getMessage()) + "</p>" + form("/invite/" + code, fields, "Join"));
            }
            return;
        }
        html(r, 200, "Join " + found.name, form("/invite/" + code, fields, "Join"));
    }
}
