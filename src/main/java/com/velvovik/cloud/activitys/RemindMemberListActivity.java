package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.adapter.MemberListAdapter2;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.yunku.cywp.R;

/**
 * Picks members of a library to mention in its chat. The rows are the library's stored members
 * (RemindMemberLoadTask); a tap marks a row, and confirm returns "@name " for each marked member as
 * "remind_persons".
 */
public class RemindMemberListActivity extends BaseActivity {
    MemberListAdapter2 adapter;
    ListView listView;
    TextView emptyView;
    int selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().show();
        setContentView(R.layout.remind_member_list);

        listView = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty);
        listView.setEmptyView(emptyView);

        Button confirmButton = (Button) findViewById(R.id.remind_member_confirm_btn);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new RemindConfirmListener(this));
        listView.setOnItemClickListener(new RemindMemberItemClickListener(this, confirmButton));

        // The task reads the members of the first id's library and describes them by the second
        // (the enterprise, 0 for a personal library).
        new RemindMemberLoadTask(this, getIntent().getIntExtra("org_id", 0), getIntent().getIntExtra("ent_id", 0)).execute();
    }
}
