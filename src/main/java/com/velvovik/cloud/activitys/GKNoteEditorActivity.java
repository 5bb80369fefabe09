/*
 * Shows and edits a note in a WebView. With editMode on, the bundled editor page is loaded with
 * the temp folder as base URL, and once it finishes loading NoteContentScriptRunner passes it the
 * note; otherwise the loaded content is shown as plain HTML. For an opened note, the first
 * onCreateOptionsMenu call either locks the file on the server (edit mode with a known file) or
 * loads the note through runAfterSync. Saving reads the page back with getContent(), asks for a
 * name when the note is new, then runs NoteUploadTask. Leaving while contentModified is set calls
 * unlock first, passing NoteExitCallback, instead of finishing.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.PathUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.library.web.WebViewFactory;
import com.velvovik.yunku.cywp.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;

/**
 * Viewer and editor of a ".gknote" (a zip holding index.html and its resource folder). A note
 * opened from the file list ("gknote_uri", "gknote_edit") is locked on the server while it is
 * edited; a new note (no extras) is named when it is first saved. Saving zips the page again and
 * queues its upload into the folder AppConfig.getFullPath names.
 */
public class GKNoteEditorActivity extends BaseActivity {
    /**
     * Null means a new note: onContentRead then asks for a name instead of overwriting, and
     * onCreateOptionsMenu starts no lock or load.
     */
    Uri noteUri;
    /** The note's page as last loaded or saved. */
    String content = "";
    /**
     * Defaults to true only when there is no noteUri, unless the intent sets "gknote_edit".
     */
    boolean editMode;
    /**
     * Starts as the configured folder; saveNote replaces it with the folder it is given, so later
     * steps use the chosen target.
     */
    String folderPath;
    int mountId;
    /** The note is locked on the server by this editor (set by NoteSyncCallback). */
    boolean contentModified;
    WebView webView;
    /**
     * May stay null when the store has no entry for the path; onCreateOptionsMenu then loads
     * instead of locking.
     */
    private FileInfo noteFile;
    /**
     * Stays null until the menu is first created, which makes it the flag for starting the lock or
     * load only once.
     */
    private MenuItem saveItem;
    /** The page read back from the editor for saving. */
    private String editedContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        View rootView = WebViewFactory.createWebView(this, null);
        webView = (WebView) rootView.findViewById(R.id.webview);
        // Page-load hook: NoteContentScriptRunner only runs in edit mode, and only after the
        // editor page has loaded, so the page's scripts exist when it runs.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The editor page is up: hand it the note.
                if (editMode) {
                    new NoteContentScriptRunner(GKNoteEditorActivity.this).run();
                }
            }
        });
        setContentView(rootView);

        // The note is unpacked into and zipped from the temp folder: start without another
        // note's page and resources.
        delete(new File(PathUtil.getTempDir(), "index.html"));
        delete(new File(PathUtil.getTempDir(), "resource"));
        folderPath = AppConfig.getFullPath(this);
        mountId = AppConfig.getMountId(this);
        noteUri = getIntent().getParcelableExtra("gknote_uri");
        // With no uri the default is true, so a new note opens straight in the editor; an opened
        // note defaults to the viewer.
        editMode = getIntent().getBooleanExtra("gknote_edit", noteUri == null);
        if (noteUri != null) {
            setTitle(StringUtils.getFileName(this, noteUri));
            // The key is folderPath and the file name joined with no separator added, matched
            // together with mountId.
            noteFile = SyncFileStore.getInstance().findFileByPath(
                    folderPath + StringUtils.getFileName(this, noteUri), mountId);
        } else {
            setTitle(getString(R.string.note_default_name));
            // A new note gets the editor at once; an opened note's page is shown later, from the
            // callbacks started in onCreateOptionsMenu.
            showEditor();
        }
    }

    /**
     * Deletes depth first: children go before their folder, since File.delete does not remove a
     * non-empty directory. listFiles returns null for a plain file or a missing path, which ends
     * the recursion. Failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    void showEditor() {
        // The base URL makes relative links in the page resolve inside the temp folder, where the
        // note's resource folder sits.
        webView.loadDataWithBaseURL("file://" + PathUtil.getTempDir(),
                DensityUtil.readAsset(this, "gknote/index.html", "UTF-8"), "text/html", "UTF-8", null);
    }

    void showViewer() {
        // Uses the same base as the editor, so the images and resources of content resolve the
        // same way.
        webView.loadDataWithBaseURL("file://" + PathUtil.getTempDir(), content, "text/html", "UTF-8", null);
    }

    /**
     * Loads the note (NoteLoadTask), then runs callback.
     */
    void runAfterSync(SimpleCallback callback) {
        new NoteLoadTask(this, callback).execute();
    }

    /**
     * Releases the lock first when this editor holds it.
     */
    void runAfterUpload(SimpleCallback callback) {
        if (contentModified) {
            unlock(callback);
        } else {
            callback.onDone();
        }
    }

    void saveNote(boolean overwrite, String folderPath) {
        // The new folder is stored before the upload starts, so the task and its callbacks see the
        // target folder.
        this.folderPath = folderPath;
        MessageUtil.showProgressDialog(this, getString(R.string.tip_is_handling), (AsyncTask) null);
        // Uploads editedContent as read from the page; overwrite is true for an opened note and
        // decided by the name dialog for a new one.
        new NoteUploadTask(this, editedContent, overwrite).execute();
    }

    private void unlock(SimpleCallback callback) {
        // Cleared before the server call, so a second finish() goes straight to super.finish
        // instead of unlocking again.
        contentModified = false;
        // This editor holds the lock, so the lock call (a toggle) releases it.
        noteFile.setLock(2);
        MessageUtil.showProgressDialog(this, getString(R.string.tip_is_handling), (AsyncTask) null);
        CloudClient.getInstance().lockFile(noteFile.getFullPath(), mountId, noteFile,
                new NoteSyncCompletionCallback(this, noteFile, callback));
    }

    private void onContentRead(String html) {
        // Kept for saveNote, which the name dialog reaches later for a new note.
        editedContent = html;
        if (noteUri == null) {
            showNameDialog();
        } else {
            saveNote(true, folderPath);
        }
    }

    private void showNameDialog() {
        View layout = getLayoutInflater().inflate(R.layout.alert_dialog_edit_with_check, null);
        EditText nameInput = (EditText) layout.findViewById(R.id.dialog_edit);
        nameInput.setHint(getString(R.string.note_default_name) + ".gknote");
        TextView checkView = (TextView) layout.findViewById(R.id.dialog_check);

        AlertDialogBuilder builder = AlertDialogBuilder.create(this)
                .setTitle(getString(R.string.note_name_title)).setCustomView(layout).setDismissOnClick(false);
        builder.setPositiveButton(new NewNoteNameConfirmListener(this, nameInput, checkView, folderPath));
        builder.setNegativeButton((ButtonCallback) null);
        Dialog dialog = builder.build();
        // The watcher receives the dialog's OK button along with the check text view.
        nameInput.addTextChangedListener(new FileNameTextWatcher(this, checkView, builder.getOkButton()));
        dialog.show();
    }

    private void confirmExit() {
        // Only edit mode asks before discarding; the viewer has nothing unsaved and closes
        // directly.
        if (editMode) {
            AlertDialogBuilder.create(this)
                    .setTitle(getString(R.string.tip))
                    .setMessage(getString(R.string.tip_discard_note))
                    .setPositiveButton(new NoteDiscardDialogListener(this))
                    .setNegativeButton((ButtonCallback) null)
                    .build().show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void finish() {
        // While this editor holds the lock, finishing is replaced by unlock with NoteExitCallback,
        // and super.finish is not called here.
        if (contentModified) {
            unlock(new NoteExitCallback(this));
            return;
        }
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gknote_editor, menu);
        // The menu can be created again; this flag keeps the lock request or load from starting
        // twice.
        boolean first = saveItem == null;
        saveItem = menu.findItem(R.id.btn_menu_save_note);
        saveItem.setVisible(editMode);
        if (first && noteUri != null) {
            // Locks only when editing a file the store knows. Viewing, or editing with noteFile
            // null, loads through runAfterSync instead.
            if (editMode && noteFile != null) {
                CloudClient.getInstance().lockFile(noteFile.getFullPath(), mountId, noteFile,
                        new NoteSyncCallback(this, noteFile, saveItem));
            } else {
                runAfterSync(new NoteMenuVisibilityUpdater(this, saveItem));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmExit();
                return true;
            case R.id.btn_menu_save_note:
                webView.evaluateJavascript("getContent()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The page answers a JavaScript string literal.
                        try {
                            // Wrapping the literal in brackets turns it into a one-element JSON
                            // array, so JSONArray undoes the escapes. For example, "\"a\\nb\""
                            // becomes a, a newline, then b.
                            onContentRead(new JSONArray("[" + value + "]").getString(0));
                        } catch (JSONException e) {
                            MessageUtil.showToast(R.string.tip_upload_exception);
                        }
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
