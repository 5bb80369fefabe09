/*
 * Drives the main screen's add menu through its camera and sound-recorder entries and checks that
 * what each returns is uploaded to the library shown, byte for byte, and then appears as a row.
 * Media is registered for the "media" authority, so the camera's insert into MediaStore creates a
 * real file under the external storage dir, and later queries and reads of that uri lead back to
 * the same file. The static Media.file joins the camera's write to the test's final byte
 * comparison. Before each test, fresh calls FreshStatics.reset() and then builds a MainScreen on
 * the rule's stub server; close ends that screen afterwards.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.velvovik.cloud.FreshStatics;
import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.camera.CameraActivity;
import com.velvovik.cloud.fragmentitem.FileListFragment;
import com.velvovik.library.AppConfig;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureUploadTest {
    /**
     * Each test gets its own stub server; both MainScreen and read() reach it through this rule.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();
    private MainScreen screen;

    /** The phone's media store: rows are files under DCIM/Camera, named by their display name. */
    public static class Media extends ContentProvider {
        /**
         * Set by insert and read by query, openFile and the test itself, so an insert has to come
         * before any of them; it is static because the test only holds the class, not the instance
         * the provider framework makes.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the DISPLAY_NAME value is kept, so every picture lands directly under
            // DCIM/Camera with that name.
            file = new File(AppConfig.externalStorageDir, "DCIM/Camera/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // The parent folders are made here so that opening the file for writing later can
            // create it.
            file.getParentFile().mkdirs();
            // The id is always 1, because the provider holds a single row at a time: whatever the
            // last insert named.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds exactly one row, with the columns the caller asked for.
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // DATA gets the full path and every other column gets the bare name; for example,
                // the projection {DATA, DISPLAY_NAME} yields {the full path, the file name}.
                row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? file.getPath() : file.getName();
            }
            c.addRow(row);
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string the caller passes, such as "w" or "r", is turned into
            // ParcelFileDescriptor flags and applied to the one file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG image.
            return "image/jpeg";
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
    public void fresh() throws Exception {
        FreshStatics.reset();
        screen = new MainScreen(stub);
    }

    @After
    public void close() {
        screen.close();
    }

    /** Job 15: the add menu's photo item opens the app's camera; the picture goes up to the folder shown and is highlighted. */
    @Test
    public void takePhoto() throws Exception {
        // MediaStore's authority is "media", so the camera screen's inserts, queries and opens on
        // MediaStore uris reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        // Adds the camera flash feature to the package manager, so the camera screen sees a device
        // that has a flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(flash);
        MainViewActivity main = screen.open();
        // Read before the capture starts: this is the library the picture has to end up in.
        int mountId = FileListFragment.getInstance().getMountId();

        // Item 2 of the add menu is the photo entry.
        FileUploadActivityTest.addMenu(main, 2);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Checks that the capture intent resolves to the app's own CameraActivity and not to some
        // other camera app.
        assertEquals(CameraActivity.class.getName(),
                main.getPackageManager().resolveActivity(capture, 0).activityInfo.name);
        // Robolectric records started activities but does not launch them, so the camera screen is
        // built here from a copy of the intent it was given.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(capture)).setup().get();
        Wait.idle(100);
        View shutter = camera.findViewById(R.id.take_pic_imgbtn);
        shutter.setPressed(true);
        // The camera device sits in the private field "camera"; the shadow needs that instance to
        // fire its autofocus callback.
        Field field = CameraActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera device = (Camera) field.get(camera);
        // The shutter is pressed and focus reports success before the click, so the click arrives
        // in the same order a real press would produce.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        shutter.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // Hands the camera's result back to the main screen, as the system would on return.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        String name = Media.file.getName();
        // read() returns null until the upload has landed, so the loop waits on that.
        Wait.until(() -> read(mountId, name) != null);
        assertArrayEquals(Files.readAllBytes(Media.file.toPath()), read(mountId, name));
        Wait.until(() -> screen.rows().contains(name));
    }

    /** Job 16: the add menu's recording item asks the recorder; what it returns goes up to the folder shown. */
    @Test
    public void recordAudio() throws Exception {
        MainViewActivity main = screen.open();
        int mountId = FileListFragment.getInstance().getMountId();
        // The recording is written before the menu is used; the recorder's answer is nothing more
        // than this file's uri.
        File recording = new File(AppConfig.externalStorageDir, "Recordings/memo.amr");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), "#!AMR voice".getBytes());

        // Item 3 of the add menu is the recording entry.
        FileUploadActivityTest.addMenu(main, 3);
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, record.getAction());
        shadowOf(main).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recording)));
        Wait.until(() -> read(mountId, "memo.amr") != null);
        assertArrayEquals("#!AMR voice".getBytes(), read(mountId, "memo.amr"));
        Wait.until(() -> screen.rows().contains("memo.amr"));
    }

    /**
     * Any exception from the stub server, including one for a missing file, becomes null, so the
     * Wait.until polls read null as not uploaded yet.
     */
    private byte[] read(int mountId, String path) {
        try {
            return stub.server.readFile(mountId, path);
        } catch (Exception e) {
            return null;
        }
    }
}
