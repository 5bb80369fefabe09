/*
 * Shows a set of images in a swipeable full-screen pager and offers share, save-to-album, history
 * and delete actions for the image on screen. Setup runs in onCreateOptionsMenu, not onCreate: it
 * inflates the menu, builds the views, reads the intent into a FileInfo list according to a
 * gallery mode, picks the visible actions from permissions and then registers a broadcast receiver
 * that onDestroy unregisters. currentIndex is the shared position: loadFiles sets it,
 * setupViewPager opens the pager there, and a successful delete result (target 15) removes that
 * file and rebuilds the pager. Tapping an image toggles the action bar together with the
 * last-modified line.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.fragmentitem.FileListFragment;
import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.FileOperationResult;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.gallery.item.ImageItemView;
import com.velvovik.library.gallery.touchwedgit.GalleryViewPager;
import com.velvovik.library.gallery.touchwedgit.ThumbnailPagerAdapter;
import com.velvovik.library.net.IntentActions;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.receiver.NetReceiver;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryUrlActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    /**
     * Stays -1 when the requested file is not in the built list; a negative value leaves the pager
     * unbuilt and the menu hidden.
     */
    int currentIndex = -1;
    private GalleryViewPager viewPager;
    private ArrayList<FileInfo> files;
    private ThumbnailPagerAdapter adapter;
    AsyncTask loadTask;
    private AsyncTask handleTask;
    private PermissionSet mountProperty;
    private int entId;
    private TextView lastTimeDesc;
    /**
     * Cleared only in mode 0, when the intent lacks a positive dateline or a last member name; it
     * gates the last-modified line and every menu action.
     */
    private boolean hasLastTime = true;
    private NetReceiver networkReceiver;
    /**
     * Read from the "gallery_mode" extra: 2 builds from a list of local paths, 0 from a single
     * file's extras, 3 from a passed FileInfo list, and any other value from the store's listing
     * of the file's folder.
     */
    private int galleryMode;

    /**
     * Fills the custom action-bar view for the given page and the last-modified line; the indexer
     * is 1-based, so page 2 of 5 files reads "3 of 5". It needs initViews to have set the custom
     * view and lastTimeDesc.
     */
    void showPage(final int page) {
        View customView = getSupportActionBar().getCustomView();
        String title = page + 1 + " of " + files.size();
        FileInfo file = files.get(page);
        String netTitle = file.getName();
        FileInfo fileInfo = files.get(page);

        ((TextView) customView.findViewById(R.id.gallery_indexer_tv)).setText(title);
        ((TextView) customView.findViewById(R.id.gallery_title_tv)).setText(netTitle);

        // Dateline holds seconds and formatDate takes milliseconds, so 1500000000 becomes
        // 1500000000000 before formatting.
        lastTimeDesc.setText(String.format(getString(R.string.format_the_lasttime_fixed_desc),
                fileInfo.getLastMemberName(), DensityUtil
                        .formatDate(fileInfo.getDateline() * 1000L, "yyyy-MM-dd", this)));
    }

    /**
     * Registers a GalleryUrlReceiver for connectivity changes and download broadcasts. It is
     * called only at the end of onCreateOptionsMenu once the file was found, and releaseLoaders
     * undoes it.
     */
    private void initActionBar() {
        IntentFilter networkReceiverFilter = new IntentFilter();
        networkReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiverFilter.addAction(IntentActions.ACTION_DOWNLOAD);

        networkReceiver = new GalleryUrlReceiver(this);
        registerReceiver(networkReceiver, networkReceiverFilter);
    }

    /**
     * Clearing the field makes a second call do nothing, and the null check covers the case where
     * the file was not found and nothing was registered.
     */
    private void releaseLoaders() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Must run before loadFiles: mode 0 hides the indexer inside the custom view set here, and
     * setupViewPager needs lastTimeDesc.
     */
    private void initViews() {
        setContentView(R.layout.gallery_view);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(R.layout.gallery_title_view);
        getSupportActionBar().show();
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.color_f)));
        getSupportActionBar().setSplitBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.color_f)));

        lastTimeDesc = (TextView) findViewById(R.id.gallery_lasttime_desc_tv);
    }

    /**
     * Builds files and currentIndex from the intent. Modes 3 and default keep only entries whose
     * type is not 1 and whose name is an image, and they look up localPath in pathList, which
     * grows in step with the kept entries, so the index fits the filtered list. Example: a folder
     * [a.txt, b.jpg, c.png] opened at c.png gives files [b.jpg, c.png] and currentIndex 1.
     */
    @SuppressWarnings("unchecked")
    private void loadFiles() {
        Intent intent = getIntent();
        String localPath = intent.getStringExtra("localFilePath");
        int mountId = intent.getIntExtra("mount_id", -1);
        galleryMode = intent.getIntExtra("gallery_mode", 0);
        mountProperty = (PermissionSet) intent.getParcelableExtra("mount_property_data");
        entId = intent.getIntExtra("ent_id", 0);
        ArrayList<String> pathList = new ArrayList<String>();

        // Only full paths are known here, so each FileInfo carries just its path; currentIndex is
        // localPath's position in the full list, or -1 if absent.
        if (galleryMode == 2) {
            ArrayList<String> fullPathList = intent.getStringArrayListExtra("pic_array_list");

            currentIndex = fullPathList.indexOf(localPath);

            files = new ArrayList<FileInfo>();

            for (int i = 0; i < fullPathList.size(); i++) {
                FileInfo f = new FileInfo();
                f.setFullPath(fullPathList.get(i));
                files.add(f);
            }
        } else if (galleryMode == 0) {
            // A single file has no position to show, so the indexer is hidden; its FileInfo is
            // built field by field from the extras.
            getSupportActionBar().getCustomView().findViewById(R.id.gallery_indexer_tv)
                    .setVisibility(View.INVISIBLE);
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFullPath(intent.getStringExtra("fullpath"));
            fileInfo.setFileHash(intent.getStringExtra("filehash"));
            fileInfo.setName(intent.getStringExtra("filename"));
            fileInfo.setUuidHash(intent.getStringExtra("uuidhash"));
            fileInfo.setFileSize(intent.getLongExtra("filesize", 0));
            fileInfo.setMountId(intent.getIntExtra("mount_id", 0));
            fileInfo.setDateline(intent.getLongExtra("dateline", 0));
            fileInfo.setLastMemberName(intent.getStringExtra("last_member_name"));

            // Both a positive dateline and a non-empty member name are needed for the
            // last-modified line and the menu actions.
            hasLastTime = fileInfo.getDateline() > 0L && !TextUtils.isEmpty(fileInfo.getLastMemberName());

            ArrayList<FileInfo> tempFiles = new ArrayList<FileInfo>();
            tempFiles.add(fileInfo);
            files = tempFiles;
            currentIndex = 0;
        } else if (galleryMode == 3) {
            ArrayList<FileInfo> tempFiles = new ArrayList<FileInfo>();
            ArrayList<FileInfo> listFiles = intent.getParcelableArrayListExtra("file_array_list");

            for (FileInfo fileInfo : listFiles) {
                if (fileInfo.getType() != 1
                        && StringUtils.isImageFile(fileInfo.getName())) {

                    pathList.add(fileInfo.getLocalPath());
                    tempFiles.add(fileInfo);
                }
            }
            currentIndex = pathList.indexOf(localPath);
            files = tempFiles;
        } else {
            ArrayList<FileInfo> tempFiles = new ArrayList<FileInfo>();
            // The store is queried with the parent path ending in "/"; an empty parent path is
            // passed unchanged.
            String parentPath = DensityUtil.getParentPath(localPath);

            if (!parentPath.equals("") && !parentPath.endsWith("/")) {
                parentPath += "/";
            }

            ArrayList<FileInfo> devFiles = SyncFileStore.getInstance().queryFiles(
                    parentPath, mountId, false);

            // With no files in the folder the activity finishes and returns before the index
            // check, leaving currentIndex at -1 so the menu setup stops early too.
            if (devFiles.size() == 0) {// 文件不存在
                MessageUtil.showMessage(R.string.tip_file_not_exist);
                finish();
                return;
            }

            for (FileInfo fileInfo : devFiles) {
                if (fileInfo.getType() != 1
                        && StringUtils.isImageFile(fileInfo.getName())) {

                    pathList.add(fileInfo.getLocalPath());
                    tempFiles.add(fileInfo);
                }
            }
            currentIndex = pathList.indexOf(localPath);
            files = tempFiles;
        }

        // An empty list, or one without the file, only shows a message; the activity stays open
        // without a pager.
        if (currentIndex >= 0) {
            setupViewPager();
        } else {
            MessageUtil.showMessage(R.string.tip_file_not_exist);
        }
    }

    /**
     * Makes a new adapter over the current files on each call, so it also rebuilds the pager after
     * a delete. An offscreen limit of 3 keeps up to three pages on each side alive, and
     * setCurrentItem with false jumps without animation.
     */
    private void setupViewPager() {
        lastTimeDesc.setVisibility(hasLastTime ? View.VISIBLE : View.GONE);

        adapter = new ThumbnailPagerAdapter(this, files, currentIndex, galleryMode, this);
        adapter.setPageListener(new GalleryPageChangeListener(this));
        viewPager = (GalleryViewPager) findViewById(R.id.viewer);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);

        int pageMargin = getResources().getDimensionPixelSize(R.dimen.view_pager_margin);
        viewPager.setPageMargin(pageMargin);
        viewPager.setCurrentItem(currentIndex, false);
    }

    /**
     * Handles API results after hiding the progress dialog; statusCode 1 is dropped without a
     * message, and only target 15 is acted on. On code 200 the current file is deleted from the
     * store and removed from files by matching local path, then the activity closes if nothing is
     * left or otherwise rebuilds the pager, and the file list fragment reloads its folder.
     */
    @Override
    public void onResult(int target, Object resultList, int statusCode) {
        MessageUtil.dismissProgress(this);
        if (statusCode == 1) {
            return;
        }

        if (target == 15) {
            if (resultList != null) {
                FileOperationResult response = (FileOperationResult) resultList;
                if (response.getCode() == 200) {
                    FileInfo deleteFile = files.get(currentIndex);
                    SyncFileStore.getInstance().deleteFile2(deleteFile);
                    ArrayList<FileInfo> fileList = files;

                    for (int i = 0; i < fileList.size(); i++) {
                        FileInfo tempFile = fileList.get(i);

                        if (tempFile.getLocalPath().equals(deleteFile.getLocalPath())) {
                            fileList.remove(i);
                            break;
                        }
                    }

                    if (files.size() == 0) {
                        finish();
                    } else {
                        // Keeps the index in range when the last entry went: 3 files at index 2
                        // leave 2 files and index 1.
                        if (currentIndex >= files.size()) {
                            currentIndex--;
                        }
                        setupViewPager();
                    }

                    FileListFragment.getInstance().reloadFolder();
                } else {
                    MessageUtil.showMessage(response.getErrorMsg());
                }
            } else {
                MessageUtil.showMessage(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * Forwards the loading state to setThumbnailsPaused after the base class handles it.
     */
    @Override
    protected void onLoadingChanged(boolean loading) {
        super.onLoadingChanged(loading);
        setThumbnailsPaused(loading);
    }

    /**
     * Shows the last-modified line only when paused is true and hasLastTime holds; the null check
     * covers calls before initViews.
     */
    public void setThumbnailsPaused(boolean paused) {
        if (lastTimeDesc != null) {
            lastTimeDesc.setVisibility(paused && hasLastTime ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hiding the action bar also hides the last-modified line through onLoadingChanged(false);
     * showing it restores both.
     */
    @Override
    public void onClick(View v) {// 点击隐藏和显示actionbar
        if (getSupportActionBar().isShowing()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getSupportActionBar().hide();
            onLoadingChanged(false);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getSupportActionBar().show();
            onLoadingChanged(true);
        }
    }

    /**
     * On rotation, refreshes the adapter and reloads the current page's image view, found by the
     * tag "iv" plus its position; mode 2 loads from the local path, other modes from the FileInfo.
     * Nothing happens while no pager exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (viewPager != null) {
                adapter.refresh();

                ImageItemView currentView = (ImageItemView) viewPager.findViewWithTag("iv"
                        + adapter.getCurrentPosition());
                int currentPosition = adapter.getCurrentPosition();

                if(galleryMode == 2){
                    currentView.setLocalUrl(files.get(currentPosition).getLocalPath());
                }else{
                    currentView.setUrl(files.get(currentPosition));
                }
            }
        }
    }

    /**
     * The theme id is set before super.onCreate so the base class can apply it; views are built
     * later in onCreateOptionsMenu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setThemeId(9);

        super.onCreate(savedInstanceState);
    }

    /**
     * Also performs the screen's setup, so the gallery only appears once the menu is created.
     * Rights: mode 2 may only share; otherwise the stored file's permission set is used when ent
     * id is positive and the set exists, and the mount permissions from the intent are used in
     * every other case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        initViews();
        loadFiles();
        // Without the file there is no page and no menu.
        if (currentIndex < 0) {
            // Returning false keeps the menu hidden, and the receiver is never registered.
            return false;
        }
        FileInfo fileInfo = files.get(currentIndex);
        FileInfo devFileInfo = SyncFileStore.getInstance().findFileByPath(fileInfo.getFullPath(),
                fileInfo.getMountId());
        boolean canDelete = false;
        boolean canShare = false;


        if (galleryMode == 2) {
            // Local copies (offline files) carry no library rights: they may only be sent.
            canShare = true;
        } else if (devFileInfo != null) {
            PermissionSet permissionSet = devFileInfo.getPermissionSet();
            if (entId > 0 && permissionSet != null) {
                canDelete = permissionSet.canDelete();
                canShare = permissionSet.canShare();
            } else {
                canDelete = mountProperty.canDelete();
                canShare = mountProperty.canShare();
            }
        } else {
            canDelete = mountProperty.canDelete();
            canShare = mountProperty.canShare();
        }

        // Every action is hidden when hasLastTime is false. Delete and history are also hidden in
        // mode 0, and history in mode 2 as well. The overflow button needs send, delete or history
        // to be visible; add-photo uses the same flags as send.
        boolean sendAnotherVisible = hasLastTime && canShare;//其他应用打开
        boolean addPhotoVisible = hasLastTime && canShare;//添加到手机相册
        boolean deleteVisible = hasLastTime && canDelete && galleryMode != 0;//无权限时不显示
        boolean historyVisible = hasLastTime && galleryMode != 2 && mountProperty.canViewHistory() && galleryMode != 0;

        menu.findItem(R.id.btn_send_another_app).setVisible(sendAnotherVisible);
        menu.findItem(R.id.btn_add_cellphone_photo).setVisible(addPhotoVisible);
        menu.findItem(R.id.btn_delete).setVisible(deleteVisible);
        menu.findItem(R.id.btn_history).setVisible(historyVisible);
        menu.findItem(R.id.btn_menu_function).setVisible(sendAnotherVisible || deleteVisible || historyVisible);

        initActionBar();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running load or copy task and unregisters the receiver before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (handleTask != null) {
            handleTask.cancel(true);
        }

        releaseLoaders();
        super.onDestroy();
    }

    /**
     * Acts on the adapter's current position. In mode 2 only send is handled, opening the local
     * file if it still exists. Other modes build a ChatMetaData with the mount id in both of its
     * first two arguments and pass it to the history screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (galleryMode == 2) {
            String openPath = files.get(adapter.getCurrentPosition()).getLocalPath();

            switch (item.getItemId()) {

                case R.id.btn_send_another_app:
                    File sendfile = new File(openPath);

                    if (sendfile.exists()) {
                        DensityUtil.openFile(this, openPath);
                    } else {
                        MessageUtil.showMessage(R.string.tip_file_not_exist);
                    }
                    break;
            }
        } else {
            FileInfo fileInfo = files.get(adapter.getCurrentPosition());
            ChatMetaData chat = new ChatMetaData(fileInfo.getMountId(), fileInfo.getMountId(),
                    fileInfo.getLocalPath(), fileInfo.getFileHash(), fileInfo.getOwnerName(),
                    fileInfo.getFileSize(), fileInfo.getType());

            switch (item.getItemId()) {

                case R.id.btn_send_another_app:
                    FileOpenDialog.getInstance().show(this, fileInfo,
                            1);
                    break;

                case R.id.btn_add_cellphone_photo:
                    // The progress dialog shown here is expected to be closed by the copy task
                    // that follows.
                    MessageUtil.showProgress(this, getString(R.string.tip_is_handling), false);
                    handleTask = new CopyToCameraAlbumTask(this, fileInfo).execute();
                    break;

                case R.id.btn_history:
                    Intent intent = new Intent(this, HistoryActivity.class);
                    intent.putExtra("filedata", fileInfo);
                    intent.putExtra("chat_meta_data", chat);
                    intent.putExtra("mount_property_data", mountProperty);
                    startActivity(intent);
                    break;

                // Asks for confirmation first; the positive button hands the file to
                // GalleryDeleteConfirmListener, while the negative button has no callback and only
                // closes the dialog.
                case R.id.btn_delete:
                    AlertDialogBuilder builder = AlertDialogBuilder.create(this);

                    builder.setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.tip_confirm_to_delete))
                            .setOnDismissListener(new GalleryDismissListener(this))
                            .setNegativeButton((ButtonCallback) null)
                            .setPositiveButton(new GalleryDeleteConfirmListener(this, fileInfo));

                    builder.build().show();
                    break;
            }
        }
        // Items not matched above, such as home, fall through to the base handling.
        return super.onOptionsItemSelected(item);
    }
}
