/*
 * Robolectric tests of CloudClient against the stub server, covering request signing, token
 * refresh and re-login, server error fields reaching callbacks, and the parsers of the main
 * responses. Before each test, signIn creates an account and a "Docs" library holding two files,
 * then logs in, so member and mount are set and client holds a live token. Synchronous calls
 * return the parsed object or null. Task calls report to a Screen, whose await blocks until
 * onResult has run. Several tests set client fields and AppConfig values directly to force stale
 * or missing credentials.
 */
package com.velvovik.cloud.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContextWrapper;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.FileListData;
import com.velvovik.library.data.FileOperationResult;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.MessageListData;
import com.velvovik.library.data.OAuthData;
import com.velvovik.library.data.ServerInfo;
import com.velvovik.library.data.UserInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The wire rules of the API client (CloudClient over ApiClient) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The test Application, used as the Context for AppConfig storage and for AccountManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudClient client;
    /**
     * Set in signIn: the id of alice's account and the id of the "Docs" library that most calls
     * work in.
     */
    private int member, mount;

    /** A screen that starts a request: the tasks report to it and hand it to the re-login as its Context. */
    static class Screen extends ContextWrapper implements ApiCallback {
        /**
         * result is stored before done is set, so await returns the value from that same onResult.
         */
        private Object result;
        private boolean done;

        Screen() {
            // Wraps the test Application, so code that receives this screen as a Context reaches
            // the same storage and account manager.
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onResult(int requestCode, Object result, int errorCode) {
            this.result = result;
            done = true;
        }

        Object await() {
            Wait.until(() -> done);
            return result;
        }
    }

    @Before
    public void signIn() throws Exception {
        member = stub.server.createAccount("alice", "alice@example.com", "secret");
        // The second argument is the enterprise id: 0 here, and an enterprise's id in
        // parsesMainResponses.
        mount = stub.server.createLibrary("Docs", 0, member);
        stub.server.putFile(mount, "notes.txt", "hello".getBytes(), member);
        stub.server.putFile(mount, "plan.txt", "plan".getBytes(), member);
        client = CloudClient.getInstance();
        // The synchronous login sets client's token and saves the refresh token in AppConfig,
        // which the refresh tests read.
        client.loginWithPasswordSync("alice", "secret");
    }

    /**
     * The sign is HMAC-SHA1 over the values in list order without "sign" (an empty key is one zero
     * byte); the server checks it before anything else, then the token.
     */
    @Test
    public void signAndTokenAreChecked() {
        List<NameValuePair> pairs = Arrays.asList(new BasicNameValuePair("a", "1"),
                new BasicNameValuePair("sign", "x"), new BasicNameValuePair("b", "2"));
        // getSign takes the key as an argument, while sign uses AppConfig.signKey, so that key is
        // swapped out and restored only after the refused call.
        assertEquals("6b413edc860c7570143867d0daa12f8720bf3731", client.getSign(pairs, "k", false));
        String key = AppConfig.signKey;
        AppConfig.signKey = "";
        assertEquals("449bbd0a05be4d355865d749e79a03ede5cd3f14", client.sign(pairs));

        // With the wrong key the server answers 403 / 40301 "sign error" even though the token is
        // still valid, which shows that the sign is checked first.
        FileInfo refused = client.getFileInfo("notes.txt", mount, "");
        assertEquals(403, refused.getCode());
        assertEquals(40301, refused.getErrorCode());
        assertEquals("sign error", refused.getErrorMsg());
        AppConfig.signKey = key;
        assertEquals(200, client.getFileInfo("notes.txt", mount, "").getCode());

        // a token the server does not know: refused, and with no refresh token nothing is sent again
        client.token = "unknown";
        // Clearing the refresh token both in client and in AppConfig leaves no way to renew, so
        // the 401 / 40100 comes back unchanged.
        client.refreshToken = null;
        AppConfig.setRefreshToken(app, "");
        FileInfo stale = client.getFileInfo("notes.txt", mount, "");
        assertEquals(401, stale.getCode());
        assertEquals(40100, stale.getErrorCode());
        // getAccountInfo gives null, not a response object, when the session cannot be renewed.
        assertNull(client.getAccountInfo(app));
    }

    /** A stale access token is traded for a new one with the refresh token, and the call is sent again. */
    @Test
    public void staleTokenIsRefreshedAndSentAgain() {
        // After expireTokens the first call is refused, renewed and sent again; the token changes
        // and is saved to AppConfig, while the refresh token stays the same.
        String refresh = AppConfig.getRefreshToken(app);
        String old = client.getToken();
        stub.server.expireTokens();
        assertEquals("notes.txt", client.getFileInfo("notes.txt", mount, "").getFullPath());
        assertNotEquals(old, client.getToken());
        assertEquals(client.getToken(), AppConfig.getToken(app));
        assertEquals(refresh, AppConfig.getRefreshToken(app));

        stub.server.expireTokens();
        // addFolder, which takes a Context, gets the same renewal, and the new folder then reads
        // back as a directory (dir 1).
        assertEquals(200, client.addFolder(mount, "plans", "", 0, app, 0).getCode());
        assertEquals(1, client.getFileInfo("plans", mount, "").getDir());

        // an API task: the retry carries the new token and a sign over it
        stub.server.expireTokens();
        Screen screen = new Screen();
        // renameFile runs as a task that reports to screen; success is also checked on the stub,
        // where readme.txt now holds the bytes of notes.txt.
        client.renameFile(mount, "notes.txt", "readme.txt", screen);
        assertEquals(200, ((FileOperationResult) screen.await()).getCode());
        assertArrayEquals("hello".getBytes(), readFile("readme.txt"));
    }

    /**
     * When the refresh is refused too, the saved account logs in again and the call is sent a third
     * time; after a password change elsewhere that fails, and the call gives null.
     */
    @Test
    public void secondRefusalLogsInAgain() throws Exception {
        // Saves alice and her password in AccountManager under the type that the final assertion
        // counts, giving the re-login step credentials to use.
        AccountManager.get(app).addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
        staleSession();
        // With both the token and the refresh token refused, the listing still succeeds by logging
        // in again and shows the two files from signIn.
        FileListData list = client.getFileList(app, mount, "");
        assertEquals(200, list.getCode());
        assertEquals(2, list.getFileList().size());
        staleSession();
        Screen screen = new Screen();
        client.deleteFile(mount, "plan.txt", screen);
        assertEquals(200, ((BaseResponse) screen.await()).getCode());
        // readFile gives null for a deleted file, which shows that the task's delete reached the
        // server.
        assertNull(readFile("plan.txt"));

        // After the password is changed on the server, the saved password fails, so the
        // synchronous call returns null and the task reports null.
        changePassword("alice@example.com", "changed");
        staleSession();
        assertNull(client.getFileList(app, mount, ""));
        staleSession();
        screen = new Screen();
        client.deleteFile(mount, "notes.txt", screen);
        assertNull(screen.await());
        assertNotNull(readFile("notes.txt"));
        // The failed re-login leaves the saved account in place, and exactly one remains.
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.velvovik.yunku.cywp").length);
    }

    /** The server's error_code and error_msg reach the task's callback. */
    @Test
    public void refusalsReachTheCallback() {
        Screen screen = new Screen();
        // Renaming onto an existing name gives 409, with the server's message passed through
        // unchanged.
        client.renameFile(mount, "notes.txt", "plan.txt", screen);
        FileOperationResult clash = (FileOperationResult) screen.await();
        assertEquals(409, clash.getCode());
        assertEquals("same name exists: plan.txt", clash.getErrorMsg());

        screen = new Screen();
        client.deleteFile(mount, "gone.txt", screen);
        BaseResponse missing = (BaseResponse) screen.await();
        assertEquals(404, missing.getCode());
        assertEquals(40402, missing.getErrorCode());
        assertEquals("file not found", missing.getErrorMsg());

        // bob joins the library as member type 5; the server refuses his delete with 403 / 40300
        // and the file stays.
        int bob = stub.server.createAccount("bob", "bob@example.com", "pw");
        stub.server.addMember(mount, bob, 5);
        client.loginWithPasswordSync("bob", "pw");
        screen = new Screen();
        client.deleteFile(mount, "notes.txt", screen);
        BaseResponse denied = (BaseResponse) screen.await();
        assertEquals(403, denied.getCode());
        assertEquals(40300, denied.getErrorCode());
        assertNotNull(readFile("notes.txt"));
    }

    /** The parsers of the main responses: login, account, listing, file info, URLs, upload info, servers, updates, members, app update. */
    @Test
    public void parsesMainResponses() throws Exception {
        // An enterprise library with one file inside a folder, plus bob as a type 4 member, give
        // the listing, member and update parsers something to read.
        int ent = stub.server.createEnterprise("Acme", member);
        int team = stub.server.createLibrary("Team", ent, member);
        stub.server.putFile(team, "reports/q1.txt", "first quarter".getBytes(), member);
        int bob = stub.server.createAccount("bob", "bob@example.com", "pw");
        stub.server.addMember(team, bob, 4);

        // Logging in by email gives the same account id as the name login in signIn, and the
        // refresh token is saved.
        OAuthData login = client.loginWithPasswordSync("alice@example.com", "secret");
        assertEquals(member, login.getAccountId());
        assertEquals(login.getRefreshToken(), AppConfig.getRefreshToken(app));
        AccountInfoData account = client.getAccountInfo(app);
        assertEquals("alice", account.getMemberName());
        assertEquals("alice@example.com", account.getEmail());
        assertEquals(String.valueOf(member), AppConfig.loadAccountId(app));

        // The root listing holds the folder "reports/" (trailing slash, dir 1); the folder's own
        // listing holds q1.txt with its parent and a size of 13, the length of "first quarter".
        FileInfo folder = client.getFileList(app, team, "").getFileList().get(0);
        assertEquals("reports/", folder.getFullPath());
        assertEquals(1, folder.getDir());
        assertTrue(folder.getPermission().canDelete());
        FileInfo q1 = client.getFileList(app, team, "reports/").getFileList().get(0);
        assertEquals("reports/q1.txt", q1.getFullPath());
        assertEquals("reports/", q1.getParent());
        assertEquals(13, q1.getFileSize());
        assertEquals("alice", q1.getLastMemberName());
        // A lookup by hash with an empty path finds the same file.
        assertEquals("reports/q1.txt", client.getFileInfo("", team, q1.getHash()).getFullPath());
        // The first download URI serves the file's content directly.
        try (InputStream in = new URL(client.getFileUrls(team, "reports/q1.txt").getUris()[0]).openStream()) {
            assertArrayEquals("first quarter".getBytes(), in.readAllBytes());
        }
        // Asking to upload content whose hash the server already holds gives state 1; an unknown
        // 40-character hash gives state 0 and the server to send the bytes to, here the stub
        // itself.
        assertEquals(1, client.getUploadInfo(team, "copy.txt", q1.getFileHash(), 13, app, 0).getState());
        FileOperationResult upload = client.getUploadInfo(team, "new.txt", "0123456789012345678901234567890123456789", 9, app, 0);
        assertEquals(0, upload.getState());
        assertEquals("http://" + stub.address, upload.getServer());

        // The chat server list points at the stub's own port on 127.0.0.1.
        ServerInfo chat = client.getChatServers().getServers().get(0);
        assertEquals(stub.server.getPort(), chat.getPort());
        assertEquals("127.0.0.1", chat.getHost());
        stub.server.addUpdateMessage(member, team, "an invitation", "accept", "reject");
        MessageListData updates = client.getUpdates();
        assertEquals(1, updates.getList().size());
        assertEquals(team, updates.getList().get(0).getMountId());
        // The invitation's two options, "accept" and "reject", become the message's option list.
        assertEquals(2, updates.getList().get(0).getOptDataList().size());
        List<Member> members = client.getGroupMembers(team, ent, 0).getMembers();
        assertEquals(2, members.size());
        // The test does not rely on member order and picks bob by id.
        Member second = members.get(0).getMemberId() == bob ? members.get(0) : members.get(1);
        assertEquals("bob", second.getMemberName());
        assertEquals(4, second.getType());

        // With no newer version set, the check gives 304; after setAppUpdate it gives the file
        // name and a download URL on the stub.
        assertEquals(304, client.checkAppUpdate("1.0").getCode());
        stub.server.setAppUpdate("2.0", "cywp-2.0.apk", "apk".getBytes());
        UserInfo update = client.checkAppUpdate("1.0");
        assertEquals("cywp-2.0.apk", update.getFileName());
        assertTrue(update.getUrl().startsWith("http://" + stub.address));
    }

    /** Access tokens go stale and the refresh token is no longer accepted either. */
    private void staleSession() {
        stub.server.expireTokens();
        // Both the client's copy and the saved copy of the refresh token are replaced, so neither
        // holds a valid one.
        client.refreshToken = "stale";
        AppConfig.setRefreshToken(app, "stale");
    }

    /**
     * The app's "forgot password" request, then the reset page of the mail the server "sent" (a file in
     * outbox/ of the stub's data folder).
     */
    private void changePassword(String email, String password) throws Exception {
        // With an email, fetchMemberInfo starts the reset mail; its callback is not awaited, and
        // the wait is on the outbox file instead.
        client.fetchMemberInfo(new Screen(), email);
        File outbox = new File(stub.dir, "outbox");
        // Waits for exactly one mail; the code is the run of word characters that follows "code="
        // in it.
        Wait.until(() -> outbox.list() != null && outbox.list().length == 1);
        Matcher code = Pattern.compile("code=(\\w+)").matcher(new String(Files.readAllBytes(outbox.listFiles()[0].toPath())));
        assertTrue(code.find());
        HttpURLConnection reset = (HttpURLConnection) new URL("http://" + stub.address + "/account/reset").openConnection();
        reset.setDoOutput(true);
        // The body is a form with the code and the URL-encoded new password; setDoOutput(true)
        // turns the request into a POST.
        reset.getOutputStream().write(("code=" + code.group(1) + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes());
        assertEquals(200, reset.getResponseCode());
    }

    private byte[] readFile(String path) {
        try {
            return stub.server.readFile(mount, path);
        } catch (Exception e) {
            // Any failure reading from the stub becomes an AssertionError and fails the test, so
            // callers need not declare it.
            throw new AssertionError(e);
        }
    }
}
