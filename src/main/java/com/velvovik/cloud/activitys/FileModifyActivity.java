/*
 * Prompts the user to upload or discard the local file given by the filemodify_uri extra, and
 * shows its name, size, modified time and type icon. Upload first sends a request with the mount
 * id and path stored in AppConfig. When that reply (request 124) has mode 2 and its permissions
 * allow upload, a FileModifyTask runs with those permissions. Discard clears the outside-opened
 * flag and closes. Back is ignored, so one of the two choices must close the screen.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.data.FileInfoResult;
import com.velvovik.library.AppConfig;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.io.File;

public class FileModifyActivity extends Activity implements View.OnClickListener, ApiCallback {

    private LinearLayout uploadLayout;
    private LinearLayout discardLayout;

    Uri fileUri;
    public AsyncTask uploadTask;

    private String filePath;
    private String fileName;
    private long fileDate;
    private String fileSizeText;
    private TextView nameView;
    private TextView sizeView;
    private TextView dateView;
    private ImageView picView;
    /**
     * The pre-upload request handed to the loading dialog, separate from uploadTask, which does
     * the upload itself.
     */
    private AsyncTask uploadRequest;
    /**
     * Mount id and full path read from AppConfig in loadFileInfo and sent with the pre-upload
     * request.
     */
    int entId;
    String token;
    /**
     * Set true only once the server allows the upload, and reset on discard.
     */
    boolean uploadConfirmed = false;

    /**
     * Must run before initViews, which displays the fields set here. File.lastModified and
     * File.length return 0 for a missing file, so such a file shows size 0 and a zero time.
     */
    public void loadFileInfo() {
        entId = AppConfig.getMountId(this);
        token = AppConfig.getFullPath(this);
        fileUri = (Uri) this.getIntent().getParcelableExtra("filemodify_uri");
        fileName = fileUri.getLastPathSegment();
        filePath = fileUri.getPath();
        File localFile = new File(filePath);
        fileDate = localFile.lastModified();
        fileSizeText = DensityUtil.formatFileSize(this,
                localFile.length());
    }

    @Override
    public void onResult(int requestType, Object resultData, int result) {
        // Dismissed at the start so the dialog also closes on a network error.
        MessageUtil.dismissLoadingDialog(this);
        if (result == 1) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        } else if (requestType == 124) {
            MessageUtil.dismissLoadingDialog(this);
            if (null != resultData) {
                FileInfoResult fileInfoResult = (FileInfoResult) resultData;
                if (fileInfoResult.getCode() == 200) {
                    // Only mode 2 continues; any other mode with code 200 ends without a message.
                    if (fileInfoResult.getMode() == 2) {
                        if (fileInfoResult.getMeta().canUpload()) {
                            uploadConfirmed = true;
                            // Passes true so the task skips the name check, along with the
                            // permission set returned by the server.
                            startUpload(true, fileInfoResult.getMeta());
                        } else {
                            MessageUtil.showNoPermissionToast(this.getString(R.string.upload));
                        }
                    }
                } else {
                    MessageUtil.showToast(fileInfoResult.getErrorMsg());
                }
            } else {
                MessageUtil.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * Runs FileModifyTask for this activity and keeps the running task in uploadTask.
     */
    public void startUpload(boolean ignoreNameCheck, PermissionSet permission) {
        uploadTask = new FileModifyTask(this, ignoreNameCheck, permission)
                .execute();
    }

    public void initViews() {
        // Stretches the window to the display width.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);

        uploadLayout = (LinearLayout) this.findViewById(R.id.file_modify_upload_ll);
        discardLayout = (LinearLayout) this.findViewById(R.id.file_modify_discard_ll);

        nameView = (TextView) findViewById(R.id.file_moidfy_name);
        sizeView = (TextView) findViewById(R.id.file_modify_size);
        dateView = (TextView) findViewById(R.id.file_modify_dateline);
        picView = (ImageView) findViewById(R.id.file_modify_pic);

        nameView.setText(fileName);
        // lastModified is in milliseconds and formatDate is given seconds, so 1500000 ms becomes
        // 1500.
        dateView.setText(DensityUtil.formatDate(fileDate / 1000));
        int resId = StringUtils.getFileIconResId(this, fileName);
        picView.setImageResource(resId);
        sizeView.setText(fileSizeText);

        uploadLayout.setOnClickListener(this);
        discardLayout.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Fades out on close instead of using the default transition.
        overridePendingTransition(R.anim.hold, R.anim.abc_fade_out);
    }

    /**
     * Left empty so that Back cannot dismiss the prompt without a choice.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_modify_upload_ll:
                // The reply comes back through onResult; the loading dialog is shown only when a
                // task was started.
                uploadRequest = CloudClient.getInstance().postObject(this,
                        this, entId, token, 1, 2, null);
                if (uploadRequest != null)
                    MessageUtil.showLoadingDialog(FileModifyActivity.this,
                            getString(R.string.tip_is_handling), uploadRequest);
                break;
            case R.id.file_modify_discard_ll:
                // Clears the outside-opened flag in AppConfig before closing.
                AppConfig.setOutsideOpened(this, false);
                this.uploadConfirmed = false;
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_file_modify);

        loadFileInfo();
        initViews();
    }
}
