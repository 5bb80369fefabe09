/*
 * Drives a Markdown file through preview, edit and save against the stub server. A file list
 * screen is seeded with one Markdown file, and tapping it yields an intent for the preview
 * activity, which the test builds itself. The test checks the page handed to the WebView, switches
 * between the edit and preview menu items, and saves. It then waits until the stub server holds
 * the new text and checks the intent that returns to the main screen.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarkdownNoteTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private FileListScreen screen;

    @After
    public void tearDown() {
        screen.close();
    }

    /** Job 21: a Markdown file opens rendered; edited and saved, it is uploaded as its new version. */
    @Test
    public void markdownViewEditSave() throws Exception {
        screen = new FileListScreen(stub).put("readme.md", "# Plan\n\n- one\n".getBytes());
        // The tap only records the started activity; nextStarted hands back its intent so the test
        // can build the preview activity from it.
        screen.open("readme.md");
        screen.tap("readme.md");
        Intent intent = screen.nextStarted();
        assertEquals(MDNotePreviewActivity.class.getName(), intent.getComponent().getClassName());
        MDNotePreviewActivity note = Robolectric.buildActivity(MDNotePreviewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) note.findViewById(R.id.webview));
        // Page data loaded with this base URL resolves its relative references against the app's
        // bundled markdown assets.
        assertEquals("file:///android_asset/markdown/", web.getLastLoadDataWithBaseURL().baseUrl);
        String page = web.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<meta charset=\"UTF-8\">"));
        // The raw Markdown text, not HTML made from it, is embedded verbatim as the content of a
        // textarea.
        assertTrue(page.contains(">" + "# Plan\n\n- one\n" + "</textarea>"));

        shadowOf(note).clickMenuItem(R.id.btn_menu_edit_md);
        EditText editor = note.findViewById(R.id.md_editor_et);
        assertEquals("# Plan\n\n- one\n", editor.getText().toString());
        editor.setText("# Plan\n\n- one\n- two\n");
        // preview renders the edit and stays, without asking to discard it
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(note).clickMenuItem(R.id.btn_menu_preview_md);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("- two\n</textarea>"));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(note.isFinishing());
        shadowOf(note).clickMenuItem(R.id.btn_menu_edit_md);
        editor = note.findViewById(R.id.md_editor_et);
        assertEquals("# Plan\n\n- one\n- two\n", editor.getText().toString());
        shadowOf(note).clickMenuItem(R.id.btn_menu_save_md);
        // Saving uploads in the background, so the test polls the stub server until the stored
        // bytes equal the edited text.
        Wait.until(() -> "# Plan\n\n- one\n- two\n".equals(new String(screen.read("readme.md"))));
        Intent back = shadowOf(note).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), back.getComponent().getClassName());
        // The returning intent names the saved file by path.
        assertEquals("readme.md", back.getStringExtra("redirect_file_path"));
    }
}
