/*
 * Opens the markdown file named by the "mdnote_uri" extra and renders it into a WebView through an
 * HTML template. The options menu switches to an EditText editor and back. cachedContent carries
 * the latest text between the two modes, while originalContent keeps the on-disk text and is used
 * on exit to spot unsaved edits. Saving copies the current text into contentToSave and runs
 * UploadTask. viewOnly stays true until edit mode is first entered, so until then back exits at
 * once.
 */
package com.velvovik.cloud.activitys;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.velvovik.library.AppConfig;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.library.web.WebViewFactory;
import com.velvovik.yunku.cywp.R;

public class MDNotePreviewActivity extends BaseActivity{
	Uri noteUri;
	String notePath;
	private WebView webView;
	private View rootView;
	private EditText editor;
	private String originalContent;
	private String editedContent = "";
	/**
	 * Static, so it is shared by all instances and outlives the activity until initActionBar
	 * overwrites it.
	 */
	private static String cachedContent = "";
	boolean saving = false;
	public AsyncTask saveTask;
	private boolean editing = false;
	private boolean viewOnly = true;
	@SuppressWarnings("unused")
	String userName;
	@SuppressWarnings("unused")
	int displayMode;
	private Menu optionsMenu;
	String contentToSave = "";
	
	private String htmlTemplate = "";
	/**
	 * The template asset is read once and then reused. Its $charset and $content placeholders are
	 * filled by plain string replacement; for example, "# Hi" is inserted as-is. The asset base
	 * URL lets relative references in the template resolve inside markdown/.
	 */
	private void renderMarkdown(String content){
		if(TextUtils.isEmpty(htmlTemplate)){
			htmlTemplate = DensityUtil.readAsset(this, "markdown/index.html", "UTF-8");
		}
		String html = htmlTemplate.replace("$charset", "UTF-8").replace("$content", content);
		webView.loadDataWithBaseURL("file:///android_asset/markdown/", html, "text/html", "UTF-8", null);
	}
	
	
	@SuppressWarnings("unchecked")
	public void setThumbnailsPaused(boolean pause){
		// While editing, the live editor text is taken. In preview mode it uses cachedContent,
		// which holds what the editor had when preview was chosen.
		if(editing){
			contentToSave = editor.getText().toString();
		}else{
			contentToSave = cachedContent;
		}
		saveTask = new UploadTask(this,pause).execute();		
	}
	
	public void initActionBar() {
		displayMode = AppConfig.getMountId(this);
		userName = AppConfig.getFullPath(this);
		
		// The extra must be present, since it is dereferenced at once. A path ending in
		// "notes/a.md" gives the title "a.md", and the file is read from the URI's path.
		noteUri = getIntent().getParcelableExtra("mdnote_uri");
		setTitle(noteUri.getLastPathSegment());
		notePath = noteUri.getPath();

		originalContent = StringUtils.readFile(notePath, "UTF-8");
		cachedContent = originalContent;
		renderMarkdown(cachedContent);
	}

	public void releaseLoaders() {
		// Re-run after each inflation of the editor layout, because every edit switch creates a
		// new EditText.
		editor = (EditText) findViewById(R.id.md_editor_et);
	}
	
	public void confirmExit(){		
		if(viewOnly){
			finish();
		}else{
			cachedContent = editor.getText().toString();
			// After any edit session the editor keeps its last text even in preview mode. Original
			// "a" against editor "ab" shows the confirm dialog, while identical text finishes at
			// once.
			boolean hasChange = !originalContent.equals(cachedContent);
			if(hasChange){
				AlertDialogBuilder.create(this)
				.setTitle(getString(R.string.tip))
				.setMessage(getString(R.string.tip_content_has_change))
				.setPositiveButton(new FinishDialogCallback(this))
				.setNegativeButton((ButtonCallback)null)
				.build().show();
			}else{
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		confirmExit();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().show();
		rootView = WebViewFactory.createWebView(this, null);
		webView = (WebView) rootView.findViewById(R.id.webview);
		setContentView(rootView);
		
		initActionBar();
		releaseLoaders();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The reference is kept so item handlers can toggle the visibility of the edit, preview
		// and save items.
		this.optionsMenu = menu;
		getMenuInflater().inflate(R.menu.menu_mdnote_preview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			confirmExit();
			result = true;
			break;
		case R.id.btn_menu_preview_md:
			optionsMenu.findItem(R.id.btn_menu_edit_md).setVisible(true);
			optionsMenu.findItem(R.id.btn_menu_preview_md).setVisible(false);
			// The WebView root is reused rather than recreated, so switching back only needs a
			// fresh render of the editor's text.
			editing = false;
			DensityUtil.hideSoftInput(this, editor);
			editedContent = editor.getText().toString();
			cachedContent = editedContent;
			setContentView(rootView);
			renderMarkdown(cachedContent);
			result = true;
			break;
		case R.id.btn_menu_edit_md:
			editing = true;
			// Once editing is entered, exits always compare content. The editor is filled from
			// cachedContent, so edits carry over between switches.
			viewOnly = false;
			optionsMenu.findItem(R.id.btn_menu_preview_md).setVisible(true);
			optionsMenu.findItem(R.id.btn_menu_save_md).setVisible(true);
			optionsMenu.findItem(R.id.btn_menu_edit_md).setVisible(false);
			setContentView(R.layout.activity_mdnote_editor);
			releaseLoaders();
			editor.setText(cachedContent);
			DensityUtil.showSoftInput(this, editor);		
			result = super.onOptionsItemSelected(item);
			break;
		case R.id.btn_menu_save_md:
			// The save starts from the current mode's text via setThumbnailsPaused, passing true
			// to UploadTask.
			saving = true;
			MessageUtil.showMessage(this, getString(R.string.tip_is_handling), false);
			setThumbnailsPaused(true);
			result = super.onOptionsItemSelected(item);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.logTrace(MDNotePreviewActivity.class.getSimpleName(), "StartTest");
	}
}
