package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.IdRes;
import com.velvovik.yunku.cywp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Job 20: a new note from the add menu is named, zipped and uploaded into the folder shown. */
    @Test
    public void newNoteIsNamedAndUploaded() throws Exception {
        int member = stub.server.createAccount("alice", "alice@example.com", "secret");
        int team = stub.server.createLibrary("Docs", stub.server.createEnterprise("Acme", member), member);
        stub.server.putFile(team, "plans/old.txt", "x".getBytes(), member);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        CloudClient.getInstance().initAccount();
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.setFullPath(context, "plans/");
        AppConfig.setMountId(context, team);

        GKNoteEditorActivity editor = Robolectric.buildActivity(GKNoteEditorActivity.class,
                new Intent(context, GKNoteEditorActivity.class)).setup().get();
        WebView webView = editor.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("function getContent()"));
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("javascript:setContent('');", web.getLastLoadedUrl());

        shadowOf(editor).clickMenuItem(R.id.btn_menu_save_note);
        assertEquals("getContent()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>Buy milk</p>\"");

        // A name typed and erased again is refused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.dialog_edit);
        TextView check = dialog.findViewById(R.id.dialog_check);
        name.setText("a");
        name.setText("");
        assertEquals(View.VISIBLE, check.getVisibility());
        assertEquals(editor.getString(R.string.tip_name_contain_special_char), check.getText().toString());
        assertFalse(dialog.findViewById(IdRes.alert_dialog_ok).isEnabled());

        name.setText("shopping");
        dialog.findViewById(IdRes.alert_dialog_ok).performClick();
        Wait.until(editor::isFinishing);
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("plans/shopping.gknote", back.getStringExtra("redirect_file_path"));
        Wait.until(() -> read(team, "plans/shopping.gknote") != null);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(read(team, "plans/shopping.gknote")));
        ZipEntry entry = zip.getNextEntry();
        assertEquals("index.html", entry.getName());
        assertEquals("<p>Buy milk</p>", new String(zip.readAllBytes(), "UTF-8"));
    }

    private byte[] read(int mountId, String path) {
        try {
            return stub.server.readFile(mountId, path);
        } catch (Exception e) {
            return null;
        }
    }
}
