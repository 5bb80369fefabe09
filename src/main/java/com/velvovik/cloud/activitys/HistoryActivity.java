/*
 * Shows the activity history of the file passed as "filedata" in a list. onCreate requests it
 * through CloudClient.loadFolder with the file's mount id and local path; the result comes back to
 * onResult as target 117 and fills the list. Tapping a row opens a bottom popup with view, revert
 * and cancel, handled by HistoryItemActionListener. A result for target 121 with code 200 starts
 * the history request again, and onDestroy cancels the pending request and unregisters the network
 * receiver.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovik.cloud.adapter.ActivityAdapter;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.FileActivity;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.ItemListResponse;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.net.IntentActions;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.popup.ActionItem;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.receiver.NetReceiver;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, ApiCallback {
    private ArrayList<FileActivity> historyList;
    private String title;
    /**
     * Holds the file's mount id, as set in onCreate.
     */
    private int fileId;
    String path;
    PermissionSet mountProperty;
    /**
     * Set from CompareStore.getMountIdByMountId; a positive value makes onCreate take
     * memberProperty from the file's permission set.
     */
    int memberCount;
    PermissionSet memberProperty;
    int history_entId;
    AsyncTask loadTask;
    private NetReceiver networkReceiver;

    private void initActionBar() {
        IntentFilter networkReceiverFilter = new IntentFilter();
        networkReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiverFilter.addAction(IntentActions.ACTION_DOWNLOAD);

        networkReceiver = new HistoryActivityReceiver(this);
        registerReceiver(networkReceiver, networkReceiverFilter);
    }

    private void releaseLoaders() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void setupList() {
        setTitle(title);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ActivityAdapter(this, historyList));
        list.setOnItemClickListener(this);
    }

    /**
     * statusCode 1 only shows a network error. Target 117 ends the loading indicator and shows the
     * history on code 200, or the server's message otherwise; target 121 reloads the history on
     * code 200.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int target, Object resultList, int statusCode) {
        MessageUtil.dismissProgress(this);
        if (statusCode == 1) {
            MessageUtil.showNetError();
        } else if (target == 117) {
            enableProgress2(false);
            if (resultList != null) {
                ItemListResponse listResponse = (ItemListResponse) resultList;
                if (listResponse.getCode() == 200) {
                    ArrayList<FileActivity> history = (ArrayList<FileActivity>) listResponse
                            .getItems();

                    // Null items become an empty list, so the adapter always gets a list.
                    if (history == null) {
                        historyList = new ArrayList<FileActivity>();
                    } else {
                        historyList = history;
                    }
                    setupList();
                } else {
                    MessageUtil.showMessage(listResponse.getErrorMsg());
                }
            } else {
                MessageUtil.showMessage(R.string.tip_connect_server_failed);
            }
        } else if (target == 121) {
            if (resultList != null) {
                BaseResponse baseResponse = (BaseResponse) resultList;
                if (baseResponse.getCode() == 200) {
                    enableProgress2(true);
                    // Replaces loadTask, so onDestroy cancels this newer request.
                    loadTask = CloudClient.getInstance().loadFolder(this, this, fileId, path);
                } else {
                    MessageUtil.showMessage(baseResponse.getErrorMsg());
                }
            } else {
                MessageUtil.showMessage(R.string.tip_connect_server_failed);
            }
        }

    }

    /**
     * Requires the "filedata" extra. The toolbar theme is chosen before super.onCreate, and the
     * receiver is registered after the first request starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useToolbarTheme();
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_histroy);
        setContentView(R.layout.history_item_view);
        Intent intent = getIntent();
        FileInfo fileInfo = (FileInfo) intent.getParcelableExtra("filedata");
        fileId = fileInfo.getMountId();
        path = fileInfo.getLocalPath();
        title = fileInfo.getName();

        mountProperty = (PermissionSet) intent.getParcelableExtra("mount_property_data");
        history_entId = intent.getIntExtra("ent_id", 0);
        memberCount = CompareStore.getMountIdByMountId(fileId);

        if (memberCount > 0) {
            memberProperty = fileInfo.getPermissionSet();
        }

        enableProgress2(true);
        loadTask = CloudClient.getInstance().loadFolder(this, this, fileId, path);

        initActionBar();
    }

    /**
     * The base teardown runs first, then the pending request is cancelled and the receiver
     * released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        releaseLoaders();
    }

    /**
     * Cancel has id 1 while view and revert both have id 0 and are told apart by slide types 2 and
     * 4. The dismiss listener is set after the window is shown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionPopupWindow window = new ActionPopupWindow(this, R.layout.bottom_slide_menu);
        ActionItem cancelItem = new ActionItem(1, getString(R.string.cancel), R.layout.bottom_sliding_btn);
        ActionItem viewItem = new ActionItem(0, getString(R.string.view_file), R.layout.bottom_sliding_btn);
        ActionItem revertItem = new ActionItem(0, getString(R.string.revert), R.layout.bottom_sliding_btn);


        viewItem.setSlideType(2);
        revertItem.setSlideType(4);

        window.addItem(viewItem);
        window.addItem(revertItem);
        window.addItem(cancelItem);

        window.setCoverEnabled(true);
        window.setListener(new HistoryItemActionListener(this, parent, position));
        window.showWithOverlay(getWindow().getDecorView().findViewById(android.R.id.content), null);
        window.setDismissListener(new HistoryEmptyCallback(this));
    }

}
