/*
 * Checks the photo back-up end to end. The setup turns on back-up for a DCIM folder and a library,
 * a content provider answers picture queries with one file, and the connectivity, battery and
 * power broadcasts the system would send decide whether SyncService is started, stopped or paused.
 * appStarts opens and closes the main screen, and networkChanged sends one connectivity broadcast.
 * Each returns the start intent the app produced, or null, so a test can tell when the service
 * would run. Results are read from the stub server and from SyncManager's status column.
 */
package com.velvovik.library.services;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;

import com.velvovik.cloud.FreshStatics;
import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.R;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.net.SyncManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private Context context;
    private int mountId;

    /** The phone's picture store: one photo under DCIM. */
    public static class Pictures extends ContentProvider {
        /**
         * Set by the test before the provider is registered, because query reads it and the file's
         * length on every call.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets the same single row, whatever its projection or selection, sized
            // from the file on disk.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "title", "_display_name", "mime_type",
                    "date_modified", "_size", "datetaken"});
            c.addRow(new Object[]{1, path, "IMG_1", "IMG_1.jpg", "image/jpeg", "1700000000", new File(path).length(),
                    1700000000000L});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void signIn() throws Exception {
        FreshStatics.reset();
        context = AppContext.getInstance();
        int member = stub.server.createAccount("alice", "alice@example.com", "secret");
        mountId = stub.server.createLibrary("Phone", 0, member);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        CloudClient.getInstance().initAccount();
        // The two flags are static and carry over between tests, so both are cleared before each
        // one.
        SyncService.isLowPower = false;
        SyncService.isCharging = false;
        // commit writes the preferences at once, so they are in place before the app reads them.
        context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("synced", true)
                .putInt("sync_mount_id", mountId).putString("sync_dirs", AppConfig.externalStorageDir + "/DCIM")
                .putBoolean("SyncImage", true).commit();
    }

    /** Job 60: the app starts on Wi-Fi with "Wi-Fi only" on, starts the back-up, and the new photo lands in the library. */
    @Test
    public void backsUpPhotos() throws Exception {
        // The photo sits in a subfolder of the DCIM folder set in sync_dirs.
        File photo = new File(AppConfig.externalStorageDir, "DCIM/Camera/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "jpeg data".getBytes());
        Pictures.path = photo.getPath();
        // The provider is registered under the "media" authority, so picture queries reach it.
        Robolectric.setupContentProvider(Pictures.class, "media");

        prefs().putBoolean("SyncWifi", true).commit();
        // On Wi-Fi the connectivity broadcast alone starts nothing here. Opening the main screen
        // starts the service.
        assertNull(networkChanged(ConnectivityManager.TYPE_WIFI));
        Intent start = appStarts(SyncService.class);
        assertEquals(SyncService.class.getName(), start.getComponent().getClassName());
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, start).create();
        String remote = AppConfig.getSyncPath() + "/IMG_1.jpg";
        // read returns null until the server has the file, so the wait can poll it.
        Wait.until(() -> read(remote) != null);
        assertArrayEquals("jpeg data".getBytes(), read(remote));
        // The local record reaches status 3 only after the upload, so the test waits for it
        // separately.
        Wait.until(() -> syncStatus(photo.getPath()) == 3);
        service.destroy();
    }

    /** Wi-Fi only stops the back-up on a mobile network; low battery pauses it until the phone charges. */
    @Test
    public void wifiOnlyAndBatteryRules() throws Exception {
        prefs().putBoolean("SyncWifi", true).commit();
        // Robolectric's default network is mobile, so with Wi-Fi only on, opening the main screen
        // does not start SyncService.
        assertNull(appStarts(SyncService.class)); // the app starts on a mobile network (Robolectric's)
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
        assertTrue(AppContext.getInstance().isSyncEnabled());
        networkChanged(ConnectivityManager.TYPE_MOBILE);
        // A mobile network broadcast turns back-up off while Wi-Fi only is set.
        assertFalse(AppContext.getInstance().isSyncEnabled());
        // fifty back-up files wait for Wi-Fi: a pass over the waiting uploads leaves them and ends
        for (int i = 0; i < 50; i++) {
            File file = new File(AppConfig.externalStorageDir, "DCIM/" + i + ".txt");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), String.valueOf(i).getBytes());
            // The fourth argument is true here, which marks these as back-up uploads.
            assertTrue(SyncFileStore.getInstance().addUpload(context, Uri.fromFile(file), mountId, "", true, 0L, false));
        }
        SyncFileStore.getInstance().resumeUploads();
        // The pass over waiting uploads leaves all 50 listed and stops the service.
        assertEquals(50, SyncFileStore.getInstance().queryFiles("", mountId, true).size());
        assertEquals(SyncService.class.getName(),
                shadowOf(AppContext.getInstance()).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        prefs().putBoolean("SyncWifi", false).putBoolean("SynLowPowerFlag", true).commit();
        // With Wi-Fi only off, the same mobile broadcast now starts the service.
        assertEquals(SyncService.class.getName(), networkChanged(ConnectivityManager.TYPE_MOBILE).getComponent().getClassName());
        service = Robolectric.buildService(SyncService.class).create();
        // Level 20 out of scale 100, with the low power flag set, brings up the low power message
        // and turns back-up off. A mobile broadcast then starts nothing.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20).putExtra("scale", 100));
        Wait.idle(100);
        assertEquals(context.getString(R.string.tip_is_low_power), ShadowToast.getTextOfLatestToast());
        assertFalse(AppContext.getInstance().isSyncEnabled());
        assertNull(networkChanged(ConnectivityManager.TYPE_MOBILE));

        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Wait.idle(100);
        assertEquals(SyncService.class.getName(), networkChanged(ConnectivityManager.TYPE_MOBILE).getComponent().getClassName());
        assertTrue(AppContext.getInstance().isSyncEnabled());
        service.destroy();
    }

    private SharedPreferences.Editor prefs() {
        return context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    /** The system's connectivity broadcast for a connected network of this type; the service it starts, if any. */
    private Intent networkChanged(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected network of the given type as active, so the app reads it when the
        // broadcast comes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        // Clearing first means the returned intent can only come from this broadcast.
        shadowOf(AppContext.getInstance()).clearStartedServices();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is handled off the test thread, so the test gives it time before it reads
        // what was started.
        Wait.idle(100);
        return shadowOf(AppContext.getInstance()).getNextStartedService();
    }

    /** The app opens its main screen (closed again); the intent it started the service with, or null. */
    private Intent appStarts(Class<?> type) {
        shadowOf(AppContext.getInstance()).clearStartedServices();
        // Runs the main screen's whole lifecycle and then filters by class, because other services
        // may start too.
        Robolectric.buildActivity(MainViewActivity.class).setup().pause().stop().destroy();
        return shadowOf(AppContext.getInstance()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(type.getName())).findFirst().orElse(null);
    }

    private int syncStatus(String path) {
        Cursor c = SyncManager.findByUriPath(path);
        try {
            // Returns -1 when the path has no row, so a wait keeps polling until the record
            // exists.
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("status")) : -1;
        } finally {
            c.close();
        }
    }

    private byte[] read(String path) {
        try {
            return stub.server.readFile(mountId, path);
        } catch (Exception e) {
            // An exception means the file is not there yet. Returning null lets callers poll
            // instead of failing.
            return null;
        }
    }
}
