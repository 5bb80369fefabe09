/*
 * Shows a library's settings for the "mount_id" extra: logo, name, description, usage and a notify
 * switch, all filled from local CompareStore data. Libraries without a positive ent id get a
 * delete button handled by LibDeleteClickListener, and switch changes go to
 * LibSettingCheckListener. onResult treats targets 87 and 107 alike: on code 200 it removes the
 * library's local mounts, returns RESULT_OK and closes. Target 95 saves the server's allow-notify
 * flag. onDestroy cancels both task fields.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.TeamResponse;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

public class LibSettingActivity extends BaseActivity implements ApiCallback{
    private int mountId;
    /**
     * The mount's org id, used to clear local entries once a delete succeeds.
     */
    int libraryId;
    AsyncTask firstTask;
    AsyncTask secondTask;

    /**
     * statusCode 1 shows a network message. For targets 87, 107 and 95, a null result shows a
     * connection failure and a code other than 200 shows the server's message.
     */
    @Override
    public void onResult(int target, Object resultList, int statusCode) {
        MessageUtil.dismissProgress(this);
        if (statusCode == 1) {
            MessageUtil.showMessage(R.string.tip_net_is_not_available);
        }

        if (target == 87 || target == 107) {
            MessageUtil.dismissProgress(this);
            if (resultList != null) {
                TeamResponse deleteLibraryResponse = (TeamResponse) resultList;
                if (deleteLibraryResponse.getCode() == 200) {
                    CompareStore.deleteMountsByOrg(libraryId);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    MessageUtil.showMessage(deleteLibraryResponse.getErrorMsg());
                }
            } else {
                MessageUtil.showMessage(R.string.tip_connect_server_failed);
            }
        } else if (target == 95) {
            if (resultList != null) {
                MountMemberInfo airResponse = (MountMemberInfo) resultList;
                if (airResponse.getCode() == 200) {
                    // Saves the server's flag as 1 or 0, not the switch state.
                    CompareStore.updateAllowNotify(mountId, airResponse.isAllowNotify() ? 1 : 0);
                    MessageUtil.showToast(getString(R.string.change_setting));
                } else {
                    MessageUtil.showMessage(airResponse.getErrorMsg());
                }
            } else {
                MessageUtil.showMessage(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_lib_setting);
        getSupportActionBar().show();
        setContentView(R.layout.lib_detail_layout);

        ImageView libDetailPic = (ImageView) findViewById(R.id.lib_detail_pic_iv);
        TextView libDetailLibName = (TextView) findViewById(R.id.lib_detail_libname_tv);
        TextView libDetailDescription = (TextView) findViewById(R.id.lib_detail_lib_description_tv);
        TextView detailUsageDescription = (TextView) findViewById(R.id.lib_detail_usage_description_tv);
        SwitchButton libDetailSwitch = (SwitchButton) findViewById(R.id.lib_detail_switch_btn);
        Button libDeleteBtn = (Button) findViewById(R.id.lib_detail_delete_btn);

        mountId = getIntent().getIntExtra("mount_id", 0);

        // Fields come from local CompareStore data, not from a request.
        MountMemberInfo memberInfo = new MountMemberInfo();
        CompareStore.fillMount(mountId, memberInfo);
        libraryId = memberInfo.getOrgId();

        // The default cloud icon serves as placeholder and error image for a logo URL; without a
        // URL it is loaded directly.
        String pic = memberInfo.getOrgLogoUrl();
        if (!TextUtils.isEmpty(pic)) {
            Picasso.with(this).load(pic).error(R.drawable.ic_cloud_default).placeholder(R.drawable.ic_cloud_default)
                    .transform(new CircleBitmapTransformer(this)).into(libDetailPic);
        } else {
            Picasso.with(this).load(R.drawable.ic_cloud_default).into(libDetailPic);
        }

        libDetailLibName.setText(memberInfo.getOrgName());
        if (!TextUtils.isEmpty(memberInfo.getOrgDescription())) {
            libDetailDescription.setText(memberInfo.getOrgDescription());
        }

        long sizeOrgTotal = memberInfo.getSizeOrgTotal();
        long sizeOrgUse = memberInfo.getSizeOrgUse();
        String statsDesc;
        // A total of -1 means no limit; any other total shows both the used and the total size,
        // formatted by DensityUtil.formatSize.
        if (sizeOrgTotal == -1) {
            statsDesc = getString(R.string.no_limited);
        } else {
            statsDesc = String.format(getString(R.string.format_org_usage),
                    DensityUtil.formatSize(this, sizeOrgUse),
                    DensityUtil.formatSize(this, sizeOrgTotal));
        }

        detailUsageDescription.setText(statsDesc);
        // The switch is checked when notifications are not allowed.
        libDetailSwitch.setChecked(!memberInfo.isAllowNotify() ? true : false);
        libDetailSwitch.setOnCheckedChangeListener(new LibSettingCheckListener(this, memberInfo));

        // The delete button only appears for libraries whose ent id is not positive.
        if (memberInfo.getEntId() > 0) {
            libDeleteBtn.setVisibility(View.GONE);
        } else {
            libDeleteBtn.setVisibility(View.VISIBLE);
            libDeleteBtn.setOnClickListener(new LibDeleteClickListener(this, memberInfo));
        }

    }

    /**
     * Cancels either task after the base teardown; a field that was never set is skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firstTask != null) {
            firstTask.cancel(true);
        }

        if (secondTask != null) {
            secondTask.cancel(true);
        }
    }
}
