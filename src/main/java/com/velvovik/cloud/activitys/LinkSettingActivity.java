/*
 * Gathers share-link options into string fields through list, date/time and password dialogs. The
 * dialogs' listener classes receive this activity, so they can reach its fields and helper
 * methods. createLink turns the fields into the createFileLink arguments, then closes this screen.
 * The progress dialog is shown on FileListFragment's activity, so it stays up after this one
 * finishes.
 */
package com.velvovik.cloud.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velvovik.cloud.adapter.LinkSettingAdapter;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.fragmentitem.FileListFragment;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.EnterpriseInfo;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Link options (expiry, password, preview/download) for one file before its share link is made.
 * The link request answers FileListFragment (code 118), which delivers the link by the chosen
 * share action (1 copy, 2 SMS, 3 e-mail, 4/5 WeChat).
 */
public class LinkSettingActivity extends BaseActivity implements View.OnClickListener,
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    /**
     * datePart + timePart is parsed with this pattern, so datePart ends in the space.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd ";
    /**
     * Appended to DATE_PATTERN, giving "yyyy-MM-dd HH:mm" for parsing.
     */
    private static final String TIME_PATTERN = "HH:mm";

    /**
     * Defaults to 1 (copy) when the intent carries no action.
     */
    private int shareAction;
    private FileInfo fileData;

    /**
     * datePart and timePart are set when the date/time dialog opens and by the picker callbacks,
     * each formatted to its half of the combined pattern.
     */
    String dateTime, datePart, timePart;
    /**
     * Unix seconds, or "-1" for a link that never expires.
     */
    String expireTime = "-1";
    /**
     * "-1" never, "2", "7", "30" days, "0" a custom date.
     */
    String expireDays = "-1";
    TextView expirationHint;
    View expirationLayout;
    TextView timeSettingHint;
    /**
     * 0 when absent; a positive id selects the enterprise option list and is sent as the link
     * scope for members-only links.
     */
    int entId;
    /**
     * Stays "" when CompareStore has no enterprise for entId; LinkSettingAdapter receives it.
     */
    String entName = "";
    View passwordLayout;
    TextView permissionsHint;
    /**
     * "0" anyone, "1" enterprise members only, "" the custom password in passwordTip.
     */
    String password = "0";
    /**
     * The typed custom password; only sent when password is "".
     */
    String passwordTip = "";
    TextView passwordHint;
    CompoundButton previewSwitch;
    CompoundButton downloadSwitch;
    /**
     * Kept so the password dialog's watcher can enable it; it starts enabled only when a custom
     * password already exists.
     */
    Button passwordConfirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        setTitle(R.string.title_link_setting);
        setContentView(R.layout.link_setting_layout);

        shareAction = getIntent().getIntExtra("shareAction", 1);
        fileData = getIntent().getParcelableExtra("filedata");
        entId = getIntent().getIntExtra("ent_id", 0);
        // Looked up once here; a missing enterprise leaves entName empty rather than failing.
        EnterpriseInfo enterpriseInfo = CompareStore.getEnt(entId);
        if (enterpriseInfo != null) {
            entName = enterpriseInfo.getEntName();
        }

        timeSettingHint = (TextView) findViewById(R.id.link_setting_expiry_tv);
        expirationLayout = findViewById(R.id.link_setting_expiration_ll);
        expirationHint = (TextView) findViewById(R.id.link_setting_expiration_tv);
        permissionsHint = (TextView) findViewById(R.id.link_setting_access_tv);
        passwordLayout = findViewById(R.id.link_setting_password_ll);
        passwordHint = (TextView) findViewById(R.id.link_setting_password_tv);
        previewSwitch = (SwitchButton) findViewById(R.id.link_setting_preview_switch);
        downloadSwitch = (SwitchButton) findViewById(R.id.link_setting_download_switch);
        Button confirmButton = (Button) findViewById(R.id.link_setting_confirm_btn);

        // Each hint starts as the first entry of its option list.
        timeSettingHint.setText(getResources().getStringArray(R.array.link_expiry_items)[0]);
        permissionsHint.setText(getResources().getStringArray(getPasswordItemsId())[0]);
        passwordHint.setText(R.string.link_password_hint);
        confirmButton.setText(getIntent().getStringExtra("shareTitle"));

        findViewById(R.id.link_setting_expiry_rl).setOnClickListener(this);
        expirationLayout.setOnClickListener(this);
        findViewById(R.id.link_setting_access_rl).setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Preview is switched on before its listener is attached, so no check runs for it.
        // Download's listener is attached first, so switching download on here also reaches
        // LinkEnableToggleListener.
        previewSwitch.setChecked(true);
        previewSwitch.setOnCheckedChangeListener(new LinkSwitchListener(this));
        downloadSwitch.setOnCheckedChangeListener(new LinkEnableToggleListener(this));
        downloadSwitch.setChecked(true);
    }

    private int getPasswordItemsId() {
        // Enterprise members get the list that includes the members-only option; other users get
        // the plain list.
        return entId > 0 ? R.array.link_password_ent_items : R.array.link_password_items;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link_setting_expiry_rl:
                // The mode argument is passed to LinkSettingAdapter: 0 for the expiry list and
                // entId for the access list.
                showListDialog(R.array.link_expiry_items, 0, true);
                break;
            case R.id.link_setting_expiration_ll:
                showDateTimeDialog();
                break;
            case R.id.link_setting_access_rl:
                showListDialog(getPasswordItemsId(), entId, false);
                break;
            case R.id.link_setting_password_ll:
                showPasswordDialog();
                break;
            case R.id.link_setting_confirm_btn:
                createLink();
                break;
            default:
                break;
        }
    }

    private void showListDialog(int itemsId, int mode, boolean expiry) {
        String[] items = getResources().getStringArray(itemsId);
        ListView list = new ListView(this);
        list.setAdapter(new LinkSettingAdapter(this, items, mode, entName));
        AlertDialogBuilder builder = AlertDialogBuilder.create(this)
                .setCustomView(list);
        // The dialog is built before the item listener, so the listener can be given the dialog.
        Dialog dialog = builder.build();
        list.setOnItemClickListener(expiry ? new LinkExpiryItemListener(this, items, dialog)
                : new LinkPasswordTypeListener(this, items, dialog));
        dialog.show();
    }

    private void showDateTimeDialog() {
        Calendar calendar = Calendar.getInstance();
        // Seeds the pickers and both parts from the current expireTime seconds, so OK without
        // touching the pickers still yields a full date and time.
        calendar.setTimeInMillis(Long.parseLong(expireTime) * 1000L);
        datePart = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(calendar.getTime());
        timePart = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).format(calendar.getTime());

        DatePicker datePicker = new DatePicker(this);
        // Calendar.MONTH is zero-based, as DatePicker expects, so no offset is needed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        TimePicker timePicker = new TimePicker(this);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);

        new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new LinkExpiryDialogListener(this))
                .setNegativeButton(android.R.string.cancel, new LinkDialogNoOpListener(this))
                .show();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // set keeps the current time of day, but only the date is formatted, so the time half
        // still comes from timePart.
        calendar.set(year, month, day);
        datePart = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(calendar.getTime());
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // Zero padding matches HH:mm, for example 9 and 5 give "09:05"; Locale.US keeps the digits
        // ASCII so parsing succeeds.
        timePart = String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    private void showPasswordDialog() {
        View layout = getLayoutInflater().inflate(R.layout.link_password_dialog, null);
        EditText input = (EditText) layout.findViewById(R.id.link_password_et);
        TextView tip = (TextView) layout.findViewById(R.id.link_password_tip_tv);
        // Prefills the last custom password, so reopening the dialog edits the current one.
        input.setText(passwordTip);
        AlertDialogBuilder builder = AlertDialogBuilder.create(this);
        builder.setTitle(getString(R.string.link_password_hint)).setCustomView(layout)
                .setNegativeButton(new LinkDialogDismissListener(this))
                .setPositiveButton(new LinkPasswordConfirmListener(this, tip, input));
        passwordConfirmButton = builder.getOkButton();
        // With no custom password yet, OK starts disabled.
        passwordConfirmButton.setEnabled(!TextUtils.isEmpty(passwordTip));
        input.addTextChangedListener(new LinkPasswordTextWatcher(this, tip));
        builder.build().show();
    }

    /**
     * A link grants at least preview or download: the switch just turned off is turned back on
     * when the other right is off too.
     */
    void checkPermission(CompoundButton button) {
        // Example: download is off and preview is then switched off; both are now off, so preview
        // is turned back on and the toast is shown.
        if (!previewSwitch.isChecked() && !downloadSwitch.isChecked()) {
            button.setChecked(true);
            MessageUtil.showToast(R.string.tip_link_needs_a_right);
        }
    }

    /**
     * A custom password that was never typed opens the password dialog instead.
     */
    private void createLink() {
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(passwordTip)) {
            showPasswordDialog();
            return;
        }
        // Preview is always granted; download is added when its switch is on.
        String auth = downloadSwitch.isChecked() ? "preview,download" : "preview";
        // Only the members-only choice "1" scopes the link to the enterprise. For example, entId
        // 12 gives "12"; every other choice gives "0".
        String scope = "1".equals(password) ? String.valueOf(entId) : "0";
        FileListFragment listener = FileListFragment.getInstance();
        AsyncTask task = CloudClient.getInstance().createFileLink(listener, shareAction, fileData, expireTime, auth,
                TextUtils.isEmpty(password) ? passwordTip : password, scope, expireDays);
        // No progress dialog when the client returned no task or the fragment has no activity; the
        // request still went out.
        if (task != null && listener.getActivity() != null) {
            MessageUtil.showProgressDialog(listener.getActivity(), getString(R.string.tip_is_getting_link), task);
        }
        // Finishes whether or not a task was created; the fragment handles the result.
        finish();
    }

    /**
     * Unix seconds, days from now, as text.
     */
    String getExpireTimeAfterDays(int days) {
        // Example: 7 days adds 7 × 24 × 3600 = 604800 seconds to the current Unix seconds. The
        // long literals keep the product from overflowing int.
        return String.valueOf(System.currentTimeMillis() / 1000L + days * 24L * 3600L);
    }

    /**
     * Unix seconds as text, shown as "yyyy-MM-dd HH:mm".
     */
    String formatTimestamp(String seconds) {
        return DensityUtil.formatDate(Long.parseLong(seconds));
    }

    /**
     * "yyyy-MM-dd HH:mm" as milliseconds, as text ("0" when it does not parse).
     */
    String toTimestampMillis(String dateTime) {
        try {
            // Parsed in the default time zone and locale, the same ones used to format datePart.
            return String.valueOf(new SimpleDateFormat(DATE_PATTERN + TIME_PATTERN, Locale.getDefault())
                    .parse(dateTime).getTime());
        } catch (ParseException e) {
            // An unparsable string gives "0", so toTimestampSeconds gives "0" as well.
            return "0";
        }
    }

    String toTimestampSeconds(String dateTime) {
        // Milliseconds divided by 1000 drop the sub-second part; the input is always numeric,
        // since failures already became "0".
        return String.valueOf(Long.parseLong(toTimestampMillis(dateTime)) / 1000L);
    }
}
