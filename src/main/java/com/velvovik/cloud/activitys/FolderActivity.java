/*
 * Lets the user pick a destination folder or a file in a cloud library; the "folder_action" extra
 * selects "move", "copy", "upload_file" or "selelct_file". Upload and copy first show a grouped
 * library list from CompareStore; picking a library, or starting directly for move and file
 * selection, loads a folder through FileListLoader. Its callbacks post runnables to the UI thread.
 * currentPath and mountId track the folder on screen, and the OK button acts on them after a
 * write-permission check: uploads run in UploadFilesTask behind a progress dialog, while copy and
 * move go to CloudClient and finish in onResult.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.adapter.FolderListAdapter;
import com.velvovik.cloud.adapter.OnFolderItemClickListener;
import com.velvovik.cloud.adapter.OnShareMountItemClickListener;
import com.velvovik.cloud.adapter.ShareMountAdapter;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.transfer.FileListCallback;
import com.velvovik.cloud.transfer.FileListLoader;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.EnterpriseInfo;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.pinnedlist.HeaderListView;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class FolderActivity extends Activity implements View.OnClickListener, OnFolderItemClickListener, OnShareMountItemClickListener, FileListCallback, ApiCallback {
	private View returnButton;
	private Button okButton;
	private TextView titleText;
	private TextView pathText;
	private View loadingView;
	/**
	 * Source paths for copy or move; several are joined with "|", which onItemClick splits when it
	 * checks targets.
	 */
	private String fullPaths;
	/**
	 * Mount of the source items, fixed at the incoming mount_id while mountId changes as the user
	 * browses.
	 */
	private int originMountId;
	/**
	 * Replaced in onCreate by the "originPath" extra, so it can become null; onClick skips the
	 * same-folder check when it is null.
	 */
	private String originPath = "";
	private String selectedPath;
	String folderAction;
	private String folderName;
	/**
	 * Library of the folder on screen, set by loadFolder and used as the target mount by OK.
	 */
	int mountId;
	private int entId;
	/**
	 * Path given to the last loadFolder; empty or "/" means the library root. It stays null until
	 * a folder is loaded, so navigateUp and canNavigateUp need a load first.
	 */
	String currentPath;
	private boolean loading;
	/**
	 * Library-wide permissions, used when a folder has no permission set of its own or entId is
	 * not positive.
	 */
	private PermissionSet mountProperty;
	Dialog loadingDialog;
	private ProgressBar progressBar;
	TextView progressText;
	FolderListAdapter folderAdapter;
	ShareMountAdapter libraryAdapter;
	HeaderListView pinnedListView;
	ListView listView;
	TextView emptyText;
	private AsyncTask libraryTask;
	final ArrayList<FileInfo> fileList;
	AsyncTask pendingTask;
	AsyncTask uploadTask;
	private AsyncTask copyMoveTask;
	Uri fileUri = null;
	final private String TAG = "FolderActivity";
	/**
	 * Last candidate upload target built by the overwrite check in onClick.
	 */
	String targetFilePath = "";
	ArrayList<Uri> selectedUris = null;

	public FolderActivity() {
		loading = false;
		fileList = new ArrayList<FileInfo>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fade-in on entry pairs with the hold/fade-out set in finish.
		overridePendingTransition(R.anim.abc_fade_in, R.anim.hold);
		setContentView(R.layout.folder_view);
		Intent intent = getIntent();
		originPath = intent.getStringExtra("originPath");
		folderAction = intent.getStringExtra("folder_action");
		folderName = intent.getStringExtra("name");
		mountId = intent.getIntExtra("mount_id", 0);
		originMountId = mountId;
		fullPaths = intent.getStringExtra("fullpaths");
		entId = intent.getIntExtra("ent_id", 0);
		mountProperty = intent.getParcelableExtra("mount_property_data");
		// initViews and loadInitialFolder both call equals on folderAction, so the intent must
		// supply "folder_action".
		initViews();
		loadInitialFolder();
	}

	/**
	 * 加载路径
	 */
	private void loadFolder(String path, int mId) {
		// Shows the plain folder list and hides the pinned library list.
		setListVisibility(true);
		emptyText.setText(R.string.tip_is_loading);
		// The list is detached only before any folder adapter exists; afterwards the old listing
		// stays until showFileList replaces it.
		if (folderAdapter == null) {
			listView.setAdapter(null);
		}
		if (!TextUtils.isEmpty(path)) {
			this.setPathText(DensityUtil.getFileName(path).replace("/", ""));
			returnButton.setVisibility(View.VISIBLE);
		} else {
			// At a library root the title is the library name, and the return button appears only
			// for upload and copy, where going up leads back to the library list.
			this.setPathText(folderName);
			returnButton.setVisibility((folderAction.equals("upload_file") || folderAction.equals("copy")) ? View.VISIBLE : View.GONE);
		}
		// mountId and currentPath are updated before the request, so OK and navigateUp act on this
		// folder even while it loads.
		this.mountId = mId;
		currentPath = path;
		cancelPendingRequests();
		// Passes 0 when selecting a file and 1 for every other action.
		FileListLoader.getInstance().load(this, path, mId, folderAction.equals("selelct_file") ? 0 : 1, this);
	}

	/**
	 * Starts the transfer service if needed and shows a non-cancelable dialog whose only exit is
	 * the Cancel button (FolderCancelListener). It then runs UploadFilesTask with the given flag;
	 * onClick passes false when no target name collides.
	 */
	void showLoadingDialog(boolean isAlreadyOverwriteAll) {
		if (!GKApplication.getInstance().isTransferServiceRunning()) {
			GKApplication.getInstance().startTransferService();
		}

		loadingView = getLayoutInflater().inflate(R.layout.loading_view, null);
		loadingDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.upload_handler))
				.setView(loadingView).setNegativeButton(R.string.cancel, new FolderCancelListener(this))
				.setCancelable(false).create();
		// progressText and progressBar are kept in fields so code outside this method can update
		// the progress.
		progressText = (TextView) loadingView.findViewById(R.id.loading_view_progress_tv);
		progressText.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		loadingDialog.show();
		uploadTask = new UploadFilesTask(this, isAlreadyOverwriteAll).execute();
	}

	/**
	 * 设置显示内容
	 */
	private void setListVisibility(boolean showList) {
		// The two lists are shown one at a time: true shows the folder list, false shows the
		// pinned library list.
		if (pinnedListView != null) {
			pinnedListView.setVisibility(showList ? View.GONE : View.VISIBLE);
		}
		if (listView != null) {
			listView.setVisibility(showList ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置标题
	 */
	private void setPathText(String path) {
		pathText.setText(path);
	}

	/**
	 * 取消网络请求
	 */
	private void cancelPendingRequests() {
		// Stops the folder load and the library refresh only; upload and copy/move tasks are not
		// touched here.
		FileListLoader.getInstance().cancelLoad();
		if (libraryTask != null) {
			libraryTask.cancel(true);
		}
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.folder_title_tv);
		pathText = (TextView) findViewById(R.id.folder_path_title_tv);
		okButton = (Button) findViewById(R.id.folder_ok_btn);
		okButton.setOnClickListener(this);
		// OK is hidden for file selection, where tapping a file returns the result at once.
		okButton.setVisibility(folderAction.equals("selelct_file") ? View.GONE : View.VISIBLE);
		((ImageButton) findViewById(R.id.folder_cancel_imgbtn)).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		pinnedListView = (HeaderListView) findViewById(R.id.pinned_list);
		View emptyView = findViewById(R.id.empty_ll);
		listView.setEmptyView(emptyView);
		returnButton = findViewById(R.id.file_list_return);
		returnButton.setOnClickListener(this);
		returnButton.setVisibility(View.GONE);
		emptyText = (TextView) emptyView.findViewById(R.id.empty);
		emptyText.setText(R.string.tip_is_loading);
	}

	private void loadInitialFolder() {
		updateTitle();
		// Upload and copy may target another library, so they open on the library list; move and
		// selection open the root of the incoming mount.
		if (folderAction.equals("upload_file") || folderAction.equals("copy")) {
			loadLibraryList();
		} else {
			loadFolder("", mountId);
		}
	}

	/**
	 * 载入库列表
	 */
	private void loadLibraryList() {
		cancelPendingRequests();
		setPathText(getString(folderAction.equals("upload_file") ? R.string.select_library_to_upload : R.string.select_library_to_copy));
		// OK stays hidden until a library is chosen; onShareMountItemClick shows it again.
		okButton.setVisibility(View.GONE);
		emptyText.setText(R.string.tip_is_loading);
		// The adapter is filled at once from CompareStore, then FolderRefreshTask runs in the
		// background. Its handle is kept in libraryTask so cancelPendingRequests can stop it.
		SparseArray<ArrayList<MountMemberInfo>> libraryList = CompareStore.getMountsByOrg();
		ArrayList<EnterpriseInfo> enterpriseInfoList = CompareStore.queryEnts(true);
		libraryAdapter = new ShareMountAdapter(this, libraryList, enterpriseInfoList, this);
		pinnedListView.setAdapter(libraryAdapter);
		setListVisibility(false);
		emptyText.setText("");
		libraryTask = new FolderRefreshTask(this).execute();
	}

	/**
	 * 复制或移动文件
	 */
	private void copyOrMoveFile() {
		if (folderAction.equals("copy")) {
			// Both calls send originMountId/fullPaths as the source and mountId/currentPath as the
			// target. onResult handles their replies under tags 112 and 113.
			copyMoveTask = CloudClient.getInstance().loadFileInfo(this, this, originMountId, fullPaths, mountId, currentPath);
		} else if (folderAction.equals("move")) {
			copyMoveTask = CloudClient.getInstance().loadShareInfo(this, this, originMountId, fullPaths, mountId, currentPath);
		}
		// The progress dialog is shown only when a task exists, and it receives that task.
		if (copyMoveTask != null)
			MessageUtil.showProgressDialog(this, folderAction.equals("copy") ? getString(R.string.tip_is_copying) : getString(R.string.tip_is_moving), copyMoveTask);
	}

	private void navigateUp() {
		// At the root ("" or "/") going up returns to the library list instead of a parent folder.
		if (currentPath.replace("/", "").equals("")) {
			loadLibraryList();
			returnButton.setVisibility(View.GONE);
			if (folderAdapter != null) {
				folderAdapter.clear();
			}
		} else {
			// Records the folder being left in selectedPath before its parent loads.
			setSelectedPath(currentPath);
			String parent = DensityUtil.getParentPath(currentPath);
			// A non-empty parent gets a trailing slash to match folder paths; for example a parent
			// "a" becomes "a/".
			parent = TextUtils.isEmpty(parent) ? parent : parent + "/";
			loadFolder(parent, mountId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GKApplication.getInstance().onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GKApplication.getInstance().onActivityResume();
	}

	public String getSelectedPath() {
		return this.selectedPath;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.folder_cancel_imgbtn:
				if (folderAction.equals("upload_file")) {
					GKApplication.getInstance().clearUploadUris();
				}
				finish();
				break;
			case R.id.folder_ok_btn:
				// If the folder record exists, entId is positive and the folder has its own
				// permission set, that set decides. Otherwise the library's mountProperty decides.
				FileInfo fileInfo = SyncFileStore.getInstance().findFileByPath(currentPath, mountId);
				boolean selected = true;

				if (null != fileInfo) {
					PermissionSet permissionSet = fileInfo.getPermissionSet();
					if (entId > 0 && permissionSet != null) {
						selected = permissionSet.canWrite();
					} else {
						selected = mountProperty.canWrite();
					}
				} else {
					selected = mountProperty.canWrite();
				}

				if (!(selected)) {
					// Selection mode leaves the action name empty, but OK is hidden in that mode.
					String action = "";
					if (folderAction.equals("move")) {
						action = getString(R.string.move);
					} else if (folderAction.equals("copy")) {
						action = getString(R.string.copy);
					} else if (folderAction.equals("upload_file")) {
						action = getString(R.string.upload);
					}
					MessageUtil.showActionDenied(action);
					break;
				}
				if (folderAction.equals("upload_file")) {
					// Checks each pending upload URI in turn. For example, currentPath "docs/" and
					// "a.txt" give "docs/a.txt". The first existing target opens the overwrite
					// dialog and stops here; FolderRefreshCallback takes over from there.
					selectedUris = ((GKApplication) getApplication()).getUploadUris();
					for (Uri fileUri : selectedUris) {
						String fileName = StringUtils.getFileNameFromUri(this, fileUri);
						targetFilePath = currentPath + fileName;
						if (SyncFileStore.getInstance().hasPath(targetFilePath, mountId)) {
							MessageUtil.showOverwriteDialog(FolderActivity.this, new FolderRefreshCallback(FolderActivity.this), true);
							return;
						}
					}
					showLoadingDialog(false);
				} else {
					String targetPath = currentPath;
					// Refuses a target in the same folder and on the same mount as the source.
					if (originPath != null && originPath.equals(targetPath) && originMountId == mountId) {
						MessageUtil.showToast(R.string.tip_target_path_is_same_with_orginpath);
					} else {
						copyOrMoveFile();
					}
				}
				break;
			case R.id.file_list_return:
				navigateUp();
				break;
		}
	}

	@Override
	public void onResult(int tag, Object obj, int statusCode) {
		// The progress dialog closes before the status check, so it closes even when statusCode is
		// 1, which then returns silently.
		if (tag == 112 || tag == 113) MessageUtil.dismissProgressDialog(this);
		if (statusCode == 1) return;
		if (tag == 112) {
			if (obj != null) {
				BaseResponse response = (BaseResponse) obj;
				if (response.getCode() == 200) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					MessageUtil.showToast(response.getErrorMsg());
				}
			} else {
				MessageUtil.showToast(R.string.tip_connect_server_failed);
			}
		} else if (tag == 113) {
			if (obj != null) {
				BaseResponse response = (BaseResponse) obj;
				if (response.getCode() == 200) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					MessageUtil.showToast(response.getErrorMsg());
				}
			} else {
				MessageUtil.showToast(R.string.tip_connect_server_failed);
			}
		}
	}

	@Override
	public void onShareMountItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id) {
		MountMemberInfo shareMountInfo = (MountMemberInfo) libraryAdapter.getItem(groupPosition, childPosition);
		if (shareMountInfo != null) {
			// The library's name, enterprise id and permissions are taken before loadFolder, so
			// the title and later permission checks use the new library.
			folderName = shareMountInfo.getOrgName();
			entId = shareMountInfo.getEntId();
			mountProperty = shareMountInfo.getPermissions();
			okButton.setVisibility(View.VISIBLE);
			loadFolder("", shareMountInfo.getMountId());
		}
	}

	public boolean canNavigateUp() {
		// True inside a subfolder, and at any level for upload and copy, because their root leads
		// back to the library list.
		return (!TextUtils.isEmpty(currentPath.replace("/", "")) || folderAction.equals("upload_file") || folderAction.equals("copy"));
	}

	@Override
	public void onItemClick(FolderListAdapter adapter, View view, int position) {
		Object obj = adapter.getItem(position);
		if (view.getId() == R.id.folder_item_ll) {
			if (obj instanceof FileInfo) {
				FileInfo info = (FileInfo) obj;
				// A parent row behaves like the return button.
				if (info.isParentItem()) {
					navigateUp();
				} else if (info.getDir() == 1) {
					if (folderAction.equals("copy") || folderAction.equals("move")) {
						// Blocks entering a folder that is itself a source. For example, fullPaths
						// "a/|b/" and a tap on "b/" show the toast. Only exact full-path matches
						// are caught.
						if (fullPaths.contains("|")) {
							String[] fileDatas = fullPaths.split("\\|");
							for (String fileData : fileDatas) {
								if (fileData.equals(info.getFullpath())) {
									if (folderAction.equals("copy")) {
										MessageUtil.showToast(R.string.tip_cant_copy_to_son_folder);
									} else if (folderAction.equals("move")) {
										MessageUtil.showToast(R.string.tip_cant_move_to_son_folder);
									}
									return;
								}
							}
						} else if (fullPaths.equals(info.getFullpath())) {
							if (folderAction.equals("copy")) {
								MessageUtil.showToast(R.string.tip_cant_copy_to_son_folder);
							} else if (folderAction.equals("move")) {
								MessageUtil.showToast(R.string.tip_cant_move_to_son_folder);
							}
							return;
						}
					}
					boolean allowView = false;

					PermissionSet permissionSet = info.getPermissionSet();
					// Opening a folder needs read or preview permission, checked in the same order
					// of precedence as the write check.
					if (entId > 0 && permissionSet != null) {
						allowView = permissionSet.canRead() || permissionSet.canPreview();
					} else {
						allowView = mountProperty.canRead() || mountProperty.canPreview();
					}

					if (allowView) {
						// Loads with the item's own mount id.
						loadFolder(info.getFullpath(), info.getMountId());
					} else {
						MessageUtil.showPermissionDenied(getString(R.string.view_this_folder));
					}
				}
			}
		} else { //选择文件命令
			Intent intent = new Intent();
			FileInfo info = (FileInfo) obj;
			intent.putExtra("filedata", info);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 显示文件列表
	 */
	public void showFileList(ArrayList<FileInfo> result) {
		// A new adapter is built for each listing; the last argument flags file-selection mode.
		folderAdapter = new FolderListAdapter(this, result, this, folderAction.equals("selelct_file"));
		listView.setAdapter(folderAdapter);
	}

	public void setSelectedPath(String path) {
		this.selectedPath = path;
	}

	@Override
	public void onListLoaded(final ArrayList<FileInfo> list, final String path, final int mountId) {
		// Each loader callback hands its work to a runnable through runOnUiThread, which runs it
		// on the UI thread whatever thread the loader calls from.
		runOnUiThread(new UpdateFolderRunnable(this, path, mountId, list));
	}

	/**
	 * 更新标题
	 */
	public void updateTitle() {
		if (folderAction.equals("move")) {
			titleText.setText(R.string.tip_where_move_to);
		} else if (folderAction.equals("copy")) {
			titleText.setText(R.string.tip_where_copy_to);
		} else if (folderAction.equals("upload_file")) {
			titleText.setText(R.string.tip_where_upload_to);
		} else if (folderAction.equals("selelct_file")) {
			titleText.setText(R.string.select_file);
		}
	}

	@Override
	public void onLoadError(String message) {
		runOnUiThread(new ShowMessageRunnable(this, message));
	}

	@Override
	public void onListRefreshed(ArrayList<FileInfo> list) {
		runOnUiThread(new RefreshFolderRunnable(FolderActivity.this, list));
	}

	@Override
	public void onNetworkUnavailable() {
		runOnUiThread(new ShowNetErrorRunnable(FolderActivity.this));
	}

	@Override
	public void onLoadFinished() {
		if (folderAdapter != null) {
			folderAdapter.clear();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Exit animation mirrors the one set in onCreate.
		overridePendingTransition(R.anim.hold, R.anim.abc_fade_out);
	}

	@Override
	public void onBackPressed() {
		// Drops the pending upload URIs, as the cancel button does.
		if (folderAction.equals("upload_file")) {
			GKApplication.getInstance().clearUploadUris();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelPendingRequests();
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
	}
}
