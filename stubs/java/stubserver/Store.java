package stubserver;

/*
 * Stand-in for the app's own servers (not the real service). It replaces the data behind the API
 * host, the upload server and the chat and notify servers: accounts, tokens, libraries and
 * enterprises, files with their versions, locks, share links, invitations, update messages, system
 * notices and chat messages. Metadata is kept in memory; file contents are files under the data
 * folder (blobs/<sha1>), upload sessions under tmp/, and "sent" mails under outbox/.
 */

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.CRC32;

final class Store {

    static final String[] ALL_PERMS = {"read", "preview", "download", "upload", "write", "modify", "edit",
            "delete", "move", "copy", "share", "history", "add_member"};
    static final String[] ROLE_NAMES = {"super manager", "manager", "editor", "uploader", "viewer", "previewer"};

    /** An answer other than 200: HTTP status, error_code, error_msg. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    /** Pushes a text frame to every chat ("chat") or notify ("notify") socket of a member. */
    interface Push {
        void send(int memberId, String kind, String json);
    }

    static final class Account {
        int id;
        String name, email, password, phone = "", avatar = "";
        long created;
    }

    static final class Token {
        String access, refresh;
        int memberId;
        long expires;
    }

    static final class Ent {
        int id;
        String name;
        long created;
        final Set<Integer> members = new LinkedHashSet<>();
    }

    static final class Member {
        int memberId, type;
        boolean allowNotify = true;
        long added;
    }

    static final class Invite {
        String guid, email = "";
        int acceptMemberId, type, byMemberId;
        long created;
    }

    static final class Version {
        String hid, act, path, filehash;
        long size, dateline;
        int memberId;
    }

    static final class Entry {
        String path, hash, filehash = "";
        boolean dir;
        long size, created, modified;
        int version, creatorId, modifierId, lockId;
        List<Version> history = new ArrayList<>();
    }

    static final class Org {
        int id, entId;
        String name, description = "", inviteCode;
        boolean find;
        long created;
        final Map<Integer, Member> members = new LinkedHashMap<>();
        final List<Invite> invites = new ArrayList<>();
        final TreeMap<String, Entry> files = new TreeMap<>();
    }

    static final class Update {
        long id, createdMs;
        int memberId, actorId, orgId, act;
        String content, fullpath = "", filehash = "", inviteGuid;
        boolean dir, unread = true;
        List<Map<String, Object>> opts = new ArrayList<>();
        Integer state;
        com.google.gson.JsonObject metadata;
    }

    static final class SysMsg {
        int memberId, orgId;
        long dateline;
        String text;
    }

    static final class Chat {
        long time;
        int receiver, senderId;
        String sender, type, content, metadata, token;
    }

    static final class Link {
        String code, password, entryHash;
        int orgId;
        long deadline;
    }

    static final class Upload {
        String session, pathHash, filehash;
        int orgId, memberId;
        String path;
        long size, received;
        File tmp;
    }

    final File dataDir;
    final SecureRandom random = new SecureRandom();
    Push push = (m, k, j) -> { };

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> access = new HashMap<>();
    final Map<String, Integer> refresh = new HashMap<>();
    final Map<String, Integer> oauthKeys = new HashMap<>();
    final Map<String, Integer> chatTokens = new HashMap<>();
    final Map<String, Integer> resetCodes = new HashMap<>();
    final Map<Integer, Ent> ents = new LinkedHashMap<>();
    final Map<Integer, Org> orgs = new LinkedHashMap<>();
    final List<Update> updates = new ArrayList<>();
    final List<SysMsg> sysmsgs = new ArrayList<>();
    final List<Chat> chats = new ArrayList<>();
    final Map<String, Link> links = new HashMap<>();
    final Map<String, Upload> pending = new HashMap<>();
    final Map<String, Upload> sessions = new HashMap<>();
    int nextMember = 1, nextOrg = 1, nextEnt = 1;
    long nextUpdate = 1, lastChat, lastStamp;
    String appVersion, appFilename, appHash;

    Store(File dataDir) {
        this.dataDir = dataDir;
        new File(dataDir, "blobs").mkdirs();
        new File(dataDir, "tmp").mkdirs();
    }

    // ---- helpers ----

    static ApiError err(int status, int code, String msg) {
        return new ApiError(status, code, msg);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** A strictly increasing millisecond stamp, so cursors never skip items made in the same ms. */
    synchronized long stamp() {
        lastStamp = Math.max(now(), lastStamp + 1);
        return lastStamp;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String digest(String alg, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(alg).digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1(File f) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            try (java.io.InputStream in = new java.io.FileInputStream(f)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Library paths have no leading or trailing "/"; the root is "". */
    static String norm(String p) {
        if (p == null) return "";
        p = p.replace('\\', '/').replaceAll("/+", "/");
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    static String parent(String p) {
        int i = p.lastIndexOf('/');
        return i < 0 ? "" : p.substring(0, i);
    }

    static String nameOf(String p) {
        return p.substring(p.lastIndexOf('/') + 1);
    }

    static boolean isImage(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$");
    }

    File blob(String filehash) {
        return new File(new File(dataDir, "blobs"), filehash);
    }

    String putBlob(byte[] data) throws IOException {
        String h = digest("SHA-1", data);
        File f = blob(h);
        if (!f.exists()) Files.write(f.toPath(), data);
        return h;
    }

    // ---- accounts and tokens ----

    synchronized Account register(String name, String email, String password) {
        name = name == null ? "" : name.trim();
        email = email == null ? "" : email.trim();
        if (name.isEmpty() || password == null || password.isEmpty()) throw err(400, 40001, "name and password are required");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, 40002, "invalid e-mail");
        for (Account a : accounts.values()) {
            if (a.name.equalsIgnoreCase(name)) throw err(409, 40901, "user name already registered");
            if (a.email.equalsIgnoreCase(email)) throw err(409, 40902, "e-mail already registered");
        }
        Account a = new Account();
        a.id = nextMember++;
        a.name = name;
        a.email = email;
        a.password = password;
        a.created = now();
        accounts.put(a.id, a);
        Org lib = createOrg(name + "'s library", 0);
        addMember(lib, a.id, 0);
        for (Org o : orgs.values()) {
            for (Invite inv : o.invites) {
                if (inv.type == 0 && inv.email.equalsIgnoreCase(email)) inviteMessage(o, inv, a.id);
            }
        }
        return a;
    }

    synchronized Account findAccount(String login) {
        if (login == null) return null;
        int i = Math.max(login.lastIndexOf('\\'), login.lastIndexOf('/'));
        String n = login.substring(i + 1).trim();
        for (Account a : accounts.values()) {
            if (a.name.equalsIgnoreCase(n) || a.email.equalsIgnoreCase(n)) return a;
        }
        return null;
    }

    /** The password as typed, its Base64, or its MD5 / SHA-1 hex. */
    static boolean passwordMatches(Account a, String sent) {
        if (sent == null || sent.isEmpty()) return false;
        byte[] pw = a.password.getBytes(StandardCharsets.UTF_8);
        return sent.equals(a.password)
                || sent.trim().equals(Base64.getEncoder().encodeToString(pw))
                || sent.equalsIgnoreCase(digest("MD5", pw))
                || sent.equalsIgnoreCase(digest("SHA-1", pw));
    }

    synchronized Token issue(int memberId, String keepRefresh) {
        Token t = new Token();
        t.access = randomHex(20);
        t.refresh = keepRefresh != null ? keepRefresh : randomHex(20);
        t.memberId = memberId;
        t.expires = now() + 3600_000L;
        access.put(t.access, t);
        refresh.put(t.refresh, memberId);
        return t;
    }

    synchronized Token passwordGrant(String username, String password) {
        Account a = findAccount(username);
        if (a == null || !passwordMatches(a, password)) throw err(400, 40101, "wrong user name or password");
        return issue(a.id, null);
    }

    synchronized Token exchangeGrant(String exchangeToken, String username, String password) {
        if (exchangeToken != null && !exchangeToken.isEmpty()) {
            Token t = access.get(exchangeToken);
            if (t != null && t.expires > now()) return issue(t.memberId, null);
            Integer m = refresh.get(exchangeToken);
            if (m != null) return issue(m, null);
            throw err(400, 40101, "invalid exchange token");
        }
        return passwordGrant(username, password);
    }

    synchronized Token refreshGrant(String rt) {
        Integer m = rt == null ? null : refresh.get(rt);
        if (m == null || !accounts.containsKey(m)) throw err(400, 40101, "invalid refresh token");
        return issue(m, rt);
    }

    /** The account of a live access token, else 401 40100. */
    synchronized Account auth(String token) {
        Token t = token == null ? null : access.get(token);
        if (t == null || t.expires <= now() || !accounts.containsKey(t.memberId)) {
            throw err(401, 40100, "token expired");
        }
        return accounts.get(t.memberId);
    }

    synchronized void expireTokens() {
        access.clear();
    }

    synchronized void bindKey(String key, int memberId) {
        oauthKeys.put(key, memberId);
    }

    synchronized Token checkOAuth(String key) {
        Integer m = key == null ? null : oauthKeys.get(key);
        if (m == null) throw err(400, 40101, "this key has not been signed in");
        return issue(m, null);
    }

    /** Writes the reset mail into outbox/ (the stub sends no mail). */
    synchronized void findPassword(String email, String host) throws IOException {
        Account a = null;
        for (Account x : accounts.values()) if (x.email.equalsIgnoreCase(email == null ? "" : email.trim())) a = x;
        if (a == null) throw err(404, 40402, "no account with this e-mail");
        String code = randomHex(16);
        resetCodes.put(code, a.id);
        File out = new File(dataDir, "outbox");
        out.mkdirs();
        String mail = "To: " + a.email + "\nSubject: reset your password\n\n" + host + "/account/reset?code=" + code + "\n";
        Files.write(new File(out, now() + "-" + a.id + ".txt").toPath(), mail.getBytes(StandardCharsets.UTF_8));
    }

    synchronized void resetPassword(String code, String password) {
        Integer m = code == null ? null : resetCodes.get(code);
        if (m == null) throw err(404, 40402, "unknown or used reset code");
        if (password == null || password.isEmpty()) throw err(400, 40001, "password is required");
        resetCodes.remove(code);
        accounts.get(m).password = password;
    }

    synchronized void setAvatar(Account a, byte[] png) throws IOException {
        if (png.length == 0) throw err(400, 40001, "empty file");
        a.avatar = putBlob(png);
        sysmsg(a.id, "/1/account/info", 0);
        for (Org o : orgsOf(a.id)) for (int m : o.members.keySet()) if (m != a.id) sysmsg(m, "/1/team/groups_and_members", o.id);
    }

    // ---- libraries, enterprises, members ----

    synchronized Ent createEnt(String name) {
        Ent e = new Ent();
        e.id = nextEnt++;
        e.name = name;
        e.created = now();
        ents.put(e.id, e);
        return e;
    }

    synchronized Org createOrg(String name, int entId) {
        Org o = new Org();
        o.id = nextOrg++;
        o.name = name;
        o.entId = entId;
        o.created = now();
        o.inviteCode = randomHex(8);
        orgs.put(o.id, o);
        return o;
    }

    synchronized void addMember(Org o, int memberId, int type) {
        if (!accounts.containsKey(memberId)) throw err(404, 40402, "member not found");
        Member m = o.members.get(memberId);
        if (m == null) {
            m = new Member();
            m.memberId = memberId;
            m.added = now();
            o.members.put(memberId, m);
            if (o.entId > 0 && ents.containsKey(o.entId)) ents.get(o.entId).members.add(memberId);
            sysmsg(memberId, "/1/account/mount", 0);
        }
        m.type = Math.max(0, Math.min(5, type));
        for (int other : o.members.keySet()) sysmsg(other, "/1/team/groups_and_members", o.id);
    }

    synchronized void removeMember(Org o, int memberId) {
        if (o.members.remove(memberId) == null) return;
        sysmsg(memberId, "/1/account/mount", 0);
        if (o.members.isEmpty()) {
            orgs.remove(o.id);
        } else {
            for (int other : o.members.keySet()) sysmsg(other, "/1/team/groups_and_members", o.id);
        }
    }

    synchronized Org org(String id) {
        Org o = null;
        try {
            o = orgs.get(Integer.parseInt(id == null ? "" : id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (o == null) throw err(404, 40402, "library not found");
        return o;
    }

    synchronized List<Org> orgsOf(int memberId) {
        List<Org> l = new ArrayList<>();
        for (Org o : orgs.values()) if (o.members.containsKey(memberId)) l.add(o);
        return l;
    }

    static List<String> permsOf(int type) {
        List<String> l = new ArrayList<>(Arrays.asList(ALL_PERMS));
        switch (type) {
            case 0:
            case 1:
                return l;
            case 2:
                l.remove("add_member");
                return l;
            case 3:
                return new ArrayList<>(Arrays.asList("read", "preview", "download", "upload"));
            case 4:
                return new ArrayList<>(Arrays.asList("read", "preview", "download"));
            default:
                return new ArrayList<>(Arrays.asList("read", "preview"));
        }
    }

    synchronized List<String> perms(Org o, int memberId) {
        Member m = o.members.get(memberId);
        return m == null ? new ArrayList<>() : permsOf(m.type);
    }

    synchronized void need(Org o, Account a, String perm) {
        if (!o.members.containsKey(a.id)) throw err(403, 40300, "you are not a member of this library");
        if (!perms(o, a.id).contains(perm)) throw err(403, 40300, "no permission: " + perm);
    }

    synchronized Invite invite(Org o, Account by, String spec) {
        need(o, by, "add_member");
        String[] f = spec == null ? new String[0] : spec.split("\\|");
        String who = f.length > 0 ? f[0].trim() : "";
        int type = f.length > 1 ? parseInt(f[1], 4) : 4;
        int kind = f.length > 2 ? parseInt(f[2], 0) : (who.matches("\\d+") ? 1 : 0);
        if (who.isEmpty()) throw err(400, 40001, "nobody to invite");
        Invite last = null;
        if (kind == 1) {
            int id = parseInt(who, -1);
            if (!accounts.containsKey(id)) throw err(404, 40402, "member not found");
            addMember(o, id, type);
            last = new Invite();
            last.guid = randomHex(16);
            last.acceptMemberId = id;
            last.type = type;
            return last;
        }
        for (String email : who.split("[,;\\s]+")) {
            if (email.isEmpty()) continue;
            if (!email.contains("@")) throw err(400, 40002, "invalid e-mail: " + email);
            Invite inv = new Invite();
            inv.guid = randomHex(16);
            inv.email = email;
            inv.type = type;
            inv.byMemberId = by.id;
            inv.created = now();
            o.invites.add(inv);
            Account target = null;
            for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email)) target = a;
            if (target != null) {
                inv.acceptMemberId = target.id;
                inviteMessage(o, inv, target.id);
            }
            last = inv;
        }
        if (last == null) throw err(400, 40001, "nobody to invite");
        for (int other : o.members.keySet()) sysmsg(other, "/1/team/groups_and_members", o.id);
        return last;
    }

    synchronized void deleteInvite(Org o, Account by, String guid) {
        need(o, by, "add_member");
        Invite inv = null;
        for (Invite i : o.invites) if (i.guid.equals(guid)) inv = i;
        if (inv == null) throw err(404, 40402, "invitation not found");
        o.invites.remove(inv);
        for (Update u : updates) if (guid.equals(u.inviteGuid) && u.state != null && u.state == 0) u.state = -1;
        for (int other : o.members.keySet()) sysmsg(other, "/1/team/groups_and_members", o.id);
    }

    synchronized void joinByCode(String code, Account a) {
        for (Org o : orgs.values()) {
            if (o.inviteCode.equals(code)) {
                if (!o.members.containsKey(a.id)) addMember(o, a.id, 4);
                return;
            }
        }
        throw err(404, 40402, "invitation link not found");
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    // ---- files ----

    synchronized Entry entry(Org o, String path, boolean required) {
        String p = norm(path);
        Entry e = o.files.get(p);
        if (e == null && required) throw err(404, 40402, "file not found: " + p);
        return e;
    }

    synchronized List<Entry> children(Org o, String folder) {
        String p = norm(folder);
        if (!p.isEmpty()) {
            Entry d = entry(o, p, true);
            if (!d.dir) throw err(400, 40003, "not a folder: " + p);
        }
        List<Entry> l = new ArrayList<>();
        for (Entry e : o.files.values()) if (parent(e.path).equals(p) && !e.path.isEmpty()) l.add(e);
        l.sort((x, y) -> x.dir != y.dir ? (x.dir ? -1 : 1) : x.path.compareToIgnoreCase(y.path));
        return l;
    }

    synchronized List<Entry> subtree(Org o, String p) {
        List<Entry> l = new ArrayList<>();
        for (Entry e : o.files.values()) if (e.path.equals(p) || e.path.startsWith(p + "/")) l.add(e);
        return l;
    }

    void version(Entry e, String act, int memberId) {
        Version v = new Version();
        v.hid = randomHex(8);
        v.act = act;
        v.path = e.path;
        v.filehash = e.filehash;
        v.size = e.size;
        v.dateline = now();
        v.memberId = memberId;
        e.history.add(v);
    }

    void checkLock(Entry e, int memberId) {
        if (e.lockId != 0 && e.lockId != memberId) {
            Account l = accounts.get(e.lockId);
            throw err(403, 40303, "locked by " + (l == null ? "another member" : l.name));
        }
    }

    void checkName(String name) {
        if (name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) throw err(400, 40004, "invalid name: " + name);
    }

    /** Creates the folder p and its missing parents; an existing folder is returned as is. */
    synchronized Entry mkdirs(Org o, String p, int memberId) {
        p = norm(p);
        if (p.isEmpty()) return null;
        Entry e = o.files.get(p);
        if (e != null) {
            if (!e.dir) throw err(409, 40901, "a file with this name exists: " + p);
            return e;
        }
        mkdirs(o, parent(p), memberId);
        checkName(nameOf(p));
        e = new Entry();
        e.path = p;
        e.dir = true;
        e.hash = randomHex(20);
        e.created = e.modified = now();
        e.creatorId = e.modifierId = memberId;
        e.version = 1;
        version(e, "created", memberId);
        o.files.put(p, e);
        notifyOrg(o, memberId, 1, "created the folder", e);
        return e;
    }

    /** Creates or replaces the file at p with the stored blob filehash. */
    synchronized Entry putFile(Org o, String p, String filehash, long size, int memberId, String reservedHash) {
        p = norm(p);
        if (p.isEmpty()) throw err(400, 40004, "no file name");
        checkName(nameOf(p));
        Entry e = o.files.get(p);
        if (e != null && e.dir) throw err(409, 40901, "a folder with this name exists: " + p);
        if (e != null) {
            checkLock(e, memberId);
            if (e.filehash.equals(filehash) && e.size == size) return e;
            e.filehash = filehash;
            e.size = size;
            e.version++;
            e.modified = now();
            e.modifierId = memberId;
            version(e, "updated", memberId);
            notifyOrg(o, memberId, 2, "updated", e);
            return e;
        }
        mkdirs(o, parent(p), memberId);
        e = new Entry();
        e.path = p;
        e.hash = reservedHash != null ? reservedHash : randomHex(20);
        e.filehash = filehash;
        e.size = size;
        e.version = 1;
        e.created = e.modified = now();
        e.creatorId = e.modifierId = memberId;
        version(e, "uploaded", memberId);
        o.files.put(p, e);
        notifyOrg(o, memberId, 1, "uploaded", e);
        return e;
    }

    synchronized void delete(Org o, Account a, String fullpaths) {
        need(o, a, "delete");
        int n = 0;
        for (String raw : fullpaths == null ? new String[0] : fullpaths.split("\\|")) {
            String p = norm(raw);
            if (p.isEmpty()) continue;
            Entry e = o.files.get(p);
            if (e == null) continue;
            for (Entry x : subtree(o, p)) checkLock(x, a.id);
            for (Entry x : subtree(o, p)) o.files.remove(x.path);
            notifyOrg(o, a.id, 3, "deleted", e);
            n++;
        }
        if (n == 0) throw err(404, 40402, "file not found");
    }

    synchronized Entry rename(Org o, Account a, String path, String newName) {
        need(o, a, "modify");
        Entry e = entry(o, path, true);
        newName = newName == null ? "" : newName.trim();
        checkName(newName);
        String target = parent(e.path).isEmpty() ? newName : parent(e.path) + "/" + newName;
        if (target.equals(e.path)) return e;
        if (o.files.containsKey(target) && !target.equalsIgnoreCase(e.path)) throw err(409, 40901, "same name exists: " + newName);
        for (Entry x : subtree(o, e.path)) checkLock(x, a.id);
        relocate(o, e.path, o, target, a.id, "renamed");
        notifyOrg(o, a.id, 4, "renamed", e);
        return e;
    }

    /** Moves the subtree at from (in src) to to (in dst), keeping entry hashes. */
    void relocate(Org src, String from, Org dst, String to, int memberId, String act) {
        for (Entry x : subtree(src, from)) {
            src.files.remove(x.path);
            x.path = to + x.path.substring(from.length());
            x.modified = now();
            x.modifierId = memberId;
            version(x, act, memberId);
            dst.files.put(x.path, x);
        }
    }

    synchronized void copyMove(Org src, Account a, String fullpaths, Org dst, String targetFolder, boolean move) {
        need(src, a, move ? "move" : "copy");
        need(dst, a, "upload");
        String folder = norm(targetFolder);
        if (!folder.isEmpty()) {
            Entry d = entry(dst, folder, true);
            if (!d.dir) throw err(400, 40003, "target is not a folder");
        }
        List<String> paths = new ArrayList<>();
        for (String raw : fullpaths == null ? new String[0] : fullpaths.split("\\|")) if (!norm(raw).isEmpty()) paths.add(norm(raw));
        if (paths.isEmpty()) throw err(400, 40001, "nothing to " + (move ? "move" : "copy"));
        for (String p : paths) {
            Entry e = entry(src, p, true);
            String target = folder.isEmpty() ? nameOf(p) : folder + "/" + nameOf(p);
            if (src == dst && (folder.equals(p) || folder.startsWith(p + "/"))) throw err(400, 40005, "cannot put a folder into itself");
            if (src == dst && target.equals(p)) {
                if (move) continue;
                throw err(409, 40901, "same name exists: " + nameOf(p));
            }
            if (dst.files.containsKey(target)) throw err(409, 40901, "same name exists: " + nameOf(p));
            if (move) {
                for (Entry x : subtree(src, p)) checkLock(x, a.id);
                relocate(src, p, dst, target, a.id, "moved");
                notifyOrg(dst, a.id, 5, "moved", e);
            } else {
                for (Entry x : subtree(src, p)) {
                    Entry c = new Entry();
                    c.path = target + x.path.substring(p.length());
                    c.dir = x.dir;
                    c.hash = randomHex(20);
                    c.filehash = x.filehash;
                    c.size = x.size;
                    c.version = 1;
                    c.created = c.modified = now();
                    c.creatorId = c.modifierId = a.id;
                    version(c, "copied", a.id);
                    dst.files.put(c.path, c);
                }
                notifyOrg(dst, a.id, 6, "copied", dst.files.get(target));
            }
        }
    }

    synchronized void lock(Org o, Account a, String path, boolean lock) {
        need(o, a, "edit");
        Entry e = entry(o, path, true);
        if (e.dir) throw err(400, 40006, "folders cannot be locked");
        if (lock) {
            checkLock(e, a.id);
            e.lockId = a.id;
        } else {
            Member m = o.members.get(a.id);
            if (e.lockId != a.id && m.type > 1) checkLock(e, a.id);
            e.lockId = 0;
        }
        notifyOrg(o, a.id, lock ? 7 : 8, lock ? "locked" : "unlocked", e);
    }

    synchronized void revert(Org o, Account a, String path, String hid) {
        need(o, a, "modify");
        Entry e = entry(o, path, true);
        for (Version v : e.history) {
            if (v.hid.equals(hid)) {
                if (e.dir || v.filehash.isEmpty() && v.size > 0) throw err(400, 40007, "nothing to revert to");
                checkLock(e, a.id);
                e.filehash = v.filehash;
                e.size = v.size;
                e.version++;
                e.modified = now();
                e.modifierId = a.id;
                version(e, "reverted", a.id);
                notifyOrg(o, a.id, 9, "reverted", e);
                return;
            }
        }
        throw err(404, 40402, "version not found");
    }

    synchronized Entry byHash(Org o, String hash) {
        for (Entry e : o.files.values()) if (e.hash.equals(hash)) return e;
        throw err(404, 40402, "file not found");
    }

    synchronized String createLink(Org o, Account a, String path, String deadline, String password) {
        need(o, a, "share");
        Entry e = entry(o, path, true);
        Link l = new Link();
        l.code = randomHex(6);
        l.orgId = o.id;
        l.entryHash = e.hash;
        long d = parseInt(deadline == null ? "" : deadline.trim(), -1);
        l.deadline = d > 0 ? d * 1000 : -1;
        l.password = password == null || password.equals("0") ? "" : password;
        links.put(l.code, l);
        return l.code;
    }

    // ---- uploads ----

    /** upload_info: a folder when fullpath ends in "/", else a file reservation or an instant upload. */
    synchronized Map<String, Object> uploadInfo(Org o, Account a, String rawPath, String filehash, long size, String host) {
        need(o, a, "upload");
        String p = norm(rawPath);
        Map<String, Object> r = new LinkedHashMap<>();
        if (rawPath != null && rawPath.endsWith("/")) {
            Entry e = mkdirs(o, p, a.id);
            if (e == null) throw err(400, 40004, "no folder name");
            r.put("state", 1);
            r.put("hash", e.hash);
            r.put("version", e.version);
            r.put("server", host);
            return r;
        }
        filehash = filehash == null ? "" : filehash.toLowerCase(Locale.ROOT);
        Entry e = o.files.get(p);
        if (e != null && e.dir) throw err(409, 40901, "a folder with this name exists");
        if (e != null) checkLock(e, a.id);
        if (size == 0 || blob(filehash).exists() && filehash.matches("[0-9a-f]{40}")) {
            if (size == 0) {
                filehash = digest("SHA-1", new byte[0]);
                try {
                    putBlob(new byte[0]);
                } catch (IOException ex) {
                    throw err(500, 50001, ex.toString());
                }
            }
            e = putFile(o, p, filehash, size, a.id, null);
            r.put("state", 1);
        } else {
            if (!filehash.matches("[0-9a-f]{40}")) throw err(400, 40008, "filehash must be 40 hex digits");
            Upload u = new Upload();
            u.pathHash = e != null ? e.hash : randomHex(20);
            u.orgId = o.id;
            u.memberId = a.id;
            u.path = p;
            u.filehash = filehash;
            u.size = size;
            pending.put(u.pathHash, u);
            r.put("state", 0);
            r.put("hash", u.pathHash);
            r.put("version", e != null ? e.version : 0);
            r.put("server", host);
            return r;
        }
        r.put("hash", e.hash);
        r.put("version", e.version);
        r.put("server", host);
        return r;
    }

    synchronized String uploadInit(Account a, String pathHash, String filehash, long size) throws IOException {
        Upload p = pending.get(pathHash);
        if (p == null || p.memberId != a.id) throw err(404, 40402, "no upload_info for this path hash");
        if (filehash != null && !filehash.isEmpty() && !filehash.equalsIgnoreCase(p.filehash) || size >= 0 && size != p.size) {
            throw err(400, 40009, "file hash or size differ from upload_info");
        }
        Upload u = new Upload();
        u.session = randomHex(16);
        u.pathHash = p.pathHash;
        u.orgId = p.orgId;
        u.memberId = p.memberId;
        u.path = p.path;
        u.filehash = p.filehash;
        u.size = p.size;
        u.tmp = new File(new File(dataDir, "tmp"), u.session);
        u.tmp.createNewFile();
        sessions.put(u.session, u);
        return u.session;
    }

    synchronized Upload session(String id) {
        Upload u = id == null ? null : sessions.get(id);
        if (u == null) throw err(401, 40104, "upload session not found");
        return u;
    }

    /** Returns the HTTP status for a part: 200 stored, 202 nothing left to send. */
    synchronized int uploadPart(Upload u, String range, String crc, byte[] body) throws IOException {
        if (u.received >= u.size) return 202;
        long start, end;
        try {
            String[] r = range.trim().split("-");
            start = Long.parseLong(r[0].trim());
            end = Long.parseLong(r[1].trim());
        } catch (Exception e) {
            throw err(400, 40010, "bad x-gk-upload-range");
        }
        if (start != u.received) {
            ApiError e = err(409, 40901, "expect " + u.received);
            throw e;
        }
        if (end < start || end >= u.size || body.length != end - start + 1) throw err(400, 40011, "part length does not match its range");
        CRC32 c = new CRC32();
        c.update(body);
        if (crc != null && !crc.trim().isEmpty() && !String.valueOf(c.getValue()).equals(crc.trim())) {
            throw err(400, 40012, "crc mismatch");
        }
        try (RandomAccessFile f = new RandomAccessFile(u.tmp, "rw")) {
            f.seek(start);
            f.write(body);
        }
        u.received = end + 1;
        return 200;
    }

    synchronized Entry uploadFinish(Upload u) throws IOException {
        if (u.received != u.size) throw err(400, 40013, "received " + u.received + " of " + u.size + " bytes");
        String h = sha1(u.tmp);
        if (!h.equals(u.filehash)) {
            abort(u);
            throw err(400, 40014, "content hash differs from filehash");
        }
        File b = blob(h);
        if (!b.exists()) Files.move(u.tmp.toPath(), b.toPath(), StandardCopyOption.REPLACE_EXISTING);
        sessions.remove(u.session);
        u.tmp.delete();
        Org o = orgs.get(u.orgId);
        if (o == null) throw err(404, 40402, "library not found");
        pending.remove(u.pathHash);
        Entry e = putFile(o, u.path, h, u.size, u.memberId, u.pathHash);
        return e;
    }

    synchronized void abort(Upload u) {
        sessions.remove(u.session);
        u.tmp.delete();
    }

    // ---- update messages and system notices ----

    void notifyOrg(Org o, int actorId, int act, String verb, Entry e) {
        Account actor = accounts.get(actorId);
        if (actor == null || e == null) return;
        for (Member m : o.members.values()) {
            if (m.memberId == actorId) continue;
            Update u = newUpdate(m.memberId, o.id, actorId, act,
                    actor.name + " " + verb + " " + nameOf(e.path) + " in " + o.name);
            u.fullpath = e.path;
            u.filehash = e.filehash;
            u.dir = e.dir;
            if (m.allowNotify) push.send(m.memberId, "notify", "{\"type\":\"member\"}");
        }
    }

    Update newUpdate(int memberId, int orgId, int actorId, int act, String content) {
        Update u = new Update();
        u.id = nextUpdate++;
        u.createdMs = stamp();
        u.memberId = memberId;
        u.orgId = orgId;
        u.actorId = actorId;
        u.act = act;
        u.content = content;
        updates.add(u);
        return u;
    }

    void inviteMessage(Org o, Invite inv, int memberId) {
        Account by = accounts.get(inv.byMemberId);
        Update u = newUpdate(memberId, o.id, inv.byMemberId, 10,
                (by == null ? "Someone" : by.name) + " invites you to join " + o.name);
        u.inviteGuid = inv.guid;
        u.state = 0;
        u.opts.add(option("accept", "Accept", "accept"));
        u.opts.add(option("reject", "Reject", "reject"));
        push.send(memberId, "notify", "{\"type\":\"member\"}");
    }

    static Map<String, Object> option(String type, String name, String opt) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("name", name);
        m.put("opt", opt);
        m.put("url", "");
        m.put("browser", false);
        m.put("sso", false);
        return m;
    }

    synchronized void setRead(Account a, String ids) {
        Set<String> s = new HashSet<>(Arrays.asList((ids == null ? "" : ids).split("[,|\\s]+")));
        for (Update u : updates) if (u.memberId == a.id && s.contains(String.valueOf(u.id))) u.unread = false;
    }

    synchronized void doAction(Account a, String id, String opt) {
        Update u = null;
        for (Update x : updates) if (x.memberId == a.id && String.valueOf(x.id).equals(id == null ? "" : id.trim())) u = x;
        if (u == null) throw err(404, 40402, "message not found");
        boolean known = false;
        for (Map<String, Object> o : u.opts) known |= String.valueOf(o.get("opt")).equals(opt);
        if (!known) throw err(400, 40015, "unknown option: " + opt);
        if (u.state != null && u.state != 0) throw err(409, 40903, "this message was already handled");
        boolean no = opt.toLowerCase(Locale.ROOT).matches("reject|refuse|deny|decline|no");
        if (u.inviteGuid != null) {
            Org o = orgs.get(u.orgId);
            Invite inv = null;
            if (o != null) for (Invite i : o.invites) if (i.guid.equals(u.inviteGuid)) inv = i;
            if (inv == null) throw err(404, 40402, "the invitation was withdrawn");
            o.invites.remove(inv);
            if (!no) addMember(o, a.id, inv.type);
            else for (int other : o.members.keySet()) sysmsg(other, "/1/team/groups_and_members", o.id);
        }
        u.state = no ? -1 : 1;
        u.unread = false;
    }

    synchronized void sysmsg(int memberId, String text, int orgId) {
        SysMsg s = new SysMsg();
        s.memberId = memberId;
        s.text = text;
        s.orgId = orgId;
        s.dateline = stamp();
        sysmsgs.add(s);
        push.send(memberId, "notify", "{\"type\":\"system\"}");
    }

    static long ms(long t) {
        return t > 0 && t < 100_000_000_000L ? t * 1000 : t;
    }

    // ---- chat ----

    synchronized String chatLogin(Account a) {
        String t = randomHex(16);
        chatTokens.put(t, a.id);
        return t;
    }

    synchronized Account chatAccount(String token) {
        Integer m = token == null ? null : chatTokens.get(token);
        if (m == null || !accounts.containsKey(m)) throw err(401, 40101, "chat token invalid");
        return accounts.get(m);
    }

    /** token: the chat session that posts it; that session has its own copy and gets none back. */
    synchronized Chat postChat(Account a, String token, String receiver, String type, String content, String metadata) {
        Org o = org(receiver);
        if (!o.members.containsKey(a.id)) throw err(403, 40300, "you are not a member of this library");
        if (!"text".equals(type) && !"file".equals(type)) throw err(400, 40016, "unknown message type");
        if (content == null || content.isEmpty() && "text".equals(type)) throw err(400, 40001, "empty message");
        Chat c = new Chat();
        lastChat = Math.max(now(), lastChat + 1);
        c.time = lastChat;
        c.receiver = o.id;
        c.senderId = a.id;
        c.sender = a.name;
        c.type = type;
        c.content = content;
        c.metadata = metadata == null ? "" : metadata;
        c.token = token;
        chats.add(c);
        for (int m : o.members.keySet()) push.send(m, "chat", "{\"time\":" + c.time + "}");
        // "@name " in the text: that member gets an update message carrying the chat message's
        // metadata (with its text), from which the inbox replies to the chat or opens the file
        for (Member m : o.members.values()) {
            Account to = accounts.get(m.memberId);
            if (m.memberId == a.id || to == null || !content.contains("@" + to.name)) continue;
            Update u = newUpdate(m.memberId, o.id, a.id, 0, a.name + " mentioned you in " + o.name);
            u.metadata = c.metadata.isEmpty() ? new com.google.gson.JsonObject() : com.google.gson.JsonParser.parseString(c.metadata).getAsJsonObject();
            if (!u.metadata.has("mount_id")) u.metadata.addProperty("mount_id", o.id);
            u.metadata.addProperty("content", content);
            if (m.allowNotify) push.send(m.memberId, "notify", "{\"type\":\"member\"}");
        }
        return c;
    }

    synchronized List<Chat> chatsSince(Account a, String token, long time, int max) {
        List<Chat> l = new ArrayList<>();
        for (Chat c : chats) {
            Org o = orgs.get(c.receiver);
            if (c.time > time && o != null && o.members.containsKey(a.id) && !token.equals(c.token)) l.add(c);
            if (l.size() >= max) break;
        }
        return l;
    }

    synchronized long lastChatFor(int memberId) {
        long t = 0;
        for (Chat c : chats) {
            Org o = orgs.get(c.receiver);
            if (o != null && o.members.containsKey(memberId)) t = Math.max(t, c.time);
        }
        return t;
    }

    // ---- JSON views (H = "http://host:port" the request came to) ----

    String avatarUrl(String h, Account a) {
        return h + "/avatar/member/" + a.id + "?name=" + enc(a.name) + (a.avatar.isEmpty() ? "" : "&v=" + a.avatar.substring(0, 8));
    }

    synchronized Map<String, Object> accountJson(String h, Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("member_id", a.id);
        m.put("member_name", a.name);
        m.put("email", a.email);
        m.put("phone", a.phone);
        m.put("photourl", avatarUrl(h, a));
        return m;
    }

    synchronized long used(Org o, int memberId) {
        long n = 0;
        for (Entry e : o.files.values()) if (!e.dir && (memberId == 0 || e.creatorId == memberId)) n += e.size;
        return n;
    }

    synchronized Map<String, Object> mountJson(String h, Org o, Account a) {
        Member mem = o.members.get(a.id);
        Map<String, Object> perm = new LinkedHashMap<>();
        perm.put("permissions", perms(o, a.id));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("mount_id", o.id);
        m.put("member_name", a.name);
        m.put("member_email", a.email);
        m.put("member_id", a.id);
        m.put("member_type", mem == null ? 5 : mem.type);
        m.put("org_id", o.id);
        m.put("ent_id", o.entId);
        m.put("org_name", o.name);
        m.put("size_org_use", used(o, 0));
        m.put("size_org_total", -1L);
        m.put("org_logo_url", h + "/avatar/name/" + enc(o.name));
        m.put("size_use", used(o, a.id));
        m.put("size_total", -1L);
        m.put("org_description", o.description);
        m.put("org_find", o.find ? 1 : 0);
        m.put("member_count", o.members.size());
        m.put("property", Json.GSON.toJson(perm));
        m.put("org_type", o.entId > 0 ? 1 : 0);
        m.put("add_dateline", (mem == null ? o.created : mem.added) / 1000);
        m.put("st_allow_notify", mem == null || mem.allowNotify ? 1 : 0);
        return m;
    }

    synchronized Map<String, Object> entJson(Ent e) {
        List<Map<String, Object>> roles = new ArrayList<>();
        for (int i = 0; i < ROLE_NAMES.length; i++) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", i);
            r.put("name", ROLE_NAMES[i]);
            r.put("admin", i == 0 ? 1 : 0);
            r.put("org_admin", i <= 1 ? 1 : 0);
            r.put("description", ROLE_NAMES[i]);
            r.put("permissions", Json.GSON.toJson(permsOf(i)));
            r.put("default_role", i == 4 ? 1 : 0);
            roles.add(r);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ent_id", e.id);
        m.put("ent_name", e.name);
        m.put("add_dateline", (int) (e.created / 1000));
        m.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(e.created)));
        m.put("property", "{}");
        m.put("roles", roles);
        return m;
    }

    String thumbUrl(String h, Org o, Entry e) {
        return h + "/thumb?hash=" + e.hash + "&filehash=" + e.filehash + "&fullpath=" + enc(e.path) + "&mount_id=" + o.id;
    }

    synchronized Map<String, Object> fileJson(String h, Org o, Entry e, int viewerId) {
        Map<String, Object> prop = new LinkedHashMap<>();
        prop.put("permisson", perms(o, viewerId));
        Account last = accounts.get(e.modifierId), creator = accounts.get(e.creatorId), locker = accounts.get(e.lockId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fullpath", e.path);
        m.put("filename", nameOf(e.path));
        m.put("dir", e.dir ? 1 : 0);
        m.put("filehash", e.filehash);
        m.put("filesize", e.size);
        m.put("hash", e.hash);
        m.put("version", e.version);
        m.put("last_dateline", e.modified / 1000);
        m.put("last_member_id", e.modifierId);
        m.put("last_member_name", last == null ? "" : last.name);
        m.put("create_dateline", e.created / 1000);
        m.put("creator_member_id", e.creatorId);
        m.put("creator_member_name", creator == null ? "" : creator.name);
        m.put("lock", e.lockId == 0 ? 0 : e.lockId == viewerId ? 2 : 1);
        m.put("lock_member_id", e.lockId);
        m.put("lock_member_name", locker == null ? "" : locker.name);
        m.put("property", Json.GSON.toJson(prop));
        m.put("thumbnail", !e.dir && isImage(e.path) ? thumbUrl(h, o, e) : "");
        m.put("mount_id", o.id);
        return m;
    }

    synchronized Map<String, Object> memberJson(String h, Org o, Member mem) {
        Account a = accounts.get(mem.memberId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("member_name", a.name);
        m.put("avatar", avatarUrl(h, a));
        m.put("username", a.email);
        m.put("member_id", a.id);
        m.put("contact_phone", a.phone);
        m.put("contact_email", a.email);
        m.put("member_type", mem.type);
        m.put("member_letter", a.name.isEmpty() ? "#" : a.name.substring(0, 1).toUpperCase(Locale.ROOT));
        m.put("role_ids", Collections.singletonList(String.valueOf(mem.type)));
        return m;
    }

    synchronized Map<String, Object> inviteJson(Invite inv) {
        Account a = accounts.get(inv.acceptMemberId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("invite_type", inv.type);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("member_name", a != null ? a.name : inv.email);
        m.put("accept_member_id", inv.acceptMemberId);
        m.put("contact_phone", "");
        m.put("email", inv.email);
        m.put("guid", inv.guid);
        m.put("info", info);
        return m;
    }

    synchronized Map<String, Object> updateJson(String h, Update u) {
        Org o = orgs.get(u.orgId);
        Account actor = accounts.get(u.actorId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(u.id));
        m.put("dateline", (int) (u.createdMs / 1000));
        m.put("render_content", u.content);
        m.put("org_logo", o == null ? "" : h + "/avatar/name/" + enc(o.name));
        m.put("org_name", o == null ? "" : o.name);
        m.put("member_photo", actor == null ? "" : avatarUrl(h, actor));
        m.put("member_name", actor == null ? "" : actor.name);
        m.put("member_id", u.actorId);
        m.put("mount_id", u.orgId);
        m.put("fullpath", u.fullpath);
        m.put("filehash", u.filehash);
        m.put("dir", u.dir ? 1 : 0);
        m.put("sort", 0);
        m.put("unread", u.unread ? 1 : 0);
        m.put("act", u.act);
        m.put("opts", u.opts);
        if (u.state != null || u.metadata != null) {
            Map<String, Object> p = new LinkedHashMap<>();
            if (u.state != null) p.put("state", u.state);
            if (u.metadata != null) p.put("metadata", u.metadata);
            m.put("property", p);
        }
        return m;
    }

    static Map<String, Object> chatJson(Chat c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", c.time);
        m.put("receiver", c.receiver);
        m.put("sender", c.sender);
        m.put("sender_id", c.senderId);
        m.put("type", c.type);
        m.put("content", c.content);
        m.put("metadata", c.metadata);
        return m;
    }
}
