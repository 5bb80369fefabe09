/*
 * Shows one mount's file listing as a scrollable list and handles browsing, selection, upload,
 * rename, delete, share and lock actions on its entries. loadFolder records the path and mount,
 * cancels any pending load and asks FileListLoader for the listing. The loader answers through the
 * FileListCallback methods, which post runnables to a main-looper Handler, and showFileList
 * installs a new adapter for each listing. Popup menus, dialogs and started activities are handled
 * by small listener and task classes that receive this fragment and call back into its methods.
 * Shared state includes currentPath, mountId, mode (0 for browsing, 1 for multi-select), keyword
 * (the full path to highlight after the next load) and needReload.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.HistoryActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.adapter.FileListAdapter2;
import com.velvovik.cloud.adapter.MemberItemClickListener;
import com.velvovik.cloud.data.ShareLinkResult;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.transfer.FileListCallback;
import com.velvovik.cloud.transfer.FileListLoader;
import com.velvovik.cloud.views.AnimationView;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.common.NetworkUtils;
import com.velvovik.library.common.ThumbnailLoader;
import com.velvovik.library.net.IntentActions;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.popup.ActionItem;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.receiver.NetReceiver;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class FileListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener,
        FileListCallback, ApiCallback {
    /**
     * Shared instance. onDetach() clears it, so the next getInstance builds a fresh fragment.
     */
    private static FileListFragment instance;
    
    /**
     * Runs loader callbacks on the main thread whatever thread they arrive on, because each posted
     * runnable touches views.
     */
    final private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the shared fragment; synchronized so two callers racing on a null instance
     * cannot each build one.
     */
    public static synchronized FileListFragment getInstance() {
        if (instance == null) {
            instance = new FileListFragment();
        }
        return instance;
    }

    private View returnView;
    private AnimationView addButton;
    private ThumbnailLoader thumbnailLoader;
    private ActionPopupWindow sortMenu;
    private NetReceiver networkReceiver;
    private String keyword;
    private String rootName;
    private ItemSelectionListener listener;
    /**
     * Chooses the branch in setFolderInfo: false reloads the mount root, true only clears the list
     * and title through resetToRoot, which resets the flag to false. onResume also reads it to
     * redraw after a wake-up.
     */
    boolean needReload = false;

    /**
     * Relative folder path inside the mount; the empty string is the root. Folders that loadFolder
     * reaches through goUp or redirectToFile carry a trailing slash.
     */
    String currentPath = "";
    int mountId;
    int mountType = 0;
    PermissionSet mountPropertyData;
    int entId;
    /**
     * 0 is browsing and 1 is multi-select; setMode is the only method here that changes it, and
     * refresh refuses to reload while it is 1.
     */
    int mode;
    int lastFirstVisibleItem;
    int selectedCount;
    /**
     * Used as a stack of list positions: highlightItem scrolls to and removes the last element,
     * and openFolder, reloadCurrent and redirectToFile empty it.
     */
    final ArrayList<Integer> selectedPositions = new ArrayList<>();

    ListView listView;
    TextView emptyText;
    SwipeRefreshLayout refreshLayout;
    FileListAdapter2 adapter;
    MenuItem menuEditMode, menuSort, menuCancel;
    Uri cameraImageUri;
    boolean hasMoreFlag;
    AsyncTask loadTask, compareTask, uploadTask, actionTask, shareTask;
    private AsyncTask fetchTask;

    Button newFolderButton, renameButton;

    private MemberItemClickListener adapterCallback = new FileItemClickListener(this);

    /**
     * Action 1 becomes "move" and any other value "copy". The picker's OK result returns as
     * request code 1013, which leaves selection mode and reloads the current folder.
     */
    void openFolderPicker(int action, String fullPaths) {
        Intent intent = new Intent(getActivity(), FolderActivity.class);
        intent.putExtra("folder_action", (action == 1) ? "move" : "copy");
        intent.putExtra("name", rootName);
        intent.putExtra("originPath", currentPath);
        intent.putExtra("mount_id", mountId);
        intent.putExtra("mount_property_data", mountPropertyData);
        intent.putExtra("ent_id", entId);
        intent.putExtra("fullpaths", fullPaths);

        startActivityForResult(intent, 1013);
    }
    
    /**
     * Passes a null ActionMode because this path starts outside selection mode, so no action mode
     * has to be finished when the dialog closes.
     */
    void deleteFiles(ArrayList<FileInfo> fileDatas) {
        showDeleteConfirm(fileDatas, null);
    }

    /**
     * Starts the system sound recorder; if no activity handles the intent, a long toast is shown
     * instead. The recording comes back as request code 1008.
     */
    final void startRecording() {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        try {
            startActivityForResult(intent, 1008);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.tip_no_available_device_to_take_audio, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Directories (getDir() == 1) get only the base items. Files also get send, history and lock
     * or unlock, chosen from getLock() > 0, so the listener must map positions knowing which of
     * the two lists it got.
     */
    void showFileOperationMenu(final FileInfo fileData) {
        final String[] items = getResources().getStringArray(R.array.file_operation_items);
        final ActionPopupWindow actionMenu = new ActionPopupWindow(getActivity(), R.layout.bottom_slide_menu);
        ArrayList<String> itemList = new ArrayList<>(Arrays.asList(items));
        if (fileData.getDir() != 1) {
            itemList.add(getString(R.string.send));
            itemList.add(getString(R.string.title_histroy));
            itemList.add(getString(fileData.getLock() > 0 ? R.string.unlock : R.string.lock));
        }
        // Slide types shape the stacked buttons: 2 for the first, 4 for the last, 3 in between.
        // For example, three base items plus the three file items give 2,3,3,3,3,4. A single-entry
        // list takes type 2, because the i == 0 test wins.
        for (int i = 0; i < itemList.size(); i++) {
            ActionItem itemAction = new ActionItem(0, itemList.get(i), R.layout.bottom_sliding_btn);
            if (i == 0) {
                itemAction.setSlideType(2);
            } else if (i == itemList.size() - 1) {
                itemAction.setSlideType(4);
            } else {
                itemAction.setSlideType(3);
            }
            actionMenu.addItem(itemAction);
        }
        // The cancel entry uses id 1 and slide type 1, while the action entries use id 0, which
        // lets the listener tell cancel apart from a real action.
        ActionItem itemAction = new ActionItem(1, getString(R.string.cancel), R.layout.bottom_sliding_btn);
        itemAction.setSlideType(1);
        actionMenu.addItem(itemAction);

        actionMenu.showWithOverlay(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), null);
        actionMenu.setListener(new FileActionSelectListener(this, fileData));
        actionMenu.setDismissListener(new EmptyActionCallback(this));
    }

    void openHistory(FileInfo fileData) {
        Intent intent = new Intent(getActivity(), HistoryActivity.class);
        intent.putExtra("mount_property_data", mountPropertyData);
        intent.putExtra("filedata", fileData);
        intent.putExtra("chat_meta_data", ChatMetaData.createFromFileData(fileData));
        intent.putExtra("ent_id", entId);

        startActivity(intent);
    }

    /**
     * Resets the empty-view text and the adapter's loading flag before anything else, so a stale
     * list never looks busy while the new request runs.
     */
    final void loadFolder(String path, int mountId) {
        emptyText.setText(R.string.tip_is_loading);
        setLoading(false);

        // An empty path means the mount root: the title becomes rootName and the "return" row is
        // hidden. Otherwise the title is the last path name with slashes stripped, for example
        // "docs".
        boolean isRoot = TextUtils.isEmpty(path);
        String title = DensityUtil.getNameFromPath(path).replace("/", "");
        setTitleText(isRoot ? rootName : title);
        returnView.setVisibility(isRoot ? View.GONE : View.VISIBLE);

        // mountId and currentPath are updated before the request, so callbacks and
        // refreshIfCurrent see the folder being loaded and not the one before it.
        this.mountId = mountId;
        currentPath = path;

        // Drops any pending load first, so a slow reply for the previous folder cannot overwrite
        // this one.
        cancelRequests();

        // Offset 0 asks for the listing from the start; results return through onListLoaded,
        // onListRefreshed, onNetworkUnavailable or onLoadError.
        FileListLoader.getInstance().load(getActivity(), path, mountId, 0, this);
    }

    /**
     * Assumes the host is a MainViewActivity: it switches to tab 1 without the second option and
     * hands the file to the ChatFragment singleton.
     */
    void showFileInFolder(FileInfo fileInfo) {
        ((MainViewActivity) getActivity()).switchToTab(1, false);
        ChatFragment.getInstance().showSelectedFile(fileInfo);

        setLoading(false);
    }

    private void cancelRequests() {
        FileListLoader.getInstance().cancelFragmentLoad();
    }

    /**
     * Listens for connectivity changes and sync updates. onDestroyView() unregisters it, and
     * unregisterNetworkReceiver tolerates a second call.
     */
    private void registerNetworkReceiver() {
        // Connectivity and sync-update broadcasts share this filter with the download and upload
        // actions, so one SyncEventReceiver instance handles all four.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        localIntentFilter.addAction(IntentActions.ACTION_SYNC_UPDATE);
        // Download progress of FileOpenDialog (SyncEventReceiver.onDownload).
        localIntentFilter.addAction(IntentActions.ACTION_DOWNLOAD);
        // A finished upload reloads the folder it went to (SyncEventReceiver.onUploadComplete).
        localIntentFilter.addAction(IntentActions.ACTION_UPLOAD);
        networkReceiver = new SyncEventReceiver(this);
        getActivity().registerReceiver(networkReceiver, localIntentFilter);
    }

    private void startCompareService() {
        // Forwards the host activity's "first_login" extra, false if absent, to CompareService
        // unchanged.
        boolean isFirstLogin = getActivity().getIntent().getBooleanExtra("first_login", false);
        Intent i = new Intent(getActivity(), CompareService.class);
        i.putExtra("first_login", isFirstLogin);
        getActivity().startService(i);
    }

    private void initViews() {
        // The thumbnail size comes from the list item image dimension, and the cache lives under
        // the ".thumbnail/" directory. onDestroyView closes this cache, and the next
        // onActivityCreated builds it again.
        thumbnailLoader = new ThumbnailLoader(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.list_item_image_size));
        thumbnailLoader.initCache(getActivity(), ".thumbnail/");

        View view = getView();
        View empty = view.findViewById(R.id.empty_rl);

        returnView = empty.findViewById(R.id.file_list_return);
        returnView.setOnClickListener(this);
        returnView.setVisibility(View.GONE);

        emptyText = (TextView) empty.findViewById(R.id.empty);
        emptyText.setText(R.string.tip_is_loading);

        addButton = (AnimationView) view.findViewById(R.id.filelist_add_btn);
        addButton.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.list);
        // The empty_rl container serves both as the list's empty view and as the parent of the
        // return row and status text, so "go up" stays reachable when a folder is empty.
        listView.setEmptyView(empty);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(this);

        sortMenu = new ActionPopupWindow(getActivity(), R.layout.bottom_slide_menu);

        // Sort entries use the same first, middle and last slide types as the operation menu. The
        // appended cancel entry (id 1) is given no slide type here.
        String[] sorts = getResources().getStringArray(R.array.dialog_sort_items);
        for (int i = 0, leng = sorts.length; i < leng; i++) {
            ActionItem item = new ActionItem(0, sorts[i], R.layout.bottom_sliding_btn);
            if (i == 0) {
                item.setSlideType(2);
            } else if (i == leng - 1) {
                item.setSlideType(4);
            } else {
                item.setSlideType(3);
            }
            sortMenu.addItem(item);
        }

        ActionItem item = new ActionItem(1, getString(R.string.cancel), R.layout.bottom_sliding_btn);
        sortMenu.addItem(item);

        sortMenu.setListener(new SortSelectListener(this));
        sortMenu.setDismissListener(new EmptyCallback(this));
    }

    private void showAddMenu() {
        // The five drawables are paired with the file_add_items string array, so the two must stay
        // in the same order and length.
        ActionPopupWindow addMenu = new ActionPopupWindow(getActivity(), R.layout.bottom_grid_menu);
        int[] imageResources = new int[]{
                R.drawable.add_item_folder_btn,
                R.drawable.add_item_file_btn,
                R.drawable.add_item_picture_btn,
                R.drawable.add_item_record_btn,
                R.drawable.add_item_gknote_btn
        };
        String[] itemName = getResources().getStringArray(R.array.file_add_items);
        addMenu.addGridItems(imageResources, itemName);

        addMenu.setListener(new FileMenuListener(this));
        addMenu.showWithOverlay(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), null);
        addMenu.setDismissListener(new NoOpCallback(this));
    }

    void showShareMenu(final FileInfo fileData) {
        // The five share icons are paired by position with the filedetail_share_items strings.
        // FileInfo is passed to the listener so the chosen channel knows which entry to share.
        ActionPopupWindow shareMenu = new ActionPopupWindow(getActivity(), R.layout.bottom_grid_menu);

        int[] shareIcons = new int[]{
                R.drawable.share_item_link_btn,
                R.drawable.share_item_sms_btn,
                R.drawable.share_item_email_btn,
                R.drawable.share_item_wx_friends_btn,
                R.drawable.share_item_wx_circle_btn
        };
        String[] itemName = getResources().getStringArray(R.array.filedetail_share_items);
        shareMenu.addGridItems(shareIcons, itemName);
        shareMenu.setListener(new ShareItemSelectListener(this, fileData));
        shareMenu.showWithOverlay(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), null);
        shareMenu.setDismissListener(new EmptyDismissCallback(this));
    }
    
    /**
     * The ActionMode is handed to the dismiss listener, so a delete started from selection mode
     * can close that mode when the dialog goes away. deleteFiles passes null for this case. The
     * negative button has no callback, so it only closes the dialog.
     */
    void showDeleteConfirm(final ArrayList<FileInfo> deleteDatas, final ActionMode mode) {
        AlertDialogBuilder adBuilder = AlertDialogBuilder.create(getActivity());
        adBuilder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.tip_confirm_to_delete_selected))
                .setOnDismissListener(new DialogDismissListener(this, mode))
                .setNegativeButton((ButtonCallback) null)
                .setPositiveButton(new DeleteConfirmListener(this, deleteDatas));
        Dialog dialog = adBuilder.build();
        dialog.show();
    }

    private void unregisterNetworkReceiver() {
        // Nulling the field makes a second call a no-op instead of a second unregisterReceiver on
        // the same receiver.
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Builds a new adapter for every listing instead of updating the old one. It also re-installs
     * this fragment as the scroll listener, which drives thumbnail pausing.
     */
    public void showFileList(ArrayList<FileInfo> list) {
        adapter = new FileListAdapter2(getActivity(), list, listView, thumbnailLoader, adapterCallback);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }
    
    private ActionMode.Callback actionModeCallback = new EditModeCallback(this);

    /**
     * Only inflates the layout; view lookups wait for onActivityCreated, because initViews reads
     * getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contanier,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filelist_layout, contanier, false);
    }

    /**
     * With resultCode 1, only methods 118 and 120 report anything, and every other method is ignored.
     * Method 118 carries a ShareLinkResult. Method 120 carries a lock toggle in a BaseResponse.
     */
    @Override
    public void onResult(int method, Object data, int resultCode) {
        // resultCode 1 is the failure path: any progress dialog is dismissed and a "network not
        // available" toast is shown.
        if (resultCode == 1) {
            if (method == 118 || method == 120) {
                MessageUtil.dismissDialog(getActivity());
                MessageUtil.showToast(R.string.tip_net_is_not_available);
            }
            return;
        }

        // For method 118, data is a ShareLinkResult, and code 200 means a link was made.
        // getMountId() on that result chooses the share channel: 1 clipboard, 2 SMS, 3 email, 4
        // and 5 WeChat.
        if (method == 118) {
            MessageUtil.dismissDialog(getActivity());
            if (data != null) {
                ShareLinkResult shareResult = (ShareLinkResult) data;
                if (shareResult.getCode() == 200) {
                    String shareLink = shareResult.getLink();
                    FileInfo fileData = shareResult.getFileData();
                    String fileName = fileData.getFilename();

                    switch (shareResult.getMountId()) {
                        case 1:
                            DensityUtil.copyToClipboard(getActivity(), shareLink);
                            MessageUtil.showToast(R.string.tip_link_copyed);
                            break;
                        case 2:
                            // A trailing space is appended to the link before it goes into the SMS
                            // body.
                            DensityUtil.sendSms(getActivity(), shareLink + " ");
                            break;
                        case 3:
                        	// The sender name is looked up in MemberStore by mountType (as a
                        	// string) and the account name; when that lookup gives an empty or
                        	// null result, the account name itself is used.
                        	int userRole = getMountType();
                    		String serialNumber = ApiClient.getInstance().getAccountName();
                    		String role = MemberStore.getInstance().getMemberIdByUsername("" + userRole, serialNumber);
                    		String name;
                    		if (TextUtils.isEmpty(role)) {
                    			name = serialNumber;
                    		} else {
                    			name = role;
                    		}
                            String subject = String.format(getString(R.string.format_link_email_subject), name, fileName);
                            String fileSize = String.format(getString(R.string.email_link_file_size_format), DensityUtil.formatFileSize(getActivity(), fileData.getFilesize()));
                            String linkContent = String.format(getString(R.string.email_link_link_content_format), shareLink);
                            String expire = getString(R.string.email_link_expire);
                            String fromDesc = String.format(getString(R.string.email_from_description_format), name);
                            // HTML body: a link labelled with the file name, then size and expiry
                            // in a small grey line, the sender line in light grey, and the raw
                            // link text in parentheses. The recipient is left empty so the user
                            // picks it.
                            String emailText = String.format(
                                    "<a href=\"%s\">%s</a><p><font size=\"2\" color=\"#7f8999\">%s&nbsp;&nbsp;&nbsp;&nbsp;%s</font></p><small><p><font color=\"#bbbbbb\">%s</font></p></small><p>(%s)</p>",
                                    shareLink, fileData.getFilename(), fileSize, expire, fromDesc, linkContent);
                            DensityUtil.sendEmail(getActivity(), "", subject, emailText);
                            break;
                        case 4:
                        case 5:
                            String shareTitle;
                            String tip;
                            long size = fileData.getFilesize();
                            int imgRsd;
                            // Directories share with the folder icon and a description without
                            // size. Files use an icon chosen from the file name and include the
                            // formatted size.
                            if (fileData.getDir() == 1) {
                                shareTitle = getString(R.string.share_a_folder_with_wx);
                                tip = String.format(getString(R.string.format_share_a_folder_description), fileName);
                                imgRsd = R.drawable.ic_dir;
                            } else {
                                imgRsd = StringUtils.getFileIconRes(getActivity(), fileName);
                                shareTitle = getString(R.string.share_a_file_to_wx);
                                tip = String.format(getString(R.string.format_share_a_file_description), fileName, DensityUtil.formatFileSize(getActivity(), size));
                            }
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), imgRsd);
                            // The last argument is true only for channel 5, which is the only
                            // difference between channels 4 and 5.
                            DensityUtil.shareToWeChat(getActivity(), shareTitle, tip, bmp, shareLink, shareResult.getMountId() == 5);
                            break;
                        default:
                            break;
                    }
                } else {
                    MessageUtil.showToast(shareResult.getErrorMsg());
                }
            } else {
                MessageUtil.showToast(R.string.tip_connect_server_failed);
            }
        } else if (method == 120) {
            // For method 120, data is a BaseResponse whose getObj() is the FileInfo whose lock was
            // toggled.
            MessageUtil.dismissDialog(getActivity());
            if (data != null) {
                BaseResponse baseResult = (BaseResponse) data;
                if (baseResult.getCode() == 200) {
                    FileInfo fileInfo = (FileInfo) baseResult.getObj();
                    // The toast reads the lock state before the flip: a file with lock 2 reports
                    // "unlock" and then gets lock 0. A file with lock 0 reports "lock" and gets
                    // lock 2.
                    MessageUtil.showToast(String.format(
                            getString(R.string.action_succuss),
                            getString(fileInfo.getLock() > 0 ? R.string.unlock
                                    : R.string.lock)));
                    fileInfo.setLock(fileInfo.getLock() > 0 ? 0 : 2);
                    // Writes the new lock value to SyncFileStore, keyed by mount id and full path,
                    // so later lookups agree with the list. Then redraws the adapter if one
                    // exists.
                    SyncFileStore.getInstance().updateLock(fileInfo.getMountId(), fileInfo.getFullpath(),
                            fileInfo.getLock());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    MessageUtil.showToast(baseResult.getErrorMsg());
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_file_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Receives the new mode from setMode each time the mode really changes.
     */
    public void setListener(ItemSelectionListener l) {
        this.listener = l;
    }

    /**
     * Stores the mount's id, permissions, name, org id (kept as mountType) and ent id before any
     * reload, because loadFolder and the add-button permission check read these fields.
     */
    public void setFolderInfo(MountMemberInfo mountInfo) {
        this.mountId = mountInfo.getMountId();
        mountPropertyData = mountInfo.getPermissions();
        rootName = mountInfo.getOrgName();
        mountType = mountInfo.getOrgId();
        entId = mountInfo.getEntId();
        if (!needReload) {
            reloadCurrent();
        } else {
            resetToRoot();
        }
    }

    public void showRenameDialog(final FileInfo fileData) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.alert_dialog_edit_with_check, null);
        final EditText edit = (EditText) layout.findViewById(R.id.dialog_edit);

        final String oldName = fileData.getFilename();
        edit.setText(oldName);
        edit.setHint(R.string.dialog_rename_hint);

        final TextView checkView = (TextView) layout.findViewById(R.id.dialog_check);
        final TextView doingView = (TextView) layout.findViewById(R.id.dialog_doing);

        // Preselects the name without its extension: "report.pdf" has its last dot at 6, so
        // characters 0–6 ("report") are selected. ".profile" has its dot at 0, so the whole name
        // is selected.
        int lastDotIndex = fileData.getFilename().lastIndexOf(".");
        if (lastDotIndex > 0) {
            edit.setSelection(0, lastDotIndex);
        } else {
            edit.setSelection(0, fileData.getFilename().length());
        }

        AlertDialogBuilder adBuilder = AlertDialogBuilder.create(getActivity());
        // The dialog is not cancelable and does not close on button clicks, so the rename listener
        // decides when it closes. It can show progress in doingView and messages in checkView.
        adBuilder.setTitle(getString(R.string.rename)).setCustomView(layout).setOnDismissListener(new DismissListener(this))
                .setCancelable(false).setDismissOnClick(false).setNegativeButton(new DialogCancelListener(this))
                .setPositiveButton(new RenameConfirmListener(this, doingView, edit, checkView, fileData));
        // The OK button starts disabled; NameTextWatcher receives the old name and the check label
        // to react to each edit.
        renameButton = adBuilder.getOkButton();
        renameButton.setEnabled(false);
        edit.addTextChangedListener(new NameTextWatcher(this, oldName, checkView));

        Dialog dialog = adBuilder.build();
        dialog.show();

        DensityUtil.showSoftInput(getActivity(), edit);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Sets the keyword to the folder's own path before loading, so highlightItem can match and
     * highlight that entry if it appears in the loaded listing.
     */
    public void openFolder(String fullPath, int mountId) {
        selectedPositions.clear();

        setKeyword(fullPath);

        loadFolder(fullPath, mountId);
    }

    /**
     * Strips every slash before the emptiness test, so both "" and "/" count as root, while
     * "docs/" does not.
     */
    public boolean isRootPath() {
        String path = currentPath.replace("/", "");
        return TextUtils.isEmpty(path);
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Does nothing before the first listing (adapter null) or in selection mode (mode 1). This
     * also makes a swipe refresh a no-op in those states.
     */
    public void refresh() {
        if (adapter != null && mode != 1) {
            hasMoreFlag = true;
            loadFolder(currentPath, mountId);
        }
    }

    /**
     * Only works in browsing mode. The folder being left becomes the keyword, so it can be
     * highlighted in the parent listing.
     */
    public void goUp() {
        if (mode == 0) {
            String lastParentPath = currentPath;

            setKeyword(lastParentPath);

            // A non-empty parent path gets a trailing slash so it matches the form the loader and
            // currentPath use. For example, "docs" becomes "docs/".
            String parentPath = DensityUtil.getParentPath(lastParentPath);
            if (TextUtils.isEmpty(parentPath) || parentPath.endsWith("/")) {
                /**
                 * 当parentPath为空，或者最后字符是/，则不改变路径
                 */
            } else {
                parentPath += "/";
            }
            loadFolder(parentPath, mountId);
        }
    }

    /**
     * Highlights only the first entry whose full path equals the keyword, then clears the keyword
     * so later listings do not repeat it.
     */
    public void highlightItem(ArrayList<FileInfo> fileList) {
        for (int i = 0; i < fileList.size(); i++) {
            FileInfo f = fileList.get(i);
            if (f.getFullpath().equals(getKeyword())) {
                setKeyword("");
                // A saved position takes priority over the match's index when scrolling. The saved
                // position is removed after use, so nested returns unwind one level at a time.
                if (selectedPositions.size() > 0) {
                    Integer topPosition = selectedPositions.get(selectedPositions.size() - 1);
                    listView.setSelection(topPosition);
                    selectedPositions.remove(selectedPositions.size() - 1);
                } else {
                    listView.setSelection(i);
                }
                DebugLog.logDefault("-------->highLight");
                adapter.setHighlightId(f.getFullpath());
                break;
            }
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }
    
    public int getMountId() {
        return mountId;
    }

    public int getMountType() {
        return mountType;
    }

    public int getMode() {
        return this.mode;
    }

    public String getRootName() {
        return rootName;
    }

    /**
     * Produces the same title as loadFolder: the last path name with slashes removed, or rootName
     * at the root.
     */
    public void updateTitle() {
        if (!TextUtils.isEmpty(currentPath)) {
            setTitleText(DensityUtil.getNameFromPath(currentPath).replace("/", ""));
        } else {
            setTitleText(rootName);
        }
    }

    /**
     * Ignores null text and does nothing while isAdded() is false.
     */
    private void setTitleText(String text) {
        // isAdded() guards getActivity(), because loader callbacks and resets can run after the
        // fragment has left its activity.
        if (text != null && isAdded()) {
            getActivity().setTitle(text);
        }
    }

    /**
     * Reports false when no listing has been shown yet.
     */
    public boolean hasSelectedItems() {
        return adapter != null ? adapter.hasSelectedItems() : false;
    }

    public void setMode(int newMode) {
        // Returns early on an unchanged mode, so selectedCount is not reset and a second action
        // mode is not started.
        if (mode == newMode) {
            return;
        }

        this.mode = newMode;
        // Without an adapter only the mode field changes: no action mode, no button change and no
        // listener call. Entering mode 1 starts the support action mode and hides the add button.
        if (adapter != null) {
            if (newMode == 1) {
                selectedCount = 0;
                ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                addButton.hide();
            } else {
                addButton.show();
            }
            // Leaving selection clears the adapter's checks. Pull-to-refresh is enabled only in
            // mode 0.
            adapter.setSelectionMode(newMode == 1);
            if (newMode == 0) {
                adapter.clearSelection();
            }
            adapter.notifyDataSetChanged();

            if (listener != null) {
                listener.onItemSelected(newMode);
            }
            refreshLayout.setEnabled(newMode == 0);
        }
    }

    public void showCreateFolderDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.alert_dialog_edit_with_check, null);
        final EditText edit = (EditText) layout.findViewById(R.id.dialog_edit);
        edit.setHint(R.string.dialog_new_folder_hint);

        final TextView checkView = (TextView) layout.findViewById(R.id.dialog_check);
        final TextView doingView = (TextView) layout.findViewById(R.id.dialog_doing);

        // Same non-cancelable, manual-close dialog as rename, but nothing is preselected.
        // NameValidationWatcher gets only the check label, because there is no old name to compare
        // with.
        AlertDialogBuilder adBuilder = AlertDialogBuilder.create(getActivity())
                .setTitle(getResources().getString(R.string.new_folder)).setCustomView(layout);
        adBuilder.setNegativeButton(new CancelTaskListener(this)).setCancelable(false).setDismissOnClick(false);
        adBuilder.setPositiveButton(new CreateFolderListener(this, doingView, edit, checkView));
        Dialog dialog = adBuilder.build();
        // The OK button is fetched after build() and disabled until the watcher acts on the text.
        newFolderButton = adBuilder.getOkButton();
        newFolderButton.setEnabled(false);
        edit.addTextChangedListener(new NameValidationWatcher(this, checkView));
        dialog.show();

        DensityUtil.showSoftInput(getActivity(), edit);
    }

    public void takePhoto() {
        ContentValues values = new ContentValues();
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // The file name comes from the current time in the resource's date pattern, plus ".jpg".
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.image_file_name_format));
        String fileName = format.format(date) + ".jpg";
        values.put(MediaStore.Images.Media.TITLE, "my image");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "image captured by camera");

        // Inserts a MediaStore row first, so the camera writes into a known content URI.
        // onActivityResult for request 1009 requires this field to be non-null before uploading.
        cameraImageUri = getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        try {
            startActivityForResult(intent, 1009);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.tip_no_available_device_to_take_camera, Toast.LENGTH_LONG).show();
        }
    }

    public void showUploadDialog() {
        AlertDialogBuilder adBuilder = AlertDialogBuilder.create(getActivity());
        // The upload type list comes from upload_file_type, and UploadTypeListener handles the
        // chosen position.
        adBuilder.setItems(R.array.upload_file_type).setItemCallback(new UploadTypeListener(this));
        Dialog dialog = adBuilder.build();

        dialog.show();
    }

    /**
     * Same effect as refresh, including its adapter and mode guards.
     */
    public void reloadFolder() {
        refresh();
    }

    /**
     * Clears the path and list without loading anything. It uses emptyText and adapter directly,
     * so initViews and a first showFileList must have run.
     */
    public void resetToRoot() {
        needReload = false;

        setTitleText(rootName);
        currentPath = "";
        emptyText.setText(R.string.tip_is_loading);
        adapter.clearItems();
    }

    public void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Always loads the mount root, not the current path. Does nothing while isAdded() is false.
     */
    public void reloadCurrent() {
    	// setFolderInfo can call this before the fragment is attached; the guard skips the load in
    	// that case.
    	if (!isAdded()) {
    		return;
    	}
        selectedPositions.clear();
        loadFolder("", mountId);
    }

    /**
     * A pending keyword means a targeted load (openFolder or redirectToFile) is in progress, so a
     * root reload would discard its highlight.
     */
    public void reloadIfNoKeyword() {
        if (!needReload && TextUtils.isEmpty(keyword)) {
            reloadCurrent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 is Activity.RESULT_OK. 1008 uploads the recorder's returned URI, 1009
        // uploads the photo saved at cameraImageUri, and 1013 follows the move or copy picker.
        switch (requestCode) {
            case 1008:
                // The preparing dialog is shown before each upload task starts; the task classes
                // take it down.
                if (resultCode == -1 && data.getData() != null) {
                    MessageUtil.showDialog(getActivity(), getString(R.string.tip_is_preparing_for_uploading), null);
                    new UploadIntentTask(this, data).execute();
                }
                break;
            case 1009:
                if (resultCode == -1 && cameraImageUri != null) {
                    MessageUtil.showDialog(getActivity(), getString(R.string.tip_is_preparing_for_uploading), null);
                    new DownloadTask(this).execute();
                }
                break;
            case 1013:
                if (resultCode == -1) {
                    setMode(0);
                    refresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Only tracks the first visible row in lastFirstVisibleItem; no paging or loading happens
     * here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (lastFirstVisibleItem != firstVisibleItem) {
            lastFirstVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Thumbnail decoding pauses during flings and touch scrolls only when
        // NetworkUtils.shouldPauseOnScroll() allows it, and it always resumes once scrolling goes
        // idle.
        if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (NetworkUtils.shouldPauseOnScroll()) {
                thumbnailLoader.setPauseWork(true);
            }
        } else {
            thumbnailLoader.setPauseWork(false);
        }
    }

    /**
     * Undoes the early-exit flag set in onPause(). After a wake-up, it redraws a list that is waiting
     * for reload, then clears the wake-up flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thumbnailLoader != null) {
            thumbnailLoader.setExitTasksEarly(false);
        }

        if (AppConfig.isWakeUp(getActivity())) {
            if (needReload && adapter != null) {
                adapter.notifyDataSetChanged();
                DebugLog.logDefault("notifyDataSetChanged when wake up");
            }
            AppConfig.setWakeUp(getActivity(), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks pending thumbnail work to stop early while the fragment is not visible. onResume
        // undoes this.
        if (thumbnailLoader != null) {
            thumbnailLoader.setExitTasksEarly(true);
        }
    }

    /**
     * Unregisters the receiver, cancels loader requests and the fetch and action tasks, then
     * closes the thumbnail cache. The loader field is set to null, which is why onResume() and onPause() check
     * it.
     */
    @Override
    public void onDestroyView() {
        // The receiver is unregistered before super.onDestroyView(), while getActivity() is still
        // usable for unregisterReceiver.
        unregisterNetworkReceiver();
        super.onDestroyView();

        cancelRequests();
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        if (actionTask != null) {
            actionTask.cancel(true);
            actionTask = null;
        }

        if (thumbnailLoader != null) {
            thumbnailLoader.closeCache();
            thumbnailLoader = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the static field lets getInstance build a new fragment instead of returning
        // this detached one.
        instance = null;
    }

    @Override
    public void onClick(View v) {
        // The return row goes up one folder. The add button opens the add menu only after a
        // permission check.
        switch (v.getId()) {
            case R.id.file_list_return:
                goUp();
                break;

            case R.id.filelist_add_btn:
                boolean canEdit = false;
                // When SyncFileStore knows the current folder and the mount has an ent id above 0,
                // that folder's own permission set decides. Otherwise the mount-wide permissions
                // decide, and a null set means no upload.
                FileInfo fileInfo = SyncFileStore.getInstance().findFileByPath(currentPath, mountId);
                if (fileInfo != null) {
                	PermissionSet limit = fileInfo.getPermission();
                	if (entId > 0 && limit != null) {
                		canEdit = limit.canUpload();
                	} else {
                		canEdit = mountPropertyData != null && mountPropertyData.canUpload();
                	}
                } else {
                	canEdit = (mountPropertyData != null && mountPropertyData.canUpload());
                }
                // Without permission, a tip naming the "add file" action is shown and the menu
                // never opens.
                if (!canEdit) {
                	MessageUtil.showPermissionTip(getString(R.string.add_file));
                	break;
                }
                showAddMenu();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit enters selection mode and cancel leaves it, both through setMode. Sort shows the
        // popup prepared in initViews. The superclass result is always returned.
        switch (item.getItemId()) {
            case R.id.btn_menu_edit_mode:
                setMode(1);
                break;
            case R.id.btn_menu_sort:
                sortMenu.showWithOverlay(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), null);
                break;
            case R.id.btn_menu_cancel:
                setMode(0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadFinished() {
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    @Override
    public void onListLoaded(final ArrayList<FileInfo> fs, final String path, final int mountId) {
        // The path and mount id travel with the list, so the updater can tell which request the
        // result belongs to.
        mainHandler.post(new HttpListUpdater(this, path, mountId, fs));
    }

    @Override
    public void onListRefreshed(final ArrayList<FileInfo> fs) {
    	// Listings refreshed from local data go through a separate updater, without path or mount.
    	mainHandler.post(new LocalListUpdater(this, fs));
    }

    @Override
    public void onNetworkUnavailable() {
    	// The network-failure runnable also runs on the main thread because it updates the UI.
    	mainHandler.post(new NetworkFailureRunnable(this));
    }

    @Override
    public void onLoadError(final String message) {
        // The error message goes to SetTitleRunnable on the main thread.
        mainHandler.post(new SetTitleRunnable(this, message));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must run first: the receiver, loadFolder and the loader callbacks use the
        // views and thumbnail loader it creates.
        initViews();
        startCompareService();
        registerNetworkReceiver();
    }

    /**
     * Loads the file's parent folder and sets the file's full path as the keyword, so the file can
     * be highlighted once the listing arrives.
     */
    public void redirectToFile(final String filePath, final int mountId) {
        DebugLog.logDefault("-------->redirectToFile");
        selectedPositions.clear();

        setKeyword(filePath);

        String parentPath = DensityUtil.getParentPath(filePath);
        // For example, "docs/a.txt" with parent "docs" loads "docs/". An empty parent loads the
        // mount root.
        if (!parentPath.equals("") && !parentPath.endsWith("/")) {
            parentPath += "/";

        }
        loadFolder(parentPath, mountId);
    }

    public void setLoading(final boolean isLoading) {
        // Does nothing before the first listing has created an adapter.
        if (adapter != null) {
            adapter.setLoading(isLoading);
        }
    }

	public void refreshIfCurrent(String name) {
		// The match is exact: a name of "docs" does not match a currentPath of "docs/", so callers
		// must pass the same form as currentPath.
		if (name.equals(currentPath)) {
			refresh();
		}
	}
	
}
