/*
 * Checks that the transfer service resumes a half-finished download and clears stale upload rows.
 * Rows are written straight into the transfer content provider and their status is read back.
 * insert builds a row in the shape TransferDao writes, and status reads it back or gives -1 once
 * the row is gone. sha1 gives the hex hash from which the app's local file path is derived.
 */
package com.velvovik.cloud.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.velvovik.cloud.FreshStatics;
import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.database.NetInfoColumns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void fresh() throws Exception {
        FreshStatics.reset();
    }

    /**
     * Job 60: the main screen starts the transfer service, which picks up a download an earlier
     * run left half done and goes on from the bytes already on the phone; stale upload rows are
     * cleared; the app's network broadcast makes it look again.
     */
    @Test
    public void resumesInterruptedDownload() throws Exception {
        int member = stub.server.createAccount("alice", "alice@example.com", "secret");
        int mountId = stub.server.createLibrary("Docs", 0, member);
        // 200000 bytes from a fixed seed, so every run uses the same file content.
        byte[] data = new byte[200000];
        new Random(7).nextBytes(data);
        stub.server.putFile(mountId, "big.bin", data, member);
        stub.server.putFile(mountId, "small.txt", "small".getBytes(), member);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        CloudClient.getInstance().initAccount();
        Context context = AppContext.getInstance();

        String hash = sha1(data);
        // Writes the first 65536 bytes to the path the app uses for this hash, leaving a partial
        // copy on the phone for the service to find.
        Files.write(new File(AppConfig.getFilePath(hash)).toPath(), Arrays.copyOf(data, 65536));
        long download = insert(context, 1, "big.bin", AppConfig.getFilePath(hash), hash, data.length, mountId);
        // An upload row whose source file does not exist; after the service runs, status must
        // return -1, meaning the row was deleted.
        long upload = insert(context, 2, "file:///gone.txt", "gone.txt", "", 3, mountId);

        Robolectric.buildActivity(MainViewActivity.class).setup();
        Intent start = shadowOf(AppContext.getInstance()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The service is only created, with no start command. The test waits for status 4 on the
        // download row, and then the file on disk must match all 200000 bytes.
        Robolectric.buildService(DownloadService.class, start).create();
        Wait.until(() -> status(context, download) == 4);
        assertArrayEquals(data, Files.readAllBytes(new File(AppConfig.getFilePath(hash)).toPath()));
        assertEquals(-1, status(context, upload));

        String small = sha1("small".getBytes());
        long later = insert(context, 1, "small.txt", AppConfig.getFilePath(small), small, 5, mountId);
        // A new row is added after the first pass, and the app's action_net broadcast must make
        // the service pick it up.
        context.sendBroadcast(new Intent("com.velvovik.cloud.action_net"));
        Wait.until(() -> status(context, later) == 4);
        assertArrayEquals("small".getBytes(), Files.readAllBytes(new File(AppConfig.getFilePath(small)).toPath()));
    }

    /** A transfer row as TransferDao writes it, left pending (downloads) or running (uploads). */
    private static long insert(Context context, int type, String uri, String data, String hash, long total, int mountId) {
        ContentValues values = new ContentValues();
        values.put("uri", uri);
        values.put("_data", data);
        values.put("title", new File(data).getName());
        // Downloads go in with status 1 and uploads with status 3; server_path is set only for
        // uploads, to the data argument.
        values.put("status", type == 1 ? 1 : 3);
        values.put("filehash", hash);
        values.put("total", total);
        values.put("type", type);
        values.put("mount_id", mountId);
        values.put("server_path", type == 2 ? data : null);
        values.put("account", AppConfig.loadAccountId(context));
        // The provider returns the new row's URI, and its last segment is the row id that status
        // looks up.
        return Long.parseLong(context.getContentResolver().insert(NetInfoColumns.CONTENT_URI, values).getLastPathSegment());
    }

    private static int status(Context context, long id) {
        Cursor c = context.getContentResolver().query(NetInfoColumns.CONTENT_URI, new String[]{"status"},
                "_id = ?", new String[]{String.valueOf(id)}, null);
        try {
            // Returns -1 when no row has that id; the cursor is closed on both paths.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each byte of the SHA-1 digest becomes two lowercase hex digits, giving a 40-character
        // string; %02x keeps the leading zero, so byte 0x0a gives 0a.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
