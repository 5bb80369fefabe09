/*
 * Lists by name the roles of the enterprise given by ent_id, read from CompareStore. Tapping a
 * role puts its id on the member from the intent and sends the add request for the library in
 * org_id. onResult closes the progress dialog; only a 200 reply saves the returned member to
 * MemberStore, refreshes the member list and closes, and every other outcome just shows a toast.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.fragmentitem.MemberListFragment;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.OrgRole;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

/**
 * Picks the role an enterprise member gets in a library, then adds the member by id with that
 * role (/1/team/invite, code 102).
 */
public class MemberRoleActivity extends BaseActivity implements AdapterView.OnItemClickListener, ApiCallback {

    private Member member;
    private int orgId;
    /**
     * Kept in the same order as the names shown in the list, so a list position indexes straight
     * into it.
     */
    private ArrayList<OrgRole> roles;
    /**
     * The add request, cancelled in onDestroy; a further tap replaces it with a new one.
     */
    private AsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        setTitle(R.string.title_member_role);
        setContentView(R.layout.member_role_layout);

        member = (Member) getIntent().getSerializableExtra("member_data");
        orgId = getIntent().getIntExtra("org_id", 0);
        // An absent ent_id reads as 0.
        roles = CompareStore.getOrgRoles(getIntent().getIntExtra("ent_id", 0));

        ((TextView) findViewById(R.id.member_role_name_tv)).setText(member.getMemberName());
        ArrayList<String> names = new ArrayList<>();
        for (OrgRole role : roles) {
            names.add(role.getName());
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored in member.db on success: the member list names enterprise members by role ids.
        member.setRoles(String.valueOf(roles.get(position).getRoleId()));
        // Sends the member id and the picked role id, and the reply is handled in onResult; a null
        // task means no request, so no progress dialog.
        task = CloudClient.getInstance().submitFileChange(this, this, orgId, "", member.getMemberId(),
                roles.get(position).getRoleId(), member, 1);
        if (task != null)
            MessageUtil.showProgressDialog(this, getString(R.string.sending), task);
    }

    @Override
    public void onResult(int code, Object result, int status) {
        MessageUtil.dismissDialog(this);
        if (status == 1) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        } else if (result == null) {
            MessageUtil.showToast(R.string.tip_connect_server_failed);
        } else if (((BaseResponse) result).getCode() != 200) {
            MessageUtil.showToast(((BaseResponse) result).getErrorMsg());
        } else {
            // Saves the member object returned by the server, not the local one updated in
            // onItemClick.
            MemberStore.getInstance().saveMember(orgId, (Member) ((BaseResponse) result).getObj());
            MemberListFragment.refreshIfVisible();
            MessageUtil.showToast(R.string.tip_member_added);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the last started request when the screen goes away.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
