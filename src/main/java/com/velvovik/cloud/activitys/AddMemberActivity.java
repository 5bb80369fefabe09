/*
 * Screen for adding members, using the org_id and ent_id intent extras. When ent_id is 0 the list
 * shows the type adapter's rows, and their null items at positions 0 to 2 share an invitation by
 * SMS, email or web page. The token and link for the invitation are fetched on first use and
 * reused after that. Otherwise the screen shows a description with the enterprise name and lets
 * the user search members. Searches and link fetches run as async tasks kept in searchTask and are
 * answered through onResult by request id. Picking a found member opens MemberRoleActivity.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.adapter.AddMemberTypeAdapter;
import com.velvovik.cloud.adapter.MemberListAdapter;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.data.FileListResult;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.EnterpriseInfo;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.UrlResult;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

public class AddMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {

    private ListView memberList;
    /**
     * Holds whichever request ran last, a member search or a link fetch; it is cancelled before a
     * new search and in onDestroy.
     */
    AsyncTask searchTask;
    private EditText searchEdit;
    private MemberListAdapter memberAdapter;
    private int orgId;
    private int entId;
    /**
     * Defaults to empty so the description still formats when CompareStore has no entry for entId.
     */
    private String entName = "";
    /**
     * Link and token from the last successful link request; once both are non-empty, share taps
     * reuse them instead of asking the server again.
     */
    private String shareLink;
    private String shareToken;
    private TextView backButton;
    /**
     * Last keyword sent; null until the first search, so the first keyword always runs.
     */
    String lastKeyword;
    private TextView emptyText;
    private TextView.OnEditorActionListener editorListener = new AddMemberEditorListener(this);
    private View.OnKeyListener keyListener = new AddMemberKeyListener(this);

    /**
     * Type 0 opens SMS and type 1 an email with the invitation title, each with the token followed
     * by the link as the body. Type 2 shares a web page with the invitation title, the token and
     * the app icon. Any other type does nothing.
     */
    private void shareByType(int type, String shareToken, String shareLink) {
        switch (type) {
            case 0:
                DensityUtil.sendSms(this, shareToken + this.shareLink);
                break;
            case 1:
                DensityUtil.sendEmail(this, "", getString(R.string.invitation_link), shareToken + this.shareLink);
                break;
            case 2:
                DensityUtil.shareWebPage(this, getString(R.string.invitation_link), shareToken, BitmapFactory.decodeResource(getResources(), R.drawable.icon), shareLink, false);
                break;
        }
    }

    /**
     * Skips the request when the keyword equals the previous one. Otherwise it shows the loading
     * text, empties the list, hides the back button, cancels any running task and starts a new one
     * with this activity as callback. Example: two calls with "ann" send one request, and a later
     * "anna" sends another.
     */
    void searchMembers(String keyword) {
        if (lastKeyword == null || !lastKeyword.equals(keyword)) {
            emptyText.setText(R.string.tip_is_loading);
            memberList.setAdapter(null);
            backButton.setVisibility(View.GONE);
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            searchTask = CloudClient.getInstance().loadThumbnail(
                    this, this, keyword, orgId);
            lastKeyword = keyword;
        }
    }

    /**
     * With entId 0 the list gets the type adapter. For an enterprise the adapter is removed, so
     * the empty view shows the description formatted with entName.
     */
    final void initActionBar() {
        if (entId == 0) {
            AddMemberTypeAdapter typeAdapter = new AddMemberTypeAdapter(this);
            memberList.setAdapter(typeAdapter);
        } else {
            memberList.setAdapter(null);
            backButton.setVisibility(View.GONE);
            emptyText.setText(String.format(getString(R.string.format_ent_add_member_description), entName));
        }

    }

    @Override
    public void onResult(int requestId, Object result, int errorCode) {

        // The dialog is dismissed first so that it closes on every outcome, including the early
        // return on network failure.
        MessageUtil.dismissLoadingDialog(this);
        if (errorCode == 1) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
            return;
        }

        // Request 101 carries a UrlResult; on code 200 the token and link are cached, and the
        // share type comes from the position the result reports.
        if (requestId == 101) {

            if (null != result) {
                UrlResult urlResult = (UrlResult) result;
                if (urlResult.getCode() == 200) {
                    shareToken = urlResult.getInfo();
                    shareLink = urlResult.getUrl();

                    shareByType(urlResult.getPosition(), shareToken, shareLink);

                } else {
                    MessageUtil.showToast(urlResult.getErrorMsg());
                }
            } else {
                MessageUtil.showToast(R.string.tip_connect_server_failed);
            }


        } else if (requestId == 119) {
            // Request 119 carries a FileListResult whose files fill a new MemberListAdapter. The
            // empty text switches to the not-found message, which shows when no files came back,
            // and the back button appears.
            if (null != result) {
                FileListResult fileListResult = (FileListResult) result;
                if (fileListResult.getCode() == 200) {

                    memberAdapter = new MemberListAdapter(this, fileListResult.getFiles());
                    memberList.setAdapter(memberAdapter);

                    emptyText.setText(R.string.can_not_find_this_member);
                    backButton.setVisibility(View.VISIBLE);

                } else {
                    MessageUtil.showToast(fileListResult.getErrorMsg());
                }

            } else {
                MessageUtil.showToast(R.string.tip_connect_server_failed);
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_member_back:
                // Acts only after a search result has been shown: it clears the list, empties the
                // search box and hides itself.
                if (memberAdapter != null) {
                    backButton.setVisibility(View.GONE);
                    memberAdapter.clear();
                    searchEdit.getText().clear();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        getSupportActionBar().show();
        setTitle(R.string.title_add_member);
        setContentView(R.layout.add_member_layout);

        // Both ids default to 0, and ent_id 0 selects the type list in initActionBar.
        orgId = getIntent().getIntExtra("org_id", 0);
        entId = getIntent().getIntExtra("ent_id", 0);

        EnterpriseInfo enterpriseInfo = CompareStore.getEnt(entId);

        if (enterpriseInfo != null) {
            entName = enterpriseInfo.getEntName();
        }

        memberList = (ListView) findViewById(R.id.list);
        searchEdit = (EditText) findViewById(R.id.add_member_search_et);
        searchEdit.setOnEditorActionListener(editorListener);
        searchEdit.setOnKeyListener(keyListener);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        memberList.setOnItemClickListener(this);
        emptyText = (TextView) findViewById(R.id.empty);
        backButton = (TextView) findViewById(R.id.add_member_back);
        backButton.setOnClickListener(this);

        // The empty_ll view shows whenever the adapter is null or empty; this is how the loading,
        // description and not-found texts appear.
        memberList.setEmptyView(findViewById(R.id.empty_ll));

        // Runs last because it needs memberList, backButton and emptyText bound above.
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending search or link task when the screen goes away.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int location, long l) {
        // A null item counts as a share choice: positions 0 to 2 map straight to the share types
        // in shareByType, and other positions are ignored.
        Object item = adapterView.getItemAtPosition(location);
        if (item == null) {
            switch (location) {
                case 0:
                case 1:
                case 2:
                    if (TextUtils.isEmpty(shareToken) || TextUtils.isEmpty(shareLink)) {
                        // Without a cached token and link, the link is requested with the tapped
                        // position and the loading dialog gets the task; the share itself happens
                        // later in onResult.
                        searchTask = CloudClient.getInstance().syncCount(orgId, this, this, location);
                        if (searchTask != null)
                            MessageUtil.showLoadingDialog(this, getString(R.string.tip_is_getting_link), searchTask);
                    } else {
                        shareByType(location, shareToken, shareLink);
                    }
                    break;
                default:
                    break;
            }
        } else {
            //分享给企业用户(跳转到权限设置)
            Member member = (Member) item;
            // A non-null item is a Member from the search, passed on for role setup together with
            // the org and ent ids.
            Intent intent = new Intent(this, MemberRoleActivity.class);
            intent.putExtra("member_data", member);
            intent.putExtra("org_id", orgId);
            intent.putExtra("ent_id", entId);
            startActivity(intent);
        }
    }
}
