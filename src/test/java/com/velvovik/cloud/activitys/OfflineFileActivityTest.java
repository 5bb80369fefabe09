/*
 * Downloads two library files into the local cache, then opens the offline list from the main
 * menu. It checks that the list and its total text count both files. Each row is then tapped. For
 * the image it checks the gallery intent, and for the text file a view intent on a local copy. Row
 * order is not assumed; each row is checked by its file name.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.library.ApiClient;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.OfflineFileData;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineFileActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Job 36: downloaded files are listed by name and open without the server: images in the gallery. */
    @Test
    public void listAndOpenDownloadedFiles() throws Exception {
        MainScreen fixture = new MainScreen(stub);
        // The image joins the fixture's own notes.txt, whose content is read back as "hello"
        // below.
        stub.server.putFile(fixture.team, "photos/pic.png", new byte[]{1, 2, 3}, fixture.member);
        for (String path : new String[]{"notes.txt", "photos/pic.png"}) {
            // The hash and size from the server are what the cache is keyed and checked by.
            FileInfo info = ApiClient.getInstance().getFileInfo(path, fixture.team, "");
            DensityUtil.downloadFile(RuntimeEnvironment.getApplication(), fixture.team, "", info.getFileHash(),
                    info.getFileSize(), 0, path, null);
            // Downloads run in the background, so each file is awaited before the next starts.
            Wait.until(() -> DensityUtil.isFileCached(info.getFileHash(), info.getFileSize()));
        }

        MainViewActivity main = fixture.open();
        shadowOf(main).clickMenuItem(R.id.btn_menu_offline);
        OfflineFileActivity offline = Robolectric.buildActivity(OfflineFileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = offline.findViewById(R.id.list);
        // The adapter is set only once the local scan has finished.
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        assertEquals(offline.getString(R.string.format_find_many_in_total, 2),
                ((TextView) offline.findViewById(R.id.loading_view_progress_tv)).getText().toString());

        for (int i = 0; i < list.getCount(); i++) {
            OfflineFileData item = (OfflineFileData) list.getItemAtPosition(i);
            shadowOf(list).performItemClick(i);
            Intent opened = shadowOf(offline).getNextStartedActivity();
            if (item.getFileName().equals("pic.png")) {
                assertEquals(GalleryUrlActivity.class.getName(), opened.getComponent().getClassName());
                // Images open in the gallery in mode 2, with the tapped file's local path both as
                // the file shown and within the picture list.
                assertEquals(2, opened.getIntExtra("gallery_mode", 0));
                assertEquals(item.getLocalPath(), opened.getStringExtra("localFilePath"));
                assertTrue(opened.getStringArrayListExtra("pic_array_list").contains(item.getLocalPath()));
            } else {
                assertEquals("notes.txt", item.getFileName());
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                // The text file is handed out as a file named notes.txt holding the downloaded
                // content.
                File copy = new File(opened.getData().getPath());
                assertEquals("notes.txt", copy.getName());
                assertEquals("hello", new String(Files.readAllBytes(copy.toPath())));
            }
        }
    }
}
