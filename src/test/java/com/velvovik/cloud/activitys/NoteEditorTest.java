/*
 * Tests the note editor for .gknote files, which are zip archives holding index.html and resource
 * entries. One test creates a note from the add menu, the other edits an existing note opened from
 * the file list. Robolectric runs no page scripts, so each test calls onPageFinished itself. It
 * also answers the getContent() evaluation by feeding the callback a JSON-quoted string. The zip
 * and unzip helpers build the seeded archive and read back what the stub server stored.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Views;
import com.velvovik.cloud.Wait;
import com.velvovik.library.ApiClient;
import com.velvovik.library.IdRes;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private FileListScreen screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.close();
        }
    }

    /** Job 20: a new note from the add menu is named, zipped and uploaded into the folder shown. */
    @Test
    public void newNoteIsNamedAndUploaded() throws Exception {
        // Seeding a file under plans creates the folder the new note must land in.
        screen = new FileListScreen(stub).put("plans/old.txt", "x".getBytes());
        screen.open("plans");
        screen.tap("plans");
        // Waiting for old.txt confirms the list now shows the inside of plans.
        Wait.until(() -> screen.row("old.txt") != null);
        screen.main.findViewById(R.id.filelist_add_btn).performClick();
        GridView grid = Views.find(
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), GridView.class);
        // Grid item 4 of the add menu is the one that starts the note editor, as the class check
        // below confirms.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        Intent intent = screen.nextStarted();
        assertEquals(GKNoteEditorActivity.class.getName(), intent.getComponent().getClassName());
        GKNoteEditorActivity editor = Robolectric.buildActivity(GKNoteEditorActivity.class, intent).setup().get();
        WebView webView = editor.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("function getContent()"));
        // The page load is finished by hand; for a new note the editor then pushes empty content
        // into the page.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("javascript:setContent('');", web.getLastLoadedUrl());

        shadowOf(editor).clickMenuItem(R.id.btn_menu_save_note);
        assertEquals("getContent()", web.getLastEvaluatedJavascript());
        // JavaScript results arrive JSON-encoded, so the HTML comes wrapped in double quotes that
        // the saved file must not contain.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>Buy milk</p>\"");

        // A name typed and erased again is refused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.dialog_edit);
        TextView check = dialog.findViewById(R.id.dialog_check);
        name.setText("a");
        // Typing and then erasing makes the name check run on an empty name, which shows the
        // special-character tip and disables OK.
        name.setText("");
        assertEquals(View.VISIBLE, check.getVisibility());
        assertEquals(editor.getString(R.string.tip_name_contain_special_char), check.getText().toString());
        assertFalse(dialog.findViewById(IdRes.alert_dialog_ok).isEnabled());

        name.setText("shopping");
        dialog.findViewById(IdRes.alert_dialog_ok).performClick();
        Wait.until(editor::isFinishing);
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), back.getComponent().getClassName());
        // The redirect path is the shown folder, the typed name and the .gknote extension.
        assertEquals("plans/shopping.gknote", back.getStringExtra("redirect_file_path"));
        Wait.until(() -> screen.read("plans/shopping.gknote") != null);
        // The quotes from the JavaScript result are gone; index.html holds the bare HTML.
        assertEquals("<p>Buy milk</p>", unzip(screen.read("plans/shopping.gknote")).get("index.html"));
    }

    /** Job 20: a note opened from the file list is locked while edited, saved with its resources, unlocked. */
    @Test
    public void noteFromFileListIsLockedEditedAndSaved() throws Exception {
        byte[] zip = zip("<p>old</p>");
        screen = new FileListScreen(stub).put("todo.gknote", zip);
        screen.open("todo.gknote");
        screen.tap("todo.gknote");
        Intent intent = screen.nextStarted();
        assertEquals(GKNoteEditorActivity.class.getName(), intent.getComponent().getClassName());
        // The intent marks this note as opened for editing rather than newly created.
        assertTrue(intent.getBooleanExtra("gknote_edit", false));
        GKNoteEditorActivity editor = Robolectric.buildActivity(GKNoteEditorActivity.class, intent).setup().get();
        WebView webView = editor.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        // The note is fetched in the background before the page data is loaded.
        Wait.until(() -> web.getLastLoadDataWithBaseURL() != null);
        // While the editor is open the file on the server carries a nonzero lock.
        assertTrue(ApiClient.getInstance().getFileInfo("todo.gknote", screen.team, "").getLock() > 0);
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("javascript:setContent('<p>old</p>');", web.getLastLoadedUrl());

        shadowOf(editor).clickMenuItem(R.id.btn_menu_save_note);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>new</p>\"");
        Wait.until(editor::isFinishing);
        // Waits until the stored bytes differ from the seeded archive, meaning the upload has
        // landed.
        Wait.until(() -> !Arrays.equals(screen.read("todo.gknote"), zip));
        Map<String, String> saved = unzip(screen.read("todo.gknote"));
        assertEquals("<p>new</p>", saved.get("index.html"));
        // The resource entry from the original archive is kept in the saved note.
        assertEquals("image", saved.get("resource/pic.txt"));
        // Saving releases the lock, back to zero.
        assertEquals(0, ApiClient.getInstance().getFileInfo("todo.gknote", screen.team, "").getLock());
    }

    /**
     * Writes index.html and then resource/pic.txt; closing the stream finishes the archive before
     * its bytes are taken.
     */
    private static byte[] zip(String html) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write(html.getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("resource/pic.txt"));
        zip.write("image".getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Reads every entry into a map from entry name to its UTF-8 text; readAllBytes stops at the
     * end of the current entry, and a repeated name keeps the last one.
     */
    private static Map<String, String> unzip(byte[] data) throws Exception {
        Map<String, String> entries = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            entries.put(entry.getName(), new String(zip.readAllBytes(), "UTF-8"));
        }
        return entries;
    }

}
