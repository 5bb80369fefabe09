/*
 * Checks the app's local SQLite-backed stores against data loaded from a stub server: libraries
 * and enterprises, cached folder listings, the upload and download queue, chat messages, and
 * library members. Each test starts from the same fixture: two accounts, one enterprise, and a
 * shared library holding three files, with alice signed in. Results are read back through the
 * store's own query methods or through TransferDao cursors. Transfers and server calls finish on
 * other threads, so the tests poll with Wait.until. Small helpers build chat messages, queue
 * uploads, and turn file lists into one comparable string.
 */
package com.velvovik.library.net;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.velvovik.cloud.FreshStatics;
import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.util.StringUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local stores on the app's SQLite databases, filled from the stub server as the app fills them; the transfer queue. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The Robolectric application, passed as the Context to store and client calls that need one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudClient client;
    /**
     * Ids handed back by the stub server, reused across the tests to build fixtures and check
     * results.
     */
    private int alice, bob, ent, team;

    @Before
    public void signIn() throws Exception {
        // Runs first in the setup, before the server is filled and before anyone signs in.
        FreshStatics.reset();
        alice = stub.server.createAccount("alice", "alice@example.com", "secret");
        bob = stub.server.createAccount("bob", "bob@example.com", "pw");
        ent = stub.server.createEnterprise("Acme", alice, bob);
        team = stub.server.createLibrary("Team", ent, alice);
        // bob joins the shared library with member type 4, the type the tests below read back as
        // "viewer".
        stub.server.addMember(team, bob, 4);
        // File contents are short known strings, so sizes and bytes can be checked exactly later
        // on.
        stub.server.putFile(team, "reports/q1.txt", "first quarter".getBytes(), alice);
        stub.server.putFile(team, "notes.txt", "hello".getBytes(), alice);
        stub.server.putFile(team, "old.txt", "old".getBytes(), alice);
        client = CloudClient.getInstance();
        client.loginWithPasswordSync("alice", "secret");
        // The setup stops here if loading the account fails, so no test runs against a half-loaded
        // session.
        assertTrue(client.initAccount());
    }

    /** CompareStore: the libraries and enterprises of the account, replaced by each load from the server. */
    @Test
    public void mountsAndEnterprises() throws Exception {
        // A second library in the same enterprise, created by bob, which alice joins with type 4.
        int other = stub.server.createLibrary("Other", ent, bob);
        stub.server.addMember(other, alice, 4);
        assertTrue(client.initMountAndEnt());
        assertEquals(3, CompareStore.queryMounts(null, null, false).size()); // with the personal library
        MountMemberInfo shared = CompareStore.getMountById(other);
        assertEquals("Other", shared.getOrgName());
        // Type 4 allows download but not upload, as the next two checks show.
        assertTrue(shared.getPermissions().canDownload());
        assertFalse(shared.getPermissions().canUpload());
        assertEquals(ent, CompareStore.getEntIdByOrg(other));
        // Both enterprise libraries, team and other, are grouped under the enterprise id.
        assertEquals(2, CompareStore.getMountsByOrg().get(ent).size());
        assertEquals("Acme", CompareStore.queryEnts(false).get(0).getEntName());
        assertEquals("viewer", CompareStore.getOrgRoleMap(ent).get(4));

        // a new role and a library left: the next load updates one row and deletes the other
        stub.server.addMember(other, alice, 2);
        assertTrue(client.initMountAndEnt());
        assertTrue(CompareStore.getMountById(other).getPermissions().canDelete());
        boolean[] quit = {false};
        // The callback runs off the test thread, so a one-element array carries the flag back and
        // the wait polls it.
        client.quitLibrary(app, (code, result, error) -> quit[0] = true, other);
        Wait.until(() -> quit[0]);
        assertTrue(client.initMountAndEnt());
        // A library that is no longer loaded gives 0 from this lookup.
        assertEquals(0, CompareStore.getMountIdByMountId(other));
        assertEquals(2, CompareStore.queryMounts(null, null, false).size());

        CompareStore.updateAllowNotify(team, 0);
        assertFalse(CompareStore.getMountById(team).isAllowNotify());
        CompareStore.updateAllowNotify(team, 1);
        assertTrue(CompareStore.getMountById(team).isAllowNotify());
        // a removed library takes its chat with it
        ChatMessageStore.getInstance().insertMessages(messages(text(1000, "bob", "hi", 1)));
        CompareStore.deleteMountsByOrg(team);
        assertEquals(0, CompareStore.getMountIdByMountId(team));
        assertTrue(ChatMessageStore.getInstance().queryMessages(team, Long.MAX_VALUE, 0, 0, 10).isEmpty());
    }

    /** SyncFileStore: folder listings cached per library; server changes applied, pending uploads kept. */
    @Test
    public void fileListCache() throws Exception {
        SyncFileStore files = SyncFileStore.getInstance();
        refresh("");
        // Folders come first, then files by name. queryChildren returns only the folder.
        assertEquals("[reports/, notes.txt, old.txt]", paths(files.queryFiles("", team, true)));
        assertEquals("[reports/]", paths(files.queryChildren("", team)));

        File local = new File(AppConfig.externalStorageDir, "draft.txt");
        Files.write(local.toPath(), "draft".getBytes());
        // A pending upload shows in the listing only when the last argument of queryFiles is true.
        assertTrue(files.addUpload(app, Uri.fromFile(local), team, "", false, 0L, false));
        assertEquals("[reports/, draft.txt, notes.txt, old.txt]", paths(files.queryFiles("", team, true)));
        assertEquals("[reports/, notes.txt, old.txt]", paths(files.queryFiles("", team, false)));

        // the server loses old.txt and gets a newer notes.txt (dates are in whole seconds)
        Thread.sleep(1100);
        stub.server.putFile(team, "notes.txt", "changed".getBytes(), bob);
        // The call has to answer 200 before the listing is refreshed.
        assertEquals(200, client.fetchFileInfo(team, "old.txt").getCode());
        refresh("");
        // The refresh drops old.txt but keeps draft.txt, which is still a pending upload.
        assertEquals("[reports/, draft.txt, notes.txt]", paths(files.queryFiles("", team, true)));
        FileInfo notes = files.findFileByPath("notes.txt", team);
        // "changed" is 7 bytes, so the size and last editor come from the newer server copy.
        assertEquals(7, notes.getFileSize());
        assertEquals("bob", notes.getLastMemberName());

        // The subfolder is cached first so that q1.txt has a row for the rename to move.
        refresh("reports/");
        files.renameFile2(files.findFileByPath("reports/", team), "annual/");
        // Renaming the folder also moves its children: q1.txt now has the new parent, and the old
        // path finds nothing.
        assertEquals("annual/", files.findFileByPath("annual/q1.txt", team).getParent());
        assertNull(files.findFileByPath("reports/q1.txt", team));
        files.deleteFile2(notes);
        assertFalse(files.hasPath("notes.txt", team));
    }

    /** A task that holds its queue slot until opened. */
    static class Gate extends PausableTask {
        /**
         * The latch holds run() until the test counts it down, so the task keeps its queue slot
         * while it waits.
         */
        final CountDownLatch open = new CountDownLatch(1);
        /**
         * Counts how many times run() started, so the test can tell a task that ran from one that
         * never did.
         */
        final AtomicInteger runs = new AtomicInteger();

        @Override
        public void run() {
            runs.incrementAndGet();
            try {
                open.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the worker thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * TransferDao and TransferManager: one row and one queued task per server path, the user's uploads
     * and the back-up's in separate slots, a removed upload never sent, a finished one sent again anew.
     */
    @Test
    public void transferQueue() throws Exception {
        AppContext context = AppContext.getInstance();
        TransferManager uploads = context.getUploadManager();
        Gate busy = new Gate(), twin = new Gate();
        // busy takes the slot and blocks inside run(). The wait confirms it has started, which
        // makes everything queued after it wait.
        uploads.addTask(-1, busy, 0);
        Wait.until(() -> busy.runs.get() == 1);
        // twin is added with the same arguments as busy. The last check of the first part shows it
        // never runs.
        uploads.addTask(-1, twin, 0);

        upload("a.txt", 0);
        // The same path queued twice still gives one row, left at status 1 while busy holds the
        // slot.
        upload("a.txt", 0);
        assertEquals(1, rows("a.txt"));
        assertEquals(1, status("a.txt"));
        // With its second argument set to 1, this upload does not wait behind busy and finishes at
        // status 4.
        upload("b.txt", 1);
        Wait.until(() -> status("b.txt") == 4);
        assertArrayEquals("b.txt".getBytes(), stub.server.readFile(team, "b.txt"));
        // a.txt is removed while it is still waiting, so when the slot opens it is never sent, as
        // the null read shows.
        TransferDao.removeUploadTask(context, "a.txt", team);
        assertEquals(0, rows("a.txt"));
        upload("c.txt", 0);
        // Opening the gate frees the slot, and the waiting c.txt goes next.
        busy.open.countDown();
        Wait.until(() -> status("c.txt") == 4);
        assertArrayEquals("c.txt".getBytes(), stub.server.readFile(team, "c.txt"));
        assertNull(stub.server.readFile(team, "a.txt"));
        assertEquals(0, twin.runs.get());

        long first = lastId("c.txt");
        upload("c.txt", 0); // a finished upload is queued again, its new row replacing the old one
        assertEquals(1, rows("c.txt"));
        // The new row has a different id from the finished one, yet only one row remains for the
        // path.
        assertNotEquals(first, lastId("c.txt"));
        Wait.until(() -> status("c.txt") == 4);

        String hash = client.getFileInfo("notes.txt", team, "").getFileHash();
        // "hello" is 5 bytes, the size passed for notes.txt. The file is saved under the path
        // derived from its hash, which is where the check reads it.
        TransferDao.addDownloadTask(context, team, "notes.txt", hash, 5, 0, 0, "", null);
        Wait.until(() -> {
            Cursor d = TransferDao.queryByUri(context, "notes.txt", 0);
            try {
                return d.moveToFirst() && d.getInt(5) == 4;
            } finally {
                d.close();
            }
        });
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(AppConfig.getFilePath(hash)).toPath()));
    }

    /** ChatMessageStore: one table per library, pages by time, search, unread marks, deletion of own unsent messages. */
    @Test
    public void chatMessages() throws Exception {
        ChatMessageStore chat = ChatMessageStore.getInstance();
        ArrayList<TaskData> list = new ArrayList<>();
        // Times run from 1000 to 30000 in steps of 1000. Even-numbered messages come from bob and
        // odd ones from alice.
        for (int i = 1; i <= 30; i++) {
            list.add(text(i * 1000L, i % 2 == 0 ? "bob" : "alice", "m" + i, 1));
        }
        chat.insertMessages(list);
        // The newest ten are returned oldest first, so index 0 is m21 and index 9 is m30.
        List<TaskData> page = chat.queryMessages(team, Long.MAX_VALUE, 0, 0, 10);
        assertEquals("m21", page.get(0).getContent());
        assertEquals("m30", page.get(9).getContent());
        // The bounds take 15000 up to but not including 21000: m15 to m20, six messages, with m20
        // from bob at the end.
        page = chat.queryMessages(team, 21000, 15000, 0, 10);
        assertEquals(6, page.size());
        assertEquals("bob", page.get(5).getSender());
        // "m1" matches m1 and m10 to m19, which makes 11. The later search with 10 and 20 skips
        // ten of them and leaves one.
        assertEquals(11, chat.searchMessages(team, 0, 20, "m1").size());
        assertEquals(team, (int) chat.getUpdatedOrgIds().get(0));
        chat.saveMessageDateline(team, 30000);
        // Saving a dateline at the newest message time takes the library off the updated list.
        assertTrue(chat.getUpdatedOrgIds().isEmpty());

        // the same message again replaces it; an incoming one reaches the open chat window
        List<TaskData> seen = new ArrayList<>();
        chat.registerChatWindow(seen::add, "team");
        // The message at 30000 replaces m30, which is why the count below is 31, not 32. Only the
        // one at 31000 reaches the open window.
        chat.insertMessages(messages(text(30000, "bob", "m30 edited", 1), text(31000, "bob", "m30 edited", 0)));
        // Delivery to the window happens off the test thread, so the test waits half a second
        // before it looks.
        Wait.idle(500);
        chat.unregisterChatWindow("team");
        assertEquals(1, seen.size());
        assertEquals(31000, seen.get(0).getTime());
        assertEquals(31, chat.queryMessages(team, Long.MAX_VALUE, 0, 0, 100).size());
        // The probe's time of 0 does not keep it from removing the 30000 row. The row at 31000
        // stays last.
        chat.deleteMessage(text(0, "bob", "m30 edited", 1));
        List<TaskData> all = chat.queryMessages(team, Long.MAX_VALUE, 0, 0, 100);
        assertEquals(30, all.size());
        assertEquals(31000, all.get(29).getTime());
        assertEquals(1, chat.searchMessages(team, 10, 20, "m1").size());

        // a jump to an older message loads its range in time order, then one page before it
        list.clear();
        for (int i = 0; i < 300; i++) {
            list.add(text(100000 + i * 1000L, "bob", "n" + i, 1));
        }
        chat.insertMessages(list);
        ArrayList<TaskData> loaded = new ArrayList<>();
        // The return value is the target's index in loaded. Thirty older messages come before
        // 100000, and all 330 are loaded, ending at 399000.
        assertEquals(30, chat.loadAllMessages(loaded, team, Long.MAX_VALUE, 100000));
        assertEquals(100000, loaded.get(30).getTime());
        assertEquals(399000, loaded.get(329).getTime());
        loaded.clear();
        // For 250000 the target is n150, so 180 messages come before it: n0 to n149 and the 30
        // older ones.
        assertEquals(180, chat.loadAllMessages(loaded, team, Long.MAX_VALUE, 250000));
        assertEquals(330, loaded.size());
    }

    /** MemberStore: the members of a library as the server lists them; later lists update and remove rows. */
    @Test
    public void members() {
        MemberStore store = MemberStore.getInstance();
        // The first save holds alice and bob as the server lists them.
        store.saveMemberList(team, client.getGroupMembers(team, ent, 0).getMembers());
        assertEquals(2, store.getMembers(team, false, 0).size());
        assertEquals("bob", store.searchMembers(team, "bo", 0).get(0).getMemberName());
        // The lookup takes the library id as a string plus an e-mail, and here gives back "bob".
        assertEquals("bob", store.getMemberIdByUsername(String.valueOf(team), "bob@example.com"));

        int carol = stub.server.createAccount("carol", "carol@example.com", "pw");
        stub.server.addMember(team, carol, 3);
        stub.server.addMember(team, bob, 2);
        // bob has to be signed in to leave the library himself. alice signs back in before the
        // list is loaded again.
        client.loginWithPasswordSync("bob", "pw");
        boolean[] quit = {false};
        client.quitLibrary(app, (code, result, error) -> quit[0] = true, team);
        Wait.until(() -> quit[0]);
        client.loginWithPasswordSync("alice", "secret");
        store.saveMemberList(team, client.getGroupMembers(team, ent, 0).getMembers());
        List<Member> now = store.getMembers(team, false, 0);
        // The new list replaces bob with carol, who has type 3, so the count stays at 2.
        assertEquals(2, now.size());
        // The order of the two rows is not fixed, so carol is picked out by id.
        Member third = now.get(0).getMemberId() == carol ? now.get(0) : now.get(1);
        assertEquals("carol", third.getMemberName());
        assertEquals(3, third.getType());
        assertTrue(store.searchMembers(team, "bob", 0).isEmpty());
        store.deleteMember(team, third);
        assertEquals(1, store.getMembers(team, false, 0).size());
    }

    private void refresh(String folder) {
        // Loads the server's listing for the folder and hands it to the cache, as the app does
        // when it refreshes.
        SyncFileStore.getInstance().refreshFolder(client.getFileList(app, team, folder).getFileList(), team, folder);
    }

    /** Queues the upload of a local file as the library does (ApiClient.uploadFile). */
    private void upload(String name, int sync) throws Exception {
        File file = new File(AppConfig.externalStorageDir, name);
        // Each file holds its own name as bytes, which is what the server-side reads compare
        // against.
        Files.write(file.toPath(), name.getBytes());
        Uri uri = Uri.fromFile(file);
        // sync picks the queue. With 0 an upload waits behind the Gate, and with 1 it does not
        // (see transferQueue).
        client.uploadFile(team, name, uri, file.length(), sync, StringUtils.getUploadInfo(app, uri).fileHash, 0L);
    }

    private int rows(String serverPath) {
        Cursor c = TransferDao.queryByServerPath(app, serverPath);
        try {
            // The number of rows for the path, used to check that duplicates collapse and removals
            // take effect.
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private long lastId(String serverPath) {
        Cursor c = TransferDao.queryByServerPath(app, serverPath);
        try {
            // Returns the id of the newest row for the path, or -1 when there is none.
            return c.moveToLast() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private int status(String serverPath) {
        Cursor c = TransferDao.queryByServerPath(app, serverPath);
        try {
            // Reads column 5 of the newest row, or returns -1 when there is none.
            return c.moveToLast() ? c.getInt(5) : -1;
        } finally {
            c.close();
        }
    }

    /** A chat message as the chat server sends it (receiver = the library). */
    private TaskData text(long time, String sender, String content, int stat) throws Exception {
        // sender_id follows the sender's name, so bob's messages carry bob's id and every other
        // sender gets alice's id.
        TaskData data = TaskData.fromJson(new JSONObject().put("time", time).put("receiver", String.valueOf(team))
                .put("sender", sender).put("sender_id", "bob".equals(sender) ? bob : alice).put("type", "text")
                .put("content", content));
        // stat is set after parsing. Tests pass 1 for stored messages and 0 for the one expected
        // to reach the window.
        data.setStat(stat);
        return data;
    }

    private static ArrayList<TaskData> messages(TaskData... items) {
        ArrayList<TaskData> list = new ArrayList<>();
        for (TaskData item : items) {
            list.add(item);
        }
        return list;
    }

    private static String paths(List<FileInfo> items) {
        List<String> paths = new ArrayList<>();
        for (FileInfo item : items) {
            paths.add(item.getFullPath());
        }
        // One string, so a whole listing, including its order, can be checked with one
        // assertEquals.
        return paths.toString();
    }
}
