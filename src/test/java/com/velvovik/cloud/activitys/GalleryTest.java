/*
 * Robolectric tests for the picture viewer, run against the stub server from StubServerRule. The
 * first test builds a folder of two generated PNGs and a text file. It taps a picture and builds
 * GalleryUrlActivity from the intent the list started. It then checks the page count, the title
 * bar, paging and saving to the album. It also covers a whole list passed in the intent, a
 * thumbnail streamed by a local HttpServer, and a path that is no longer in the folder. The second
 * test reaches the viewer through the offline list and sends the cached file. Each test stores its
 * FileListScreen in screen, which tearDown closes.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.gallery.item.ImageItemView;
import com.velvovik.library.gallery.touchwedgit.GalleryViewPager;
import com.velvovik.yunku.cywp.R;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    /**
     * Assigned at the start of each test. tearDown dereferences it, so a test must set it before
     * anything else can throw.
     */
    private FileListScreen screen;

    @After
    public void tearDown() {
        screen.close();
    }

    /** Jobs 22, 23: a tapped picture shows full screen among its folder's pictures, pages on, goes to the album. */
    @Test
    public void galleryShowsPagesAndSavesToAlbum() throws Exception {
        // The two widths, 300 and 120, differ so that the later intrinsic-width checks tell which
        // picture a page decoded.
        byte[] first = png(300, 200);
        byte[] second = png(120, 80);
        // The text file sits in the same folder, so a page count of 2 shows that non-pictures are
        // left out of the gallery.
        screen = new FileListScreen(stub).put("trip/a.png", first).put("trip/b.png", second)
                .put("trip/notes.txt", "x".getBytes());
        screen.open("trip");
        screen.tap("trip");
        // The listing arrives asynchronously, so the row is polled for rather than read at once.
        Wait.until(() -> screen.row("a.png") != null);
        screen.tap("a.png");
        // Robolectric records started activities without launching them, so the intent is taken
        // here and the viewer is built by hand below. The default of 0 makes a missing
        // gallery_mode fail the check.
        Intent intent = screen.nextStarted();
        assertEquals(1, intent.getIntExtra("gallery_mode", 0));
        GalleryUrlActivity gallery = Robolectric.buildActivity(GalleryUrlActivity.class, intent).setup().get();
        // Both conditions are needed: the pager view can exist before its adapter is set.
        Wait.until(() -> gallery.findViewById(R.id.viewer) != null
                && ((GalleryViewPager) gallery.findViewById(R.id.viewer)).getAdapter() != null);
        GalleryViewPager pager = gallery.findViewById(R.id.viewer);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are looked up by the tag "iv" plus their index, so "iv0" is the first picture.
        ImageItemView page = pager.findViewWithTag("iv0");
        Wait.until(() -> page.getImageView().getVisibility() == View.VISIBLE);
        // 300 is the width of first, so page 0 shows a.png.
        assertEquals(300, page.getImageView().getDrawable().getIntrinsicWidth());
        View title = gallery.getSupportActionBar().getCustomView();
        assertEquals("1 of 2", ((TextView) title.findViewById(R.id.gallery_indexer_tv)).getText().toString());

        // Passing false jumps without smooth scrolling, which needs no animation frames. The short
        // idle lets the page-change callback update the title.
        pager.setCurrentItem(1, false);
        Wait.idle(100);
        assertEquals("2 of 2", ((TextView) title.findViewById(R.id.gallery_indexer_tv)).getText().toString());
        assertEquals("b.png", ((TextView) title.findViewById(R.id.gallery_title_tv)).getText().toString());
        ImageItemView next = pager.findViewWithTag("iv1");
        Wait.until(() -> next.getImageView().getVisibility() == View.VISIBLE);

        // The current page is b.png, so the album copy must equal second byte for byte, as checked
        // against DCIM/Camera/b.png.
        shadowOf(gallery).clickMenuItem(R.id.btn_add_cellphone_photo);
        Wait.until(() -> gallery.getString(R.string.toast_add_cellphone_photo_success).equals(ShadowToast.getTextOfLatestToast()));
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.png");
        assertArrayEquals(second, Files.readAllBytes(album.toPath()));

        // a list given whole opens on its picture though a text file comes first
        ArrayList<FileInfo> listed = SyncFileStore.getInstance().queryFiles("trip/", intent.getIntExtra("mount_id", 0), false);
        // Reversing places a.png after b.png among the pictures. With the text file skipped, the
        // picture the intent names sits second of two, which gives "2 of 2".
        Collections.reverse(listed);
        intent.putExtra("gallery_mode", 3).putParcelableArrayListExtra("file_array_list", listed);
        GalleryUrlActivity whole = Robolectric.buildActivity(GalleryUrlActivity.class, intent).setup().get();
        View wholeTitle = whole.getSupportActionBar().getCustomView();
        assertEquals("2 of 2", ((TextView) wholeTitle.findViewById(R.id.gallery_indexer_tv)).getText().toString());
        assertEquals("a.png", ((TextView) wholeTitle.findViewById(R.id.gallery_title_tv)).getText().toString());
        // a picture sent without a declared length still shows
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            // With the JDK HttpServer, a response length of 0 selects chunked encoding, so no
            // Content-Length header is sent. The handler ignores the request path and always
            // returns second.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(second);
            // Closing the exchange ends the chunked body, which lets the client finish reading.
            ex.close();
        });
        chunked.start();
        FileInfo sent = FileInfo.create(new JSONObject().put("fullpath", "trip/c.png").put("filename", "c.png")
                .put("filehash", "c").put("thumbnail", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/c?"), "trip/", null);
        // The intent still carries gallery_mode 3 from above, so this single-item list is shown
        // whole and opens on c.png.
        intent.putExtra("localFilePath", "trip/c.png").putParcelableArrayListExtra("file_array_list", new ArrayList<>(Collections.singletonList(sent)));
        ImageItemView streamed = Robolectric.buildActivity(GalleryUrlActivity.class, intent).setup().get().findViewById(R.id.viewer).findViewWithTag("iv0");
        // The wait also ends if the button becomes visible, so a failed load stops the polling
        // instead of running to the timeout. The width check below then fails.
        Wait.until(() -> streamed.getImageView().getVisibility() == View.VISIBLE || streamed.getButton().getVisibility() == View.VISIBLE);
        // Stopped before the assertion, so the port is freed even when the width check fails.
        chunked.stop(0);
        // 120 is the width of second, the bytes the chunked handler sent.
        assertEquals(120, streamed.getImageView().getDrawable().getIntrinsicWidth());
        // a picture no longer in its folder only shows a message
        intent.putExtra("gallery_mode", 1).putExtra("localFilePath", "trip/gone.png");
        Robolectric.buildActivity(GalleryUrlActivity.class, intent).setup();
        // Checked without waiting, so the toast has to be raised during setup itself.
        assertEquals(gallery.getString(R.string.tip_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    /** Job 22, offline mode: a picture kept in the cache shows from the offline list and may be sent. */
    @Test
    public void offlinePictureShowsAndSends() throws Exception {
        // A 64-pixel width that no other picture in this class uses, checked again at the end.
        byte[] picture = png(64, 48);
        screen = new FileListScreen(stub).put("pic.png", picture);
        screen.open("pic.png");
        // Sent once to another app, the picture is kept in the download cache.
        screen.row("pic.png").findViewById(R.id.file_item_drop_down_control_more).performClick();
        // Tapping "send" in the row's popup opens a chooser. The bytes are left in the download
        // cache, which the offline list reads.
        OpenFileTest.button(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                screen.main.getString(R.string.send)).performClick();
        assertEquals(Intent.ACTION_CHOOSER, screen.nextStarted().getAction());

        shadowOf(screen.main).clickMenuItem(R.id.btn_menu_offline);
        OfflineFileActivity offline = Robolectric.buildActivity(OfflineFileActivity.class, screen.nextStarted()).setup().get();
        ListView list = offline.findViewById(R.id.list);
        // Exactly one cached file is expected: the picture just sent.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A fresh row view is built from the adapter because the list may have laid out no
        // children yet.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(offline).getNextStartedActivity();
        // Mode 2 marks the offline entry, compared with 1 from the folder list.
        assertEquals(2, intent.getIntExtra("gallery_mode", 0));
        ActivityController<GalleryUrlActivity> controller = Robolectric.buildActivity(GalleryUrlActivity.class, intent).setup();
        Wait.until(() -> controller.get().findViewById(R.id.viewer) != null);
        GalleryUrlActivity gallery = controller.get();
        ImageItemView page = ((GalleryViewPager) gallery.findViewById(R.id.viewer)).findViewWithTag("iv0");
        Wait.until(() -> page.getImageView().getVisibility() == View.VISIBLE);
        assertEquals(64, page.getImageView().getDrawable().getIntrinsicWidth());

        shadowOf(gallery).clickMenuItem(R.id.btn_send_another_app);
        // The send action starts a chooser whose EXTRA_INTENT holds the actual send intent with
        // the file URI.
        Intent send = ((Intent) shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI path is read as a local file, so the shared stream must be the cached copy with
        // the original bytes.
        assertArrayEquals(picture, Files.readAllBytes(new File(stream.getPath()).toPath()));
        // The controller is kept so the viewer can be run through its lifecycle to destroy. This
        // stops it lingering past the test.
        controller.pause().stop().destroy();
    }

    /**
     * Encodes a blank RGB image of the given size as PNG bytes. Only the dimensions matter to the
     * assertions.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
