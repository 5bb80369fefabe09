/*
 * Shows the member list of one organisation and opens member details or the add-member screen. The
 * list is built from MemberStore data only after setOrgData has supplied data while the fragment
 * is added. The loaded flag prevents repeated rebuilds until new data, a new selected id or a
 * reload clears it. refreshIfVisible posts a delayed message to MemberHandler, which calls
 * reloadList on the shared instance.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.activitys.AddMemberActivity;
import com.velvovik.cloud.activitys.MemberDetailActivity;
import com.velvovik.cloud.adapter.MemberListAdapter2;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.MemberRole;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

/**
 * Lists the members of the current organisation. A single static instance is shared and is cleared
 * in onDetach().
 */
public class MemberListFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Set by getInstance and cleared in onDetach, so refreshIfVisible reaches only the attached
     * instance.
     */
    private static MemberListFragment instance;
    /**
     * Created in the field initializer, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new MemberHandler(this);

    private ListView listView;
    private TextView emptyView;
    private int selectedId;
    private boolean loaded;
    private MountMemberInfo orgData;
    private int selectedPosition;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized MemberListFragment getInstance() {
        if (instance == null) {
            instance = new MemberListFragment();
        }
        return instance;
    }

    public static void refreshIfVisible() {
        if (instance != null) {
            // Does nothing while no instance exists. Otherwise the reload runs 300 ms later on the
            // handler's thread.
            instance.handler.sendEmptyMessageDelayed(1, 300L);
        }
    }

    private void resetLoaded() {
        loaded = false;
    }

    /**
     * Clears loaded first, because loadMembers skips the rebuild while loaded is true.
     */
    final void reloadList() {
        resetLoaded();
        loadMembers();
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty);
        // The add-member row's clicks go to onClick, which checks the add permission.
        view.findViewById(R.id.member_add_member_ll).setOnClickListener(this);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
    }

    public void loadMembers() {
        // Builds the list once per data set, and only when isAdded() holds and setOrgData has supplied
        // data.
        if (!loaded && isAdded() && orgData != null) {
            ArrayList<Member> members = MemberStore.getInstance().getMembers(orgData.getOrgId(), true, 0);
            MemberListAdapter2 adapter = new MemberListAdapter2(getActivity(), members, 0, orgData.getEntId());
            listView.setAdapter(adapter);
            // The position stays at its previous value when no member matches. With several
            // matches, the last one wins.
            if (selectedId > 0) {
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getMemberId() == selectedId) {
                        selectedPosition = i;
                    }
                }
                listView.setSelection(selectedPosition);
            }
            // Set even when the list is empty, so another loadMembers call does nothing until
            // loaded is cleared again.
            loaded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
                  Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.member_fragment, viewgroup,
                false);
        bindViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        menuinflater.inflate(R.menu.menu_member, menu);
        super.onCreateOptionsMenu(menu, menuinflater);
    }

    public void setOrgData(MountMemberInfo mountmemberinfo) {
        // The new data is dropped unless isAdded() holds. Clearing loaded makes the next loadMembers
        // rebuild the list.
        if (isAdded()) {
            loaded = false;
            orgData = mountmemberinfo;
            emptyView.setText(R.string.tip_is_loading);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        return super.onOptionsItemSelected(menuitem);
    }

    /**
     * Only clears loaded. The list and scroll position change on the next loadMembers call, not
     * here.
     */
    public void setSelectedId(int id) {
        selectedId = id;
        if (loaded) {
            resetLoaded();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the instance makes the next getInstance create a new fragment and turns
        // refreshIfVisible into a no-op.
        instance = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_add_member_ll: {
                // A tap before setOrgData has supplied data does nothing.
                if (orgData == null) {
                    break;
                }
                boolean addright = false;
                // An organisation with an enterprise id uses the canAddMember permission.
                // Otherwise only super managers and managers, compared by enum ordinal with the
                // member type, may add members.
                if (orgData.getEntId() > 0) {
                    addright = orgData.getPermissions().canAddMember();
                } else {
                    addright = orgData.getMemberType() == MemberRole.SUPER_MANAGER.ordinal() || orgData.getMemberType() == MemberRole.MANAGER.ordinal();
                }

                if (addright) {
                    Intent intent = new Intent(getActivity(), AddMemberActivity.class);
                    intent.putExtra("org_id", orgData.getOrgId());
                    intent.putExtra("ent_id", orgData.getEntId());
                    startActivity(intent);
                } else {
                    MessageUtil.showToast(R.string.no_right_to_add_member);
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Member member = (Member) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), MemberDetailActivity.class);
        intent.putExtra("member_data", member);
        intent.putExtra("org_id", orgData.getOrgId());
        // Passes the current user's member type from orgData, not the tapped member's.
        intent.putExtra("member_type", orgData.getMemberType());
        startActivity(intent);
    }


}
