/*
 * Searches one mount for files, discussions and members by keyword, showing either all three
 * categories on one page or a single category, as chosen by the "search_type" extra. onCreate
 * reads the intent and builds the layout for that mode in initActionBar; in single mode it
 * searches at once with the passed keyword, while all mode waits until a keyword is submitted.
 * doSearch starts one request for each wanted category. showFileResults, showDiscussResults and
 * showMemberResults render each reply, either into the stacked contentLayout or into the ListView.
 * Tapping a member or discussion opens MainViewActivity; tapping a file first requests its info,
 * and onResult routes the reply.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.adapter.FileListAdapter2;
import com.velvovik.cloud.adapter.MemberListAdapter2;
import com.velvovik.cloud.adapter.SearchChatAdapter;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.data.FileInfoResult;
import com.velvovik.cloud.views.SearchResultAdapter;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.Condition;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.common.ThumbnailLoader;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {
    /**
     * Thumbnail loader shared by the file rows in both modes. It is told to exit early and flushed
     * in onPause, and closed in onDestroy.
     */
    private ThumbnailLoader imageLoader;

    /**
     * Builds the rows of the all-categories page. It is created in initActionBar with the starting
     * keyword, and doSearch gives it each new keyword.
     */
    private SearchResultAdapter resultViewBuilder;

    /**
     * Set only when searchType is -1 and null otherwise, so it may only be touched on the
     * searchType == -1 branches.
     */
    private LinearLayout contentLayout;

    /**
     * Single-mode adapters. Each is made from its first result list and afterwards refilled in
     * place, so later searches reuse the ListView's adapter.
     */
    private FileListAdapter2 fileAdapter;

    private SearchChatAdapter discussAdapter;

    private MemberListAdapter2 memberAdapter;

    /**
     * Set only when searchType is not -1, so it is null on the all-categories page.
     */
    private ListView listView;

    /**
     * Shows the loading text while requests run and the empty description once a reply arrives. In
     * all mode it is hidden as soon as any section gets rows.
     */
    private TextView emptyView;

    // -1 shows all categories at once, 0 files, 1 discussions, 2 members
    int searchType;

    /**
     * Mount id from the intent, 0 when absent. It is used in the file query and the file-info
     * request, and passed on when a member or discussion is opened.
     */
    int mountId;

    int orgId;

    /**
     * Derived from orgId in onCreate and handed to the row builder and the member adapter.
     */
    private int orgType;

    /**
     * Starts as the "keyword" extra, which may be null. doSearch replaces it only after a
     * non-blank key has been accepted.
     */
    String keyword;

    /**
     * Handles of the running requests, kept so that onDestroy can cancel them. Each new search
     * overwrites the previous handle.
     */
    private AsyncTask fileSearchTask;

    private AsyncTask memberSearchTask;

    private AsyncTask discussSearchTask;

    private AsyncTask fileInfoTask;

    private EditText searchEdit;

    /**
     * Both listeners wrap this activity and are attached to the search box in initActionBar.
     */
    private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

    private View.OnKeyListener keyListener = new SearchKeyListener(this);

    /**
     * The file query reports to this object, not to the activity's own onResult.
     */
    ApiCallback netCallback = new SearchResultListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        // Thumbnails are sized to list_item_image_size and cached under ".thumbnail/". The three
        // drawables are set as the loader's default icons.
        imageLoader = new ThumbnailLoader(this, getResources().getDimensionPixelSize(R.dimen.list_item_image_size));
        imageLoader.addImageCache(this, ".thumbnail/");
        imageLoader.setDefaultIcons(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_img);

        Intent intent = getIntent();
        mountId = intent.getIntExtra("mount_id", 0);
        orgId = intent.getIntExtra("org_id", 0);
        orgType = CompareStore.getEntIdByOrg(orgId);

        searchType = intent.getIntExtra("search_type", -1);
        keyword = intent.getStringExtra("keyword");

        // initActionBar must run before doSearch. It sets contentLayout or listView, searchEdit
        // and resultViewBuilder, and doSearch and the result methods dereference all of these.
        initActionBar();
        if (searchType > -1) {
            doSearch(keyword);
            searchEdit.setText(keyword);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the activity is hidden the loader exits its tasks early and flushes its cache;
        // onResume turns early exit off again.
        if (imageLoader != null) {
            imageLoader.setPauseWork(false);
            imageLoader.setExitTasksEarly(true);
            imageLoader.flushCache();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (imageLoader != null) {
            imageLoader.setExitTasksEarly(false);
        }
    }

    /**
     * searchType must be set before this runs, because it picks the layout: -1 inflates
     * search_all_layout, and any other value inflates search_single_layout. The search box lives
     * in the action bar's custom view. Only single mode hands emptyView to the ListView; in all
     * mode the result methods toggle its visibility by hand.
     */
    private void initActionBar() {
        if (searchType == -1) {
            setContentView(R.layout.search_all_layout);
            contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        } else {
            setContentView(R.layout.search_single_layout);
            listView = (ListView) findViewById(R.id.list);
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.search_edit_layout);
        searchEdit = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.search_stick_edit);
        searchEdit.setOnKeyListener(keyListener);
        searchEdit.setOnEditorActionListener(editorActionListener);
        emptyView = (TextView) findViewById(R.id.empty);
        if (searchType != -1) {
            listView.setEmptyView(emptyView);
        }
        resultViewBuilder = new SearchResultAdapter(orgId, keyword, orgType);
    }

    /**
     * key must not be null, because trim() is called on it.
     */
    void doSearch(String key) {

        // The old sections are cleared and the empty view is shown before the key is checked, so a
        // blank key still leaves an empty page.
        if (searchType == -1) {
            contentLayout.removeAllViews();
            emptyView.setVisibility(View.VISIBLE);
        }

        // A key of only whitespace, such as "  ", is rejected with a toast and starts no request.
        if (TextUtils.isEmpty(key.trim())) {
            MessageUtil.showToast(R.string.search_key_word_no_empty);
            return;
        }
        emptyView.setText(R.string.tip_is_loading);

        keyword = key;
        resultViewBuilder.setKeyword(key);
        // Each category runs when searchType is -1 or equals that category's number. All mode
        // therefore starts three requests, and single mode starts one.
        if (searchType == -1 || searchType == 0) {
            // The file query is a Condition whose include part holds the keyword. It is sent as a
            // JSON string together with mountId.
            Condition condition = new Condition();
            Condition.Include include = new Condition.Include();
            include.setKeywords(Condition.addTextParam(key));
            condition.setInclude(include);
            String queryString = condition.toJsonString();
            fileSearchTask = CloudClient.getInstance().listFiles(this, netCallback, queryString, mountId);
        }

        if (searchType == -1 || searchType == 1) {
            discussSearchTask = new SearchTask(this, key).execute();
        }

        if (searchType == -1 || searchType == 2) {
            memberSearchTask = new SearchFolderTask(this).execute();
        }
    }

    /**
     * Only switches the empty view from the loading text to the empty description. Each result
     * method calls it once a non-null list has arrived.
     */
    private void releaseLoaders() {
        emptyView.setText(R.string.search_empty_description);
    }

    /**
     * A null list changes nothing, so the loading text stays. In all mode an empty list adds no
     * section. Otherwise the method appends a title row, up to three file rows, a "more" row when
     * there are more than three, and a separator. In single mode the whole list goes to the
     * ListView.
     */
    void showFileResults(ArrayList<FileInfo> result) {
        if (result == null) {
            return;
        }
        releaseLoaders();

        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        if (searchType == -1) {
            int fileSize = result.size();
            if (fileSize == 0) {
                return;
            }

            View v;

            // at most three files are listed, the rest behind a "more" footer
            int maxShowCount = Math.min(fileSize, 3);
            for (int i = 0; i < maxShowCount; i++) {
                files.add(result.get(i));
            }
            // For example, 5 files give 3 rows plus the "more" row, while exactly 3 files give 3
            // rows and no "more" row.
            boolean isEnoughMax = fileSize > 3;

            // The title row carries the category's title string and is added before the item rows.
            v = resultViewBuilder.getView(this, 3, 0, getString(R.string.title_file), imageLoader);
            contentLayout.addView(v);
            // results shown: the "nothing found" text over the page goes
            emptyView.setVisibility(View.GONE);
            for (int i = 0; i < files.size(); i++) {
                v = resultViewBuilder.getView(this, 0, i, result.get(i), imageLoader);
                // Row taps reach onClick, which decides what to open from the row view's tag.
                v.setOnClickListener(this);
                contentLayout.addView(v);
            }

            if (isEnoughMax) {
                v = resultViewBuilder.getView(this, 4, 0, String.format(getString(R.string.search_more), getString(R.string.title_file)), null);
                contentLayout.addView(v);
                v.setOnClickListener(new SearchTypeAllClickListener(this));
            }

            // The separator closes the file section. Sections are appended in the order their
            // result methods are called.
            v = LayoutInflater.from(this).inflate(R.layout.separate_item, null);
            contentLayout.addView(v);
        } else {
            // The header is added only once, so repeated searches do not stack headers.
            if (listView.getHeaderViewsCount() == 0) {
                View v = getLayoutInflater().inflate(R.layout.search_header, null);
                TextView categoryTV = (TextView) v.findViewById(R.id.search_header_type_name);
                categoryTV.setText(R.string.title_file);
                listView.addHeaderView(v);
            }
            // The first result list creates the adapter; later lists replace its items and refresh
            // it.
            if (fileAdapter == null) {
                fileAdapter = new FileListAdapter2(this, result, listView, imageLoader, null);
                listView.setAdapter(fileAdapter);
            } else {
                fileAdapter.setItems(result);
                fileAdapter.notifyDataSetChanged();
            }
            listView.setOnItemClickListener(this);
        }


    }

    /**
     * Same shape as showFileResults, except that all mode trims a fourth entry instead of capping
     * at three.
     */
    void showDiscussResults(ArrayList<TaskData> result) {
        if (result == null) {
            return;
        }
        releaseLoaders();

        if (searchType == -1) {
            int taskSize = result.size();
            if (taskSize == 0) {
                return;
            }

            View v;

            // a fourth entry only signals that more results exist
            boolean isEnoughMax = false;
            // For example, 4 entries give 3 rows plus the "more" row, and 3 or fewer give no
            // "more" row. The removal also changes the list the caller passed in.
            if (taskSize == 4) {
                isEnoughMax = true;
                result.remove(3);
            }

            v = resultViewBuilder.getView(this, 3, 1, getString(R.string.title_discuss), null);
            contentLayout.addView(v);
            emptyView.setVisibility(View.GONE);

            for (int i = 0; i < result.size(); i++) {
                v = resultViewBuilder.getView(this, 1, i, result.get(i), null);
                v.setOnClickListener(this);
                contentLayout.addView(v);
            }

            if (isEnoughMax) {
                v = resultViewBuilder.getView(this, 4, 1, String.format(getString(R.string.search_more), getString(R.string.title_discuss)), null);
                contentLayout.addView(v);
                v.setOnClickListener(new SearchTypeFileClickListener(this));
            }

            v = LayoutInflater.from(this).inflate(R.layout.separate_item, null);
            contentLayout.addView(v);

        } else {
            if (listView.getHeaderViewsCount() == 0) {
                View v = getLayoutInflater().inflate(R.layout.search_header, null);
                TextView categoryTV = (TextView) v.findViewById(R.id.search_header_type_name);
                categoryTV.setText(R.string.title_discuss);
                listView.addHeaderView(v);
            }
            if (discussAdapter == null) {
                // The discussion adapter gets orgId and the current keyword.
                discussAdapter = new SearchChatAdapter(result, this, orgId, keyword);
                listView.setAdapter(discussAdapter);
            } else {
                discussAdapter.setItems(result);
                discussAdapter.notifyDataSetChanged();
            }
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * Works like showDiscussResults, but the member section ends without a separator row. In
     * single mode the item click listener is attached only when the adapter is first created.
     */
    void showMemberResults(ArrayList<Member> result) {
        if (result == null) {
            return;
        }
        releaseLoaders();

        if (searchType == -1) {
            int memberSize = result.size();
            if (memberSize == 0) {
                return;
            }

            View v;

            // a fourth entry only signals that more results exist
            boolean isEnoughMax = false;
            if (memberSize == 4) {
                isEnoughMax = true;
                result.remove(3);
            }

            v = resultViewBuilder.getView(this, 3, 2, getString(R.string.title_member), null);
            contentLayout.addView(v);
            emptyView.setVisibility(View.GONE);

            for (int i = 0; i < result.size(); i++) {
                v = resultViewBuilder.getView(this, 2, i, result.get(i), null);
                v.setOnClickListener(this);
                contentLayout.addView(v);
            }

            if (isEnoughMax) {
                v = resultViewBuilder.getView(this, 4, 2, String.format(getString(R.string.search_more), getString(R.string.title_member)), null);
                contentLayout.addView(v);
                v.setOnClickListener(new SearchTypeFolderClickListener(this));
            }

        } else {
            if (listView.getHeaderViewsCount() == 0) {
                View v = getLayoutInflater().inflate(R.layout.search_header, null);
                TextView categoryTV = (TextView) v.findViewById(R.id.search_header_type_name);
                categoryTV.setText(R.string.title_member);
                listView.addHeaderView(v);
            }
            if (memberAdapter == null) {
                // The member adapter receives orgType.
                memberAdapter = new MemberListAdapter2(this, result, 2, orgType);
                listView.setAdapter(memberAdapter);
                listView.setOnItemClickListener(this);
            } else {
                memberAdapter.setMembers(result);
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResult(int requestCode, Object object, int errorCode) {
        if (errorCode == 1) {
            MessageUtil.dismissProgressDialog(this);
            MessageUtil.showToast(R.string.tip_net_is_not_available);
            return;
        }

        if (requestCode == 124) {
            MessageUtil.dismissProgressDialog(this);
            if (object != null) {
                FileInfoResult result = (FileInfoResult) object;
                if (result.getCode() == 200) {
                    if (result.getMeta().isReadable() || result.getMeta().isPreviewable()) {
                        Intent intent = new Intent(this, MainViewActivity.class);
                        intent.putExtra("fullpath", result.getFullPath());
                        intent.putExtra("mount_id", result.getMountId());
                        intent.putExtra("dir", result.getType());
                        // File opens pass redirect_file 0, discussions pass 1 and members pass 2.
                        intent.putExtra("redirect_file", 0);
                        startActivity(intent);
                        finish();
                    } else {
                        MessageUtil.showTip(getString(result.getType() == 1 ? R.string.view_this_folder : R.string.view_this_file));
                    }
                } else {
                    MessageUtil.showToastText(result.getErrorMsg());
                }
            } else {
                MessageUtil.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        if (object instanceof Member) {
            Member member = (Member) object;
            Intent intent = new Intent(this, MainViewActivity.class);
            intent.putExtra("mount_id", mountId);
            intent.putExtra("member_id", member.getMemberId());
            intent.putExtra("redirect_file", 2);
            startActivity(intent);
            finish();
        } else if (object instanceof FileInfo) {
            FileInfo file = (FileInfo) object;
            fileInfoTask = CloudClient.getInstance().postObject(this, this, mountId, file.getFullPath(), file.getDir(), 2, null);
            // The progress dialog is shown, tied to the task, only when a task was returned.
            if (fileInfoTask != null)
                MessageUtil.showProgressDialog(this, getString(R.string.tip_is_handling), fileInfoTask);
        } else if (object instanceof TaskData) {
            TaskData data = (TaskData) object;
            Intent intent = new Intent(this, MainViewActivity.class);
            intent.putExtra("mount_id", mountId);
            intent.putExtra("dateline", data.getDateline());
            intent.putExtra("redirect_file", 1);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (imageLoader != null) {
            imageLoader.closeCache();
        }
        if (fileSearchTask != null) {
            fileSearchTask.cancel(true);
        }
        if (discussSearchTask != null) {
            discussSearchTask.cancel(true);
        }
        if (memberSearchTask != null) {
            memberSearchTask.cancel(true);
        }
        if (fileInfoTask != null) {
            fileInfoTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Member) {
            Member member = (Member) item;
            Intent intent = new Intent(this, MainViewActivity.class);
            intent.putExtra("mount_id", mountId);
            intent.putExtra("member_id", member.getMemberId());
            intent.putExtra("redirect_file", 2);
            startActivity(intent);
            finish();
        } else if (item instanceof FileInfo) {
            FileInfo file = (FileInfo) item;
            fileInfoTask = CloudClient.getInstance().postObject(this, this, mountId, file.getFullPath(), file.getDir(), 2, null);
            if (fileInfoTask != null)
                MessageUtil.showProgressDialog(this, getString(R.string.tip_is_handling), fileInfoTask);
        } else if (item instanceof TaskData) {
            TaskData data = (TaskData) item;
            Intent intent = new Intent(this, MainViewActivity.class);
            intent.putExtra("mount_id", mountId);
            intent.putExtra("dateline", data.getDateline());
            intent.putExtra("redirect_file", 1);
            startActivity(intent);
            finish();
        }
    }
}
