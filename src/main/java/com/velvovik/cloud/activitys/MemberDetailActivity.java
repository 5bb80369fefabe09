/*
 * Shows one member passed in the intent under member_data, with org_id as the library: avatar,
 * name, role label, phone and e-mail, plus the invitation controls only for a member still marked
 * as invited. Tapping phone or e-mail opens a bottom menu built by createMenu, and the resend and
 * cancel buttons ask for confirmation first. The cancel confirmation starts a request whose task
 * is kept so onDestroy can stop it. onResult handles every reply: no network, no response, a
 * server error, or by request code a sent toast (102) or removal of the member from the local
 * store followed by closing the screen (103).
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.fragmentitem.MemberListFragment;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.Member;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.popup.ActionItem;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

/**
 * One member's card: phone (call / SMS), e-mail, and for an invitation not yet accepted, send it
 * again (code 102) or cancel it (code 103).
 */
public class MemberDetailActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * Set once in onCreate from the member_data extra, then read by every click handler and by
     * onResult.
     */
    Member member;
    /**
     * Library id from the org_id extra, 0 when absent; passed to the request and to MemberStore.
     */
    int orgId;
    /**
     * Set by the cancel-invitation confirmation below and cancelled in onDestroy if still held.
     */
    AsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        setTitle(R.string.title_member);
        setContentView(R.layout.member_detail_layout);

        member = (Member) getIntent().getSerializableExtra("member_data");
        orgId = getIntent().getIntExtra("org_id", 0);

        ImageView avatar = (ImageView) findViewById(R.id.member_detail_avatar_iv);
        // Without an avatar URL the default person image is loaded directly, with no circle
        // transform.
        if (!TextUtils.isEmpty(member.getAvatar())) {
            Picasso.with(this).load(member.getAvatar()).error(R.drawable.person).placeholder(R.drawable.person)
                    .transform(new CircleBitmapTransformer(this)).into(avatar);
        } else {
            Picasso.with(this).load(R.drawable.person).into(avatar);
        }
        ((TextView) findViewById(R.id.member_detail_name_tv)).setText(member.getMemberName());
        // The member type indexes the role names array; a negative type or one past the end shows
        // an empty label instead of throwing.
        String[] typeNames = getResources().getStringArray(R.array.member_type_array_items);
        int type = member.getType();
        ((TextView) findViewById(R.id.member_detail_role_tv)).setText(type >= 0 && type < typeNames.length ? typeNames[type] : "");
        ((TextView) findViewById(R.id.member_detail_phone_tv)).setText(member.getPhone());
        ((TextView) findViewById(R.id.member_detail_email_tv)).setText(member.getEmail());

        // Rows with an empty phone or e-mail are hidden, and the invitation row appears only when
        // isInvite is true.
        findViewById(R.id.member_detail_phone_ll).setVisibility(TextUtils.isEmpty(member.getPhone()) ? View.GONE : View.VISIBLE);
        findViewById(R.id.member_detail_email_ll).setVisibility(TextUtils.isEmpty(member.getEmail()) ? View.GONE : View.VISIBLE);
        findViewById(R.id.member_detail_invite_ll).setVisibility(member.isInvite() ? View.VISIBLE : View.GONE);
        findViewById(R.id.member_detail_phone_ll).setOnClickListener(this);
        findViewById(R.id.member_detail_email_ll).setOnClickListener(this);
        findViewById(R.id.member_detail_resend_btn).setOnClickListener(this);
        findViewById(R.id.member_detail_cancel_invite_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_detail_phone_ll: {
                // Two entries, call at index 0 and SMS at index 1; the listener is given the phone
                // number to act on.
                ActionPopupWindow window = createMenu(getString(R.string.call), getString(R.string.sms));
                window.setListener(new MemberDetailActionListener(this, member.getPhone()));
                window.showWithOverlay(getWindow().getDecorView().findViewById(android.R.id.content), null);
                window.setDismissListener(new MemberDetailEmptyCallback(this));
                break;
            }
            case R.id.member_detail_email_ll: {
                ActionPopupWindow window = createMenu(getString(R.string.title_send_email));
                window.setListener(new MemberDetailCopyListener(this, member.getEmail()));
                window.showWithOverlay(getWindow().getDecorView().findViewById(android.R.id.content), null);
                window.setDismissListener(new MemberDetailNoopCallback(this));
                break;
            }
            case R.id.member_detail_resend_btn:
                // Confirmation first; the negative button has no callback, and only the positive
                // one goes on to the resend step.
                AlertDialogBuilder.create(this).setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.tip_resend))
                        .setNegativeButton((ButtonCallback) null)
                        .setPositiveButton(new MemberDetailSendDialogCallback(this))
                        .build().show();
                break;
            case R.id.member_detail_cancel_invite_btn:
                AlertDialogBuilder.create(this).setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.tip_sure_to_cancel_invitation))
                        .setNegativeButton((ButtonCallback) null)
                        .setPositiveButton(new ButtonCallback() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // The reply comes back to this activity's onResult; a null task
                                // means nothing was started, so no progress dialog is shown. The
                                // dialog receives the task so the two are tied together.
                                task = CloudClient.getInstance().loadFileDetail(MemberDetailActivity.this,
                                        MemberDetailActivity.this, orgId, member.getGuid(), member);
                                if (task != null)
                                    MessageUtil.showProgressDialog(MemberDetailActivity.this, getString(R.string.sending), task);
                            }
                        })
                        .build().show();
                break;
            default:
                break;
        }
    }

    /**
     * Bottom menu of the given items and cancel.
     */
    private ActionPopupWindow createMenu(String... items) {
        // Slide type styles a row by position: 2 for the first item, 4 for the last, 3 in between,
        // and 1 for cancel. With one item, i == 0 is checked first so it gets 2; with call and SMS
        // the types are 2 and 4.
        ActionPopupWindow window = new ActionPopupWindow(this, R.layout.bottom_slide_menu);
        for (int i = 0; i < items.length; i++) {
            ActionItem item = new ActionItem(0, items[i], R.layout.bottom_sliding_btn);
            item.setSlideType(i == 0 ? 2 : i == items.length - 1 ? 4 : 3);
            window.addItem(item);
        }
        // Cancel is always added last, with first argument 1 where the items use 0.
        ActionItem cancelItem = new ActionItem(1, getString(R.string.cancel), R.layout.bottom_sliding_btn);
        cancelItem.setSlideType(1);
        window.addItem(cancelItem);
        return window;
    }

    @Override
    public void onResult(int code, Object result, int status) {
        // The progress dialog is closed before any branch, so it goes away on every outcome.
        MessageUtil.dismissDialog(this);
        // Status 1 means the network was unavailable; the result is then not read at all.
        if (status == 1) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
            return;
        }
        if (result == null) {
            MessageUtil.showToast(R.string.tip_connect_server_failed);
            return;
        }
        BaseResponse response = (BaseResponse) result;
        // A non-200 server code shows the server's message whatever the request was; only a 200
        // reply reaches the code branches, and codes other than 102 and 103 do nothing.
        if (response.getCode() != 200) {
            MessageUtil.showToast(response.getErrorMsg());
        } else if (code == 102) {
            MessageUtil.showToast(R.string.sending_success);
        } else if (code == 103) {
            // A cancelled invitation removes the member from the stored list of this library,
            // refreshes the member list if it is showing, and closes this screen.
            MemberStore.getInstance().deleteMember(orgId, member);
            MemberListFragment.refreshIfVisible();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the pending request when the screen goes away.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
