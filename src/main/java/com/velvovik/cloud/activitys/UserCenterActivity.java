/*
 * Shows the signed-in account's name, email, avatar and app version, and lets the user change the
 * avatar, open settings or log out. Changing the avatar runs through request codes. Code 1 (image
 * already at cropImageUri) and code 3 (image picked from the gallery) both lead to startCrop. Code
 * 2 delivers the cropped bitmap, which is uploaded as a PNG stream. cropImageUri and
 * cropFromGallery carry the image between these steps, and uploadTask holds the upload so
 * onDestroy can cancel it.
 */
package com.velvovik.cloud.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.views.LoadingAvatarView;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener
{
	private TextView nameView;

	private TextView emailView;

    private TextView versionView;

	/**
	 * The upload started on request code 2, kept so that onDestroy can cancel it.
	 */
	private AsyncTask uploadTask;

	LoadingAvatarView avatarView;

	/**
	 * The image to crop. It is set from the gallery result for code 3, and it must already point
	 * at the image when code 1 returns.
	 */
	Uri cropImageUri;

	/**
	 * True when the image came from the gallery; such files are kept after cropping, while other
	 * files are deleted.
	 */
	boolean cropFromGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTransitionAnim(R.anim.slide_in_from_bottom, R.anim.hold,
				R.anim.hold, R.anim.slide_out_to_bottom);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_center_layout);
		releaseLoaders();

		// Sets the default result to cancelled, so a caller sees RESULT_CANCELED unless a later
		// call sets another result.
		setResult(RESULT_CANCELED);
	}

	/**
	 * Binds the views, styles the action bar, fills in account details when the client has them,
	 * wires the click handlers and hides the new-version row.
	 */
	private void releaseLoaders()
	{

		avatarView = (LoadingAvatarView) findViewById(R.id.user_head_iv);
		nameView = (TextView) findViewById(R.id.user_name_tv);
		emailView = (TextView) findViewById(R.id.user_mail_tv);
        versionView =

                (TextView) findViewById(R.id.setting_version_tv);

        ColorDrawable cd = new ColorDrawable(
				getResources().getColor(R.color.user_center_user_info_bg));
		getSupportActionBar().setBackgroundDrawable(cd);
		this.setTitle(getString(R.string.title_user_center));

		AccountInfoData data = CloudClient.getInstance().getAccountInfo();
		if (data != null)
		{
			nameView.setText(data.getMemberName());
			emailView.setText(data.getEmail());
			avatarView.loadAvatar(data.getPhotourl());
		}

        versionView.setText(DensityUtil.getVersionName(this));

        avatarView.setOnClickListener(this);
		findViewById(R.id.setting_sys_setting_ll).setOnClickListener(this);
		findViewById(R.id.setting_check_newvesion_ll).setVisibility(View.GONE);
		findViewById(R.id.setting_logout_btn).setOnClickListener(this);
		findViewById(R.id.user_center_title_bar_home).setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cancelling with interruption stops a pending avatar upload from carrying on after the
		// activity is gone.
		if (uploadTask != null)
		{
			uploadTask.cancel(true);
		}
	}

	/**
	 * Looks up apps that handle the crop action for images. With none, it shows a toast. With
	 * exactly one, it launches that app directly with request code 2. With several, it lists them
	 * in a chooser dialog, and each item carries its own ready intent.
	 */
	private void startCrop()
	{
		ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		List<ResolveInfo> resInfoList = getPackageManager()
				.queryIntentActivities(intent, 0);
		int size = resInfoList.size();

		if (size == 0)
		{
			MessageUtil.showToast(R.string.upload_avartar_cant_find_any_crop_app);
			return;
		}
		else
		{
			intent.setData(cropImageUri);
			// Requests a 200x200 crop at a 1:1 ratio, returned inline; that is why code 2 reads
			// the bitmap from the "data" extra.
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			if (size == 1)
			{
				Intent i = new Intent(intent);
				ResolveInfo res = resInfoList.get(0);
				i.setComponent(new ComponentName(res.activityInfo.packageName,
						res.activityInfo.name));
				startActivityForResult(i, 2);
			}
			else
			{
				for (ResolveInfo res : resInfoList)
				{
					MenuItem2 item = new MenuItem2(this);
					item.title = getPackageManager().getApplicationLabel(
							res.activityInfo.applicationInfo);
					item.icon = getPackageManager().getApplicationIcon(
							res.activityInfo.applicationInfo);
					item.intent = new Intent(intent);
					item.intent.setComponent(new ComponentName(
							res.activityInfo.packageName, res.activityInfo.name));
					list.add(item);
				}

				MenuItemAdapter adapter = new MenuItemAdapter(this, this, list);
				AlertDialogBuilder builder = AlertDialogBuilder.create(this);
				builder.setTitle(getString(R.string.upload_avartar_select_crop_tools));
				builder.setAdapter(adapter);
				builder.setItemCallback(new MenuItemClickListener(this, list));
				builder.build().show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 1:
			if (resultCode == RESULT_OK)
			{
				cropFromGallery = false;
				startCrop();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK)
			{
				// Null extras or a missing bitmap skip the upload, but the temp-file cleanup below
				// still runs.
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					Bitmap photo = extras.getParcelable("data");
					if (photo != null)
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The bitmap is encoded as lossless PNG into memory and uploaded from a
						// byte stream, with the avatar shown as loading meanwhile.
						photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
						ByteArrayInputStream isBm = isBm = new ByteArrayInputStream(
								baos.toByteArray());
						avatarView.setLoading(true);
						uploadTask = CloudClient.getInstance().uploadStream(
								new AvatarUploadCallback(this, photo), this,
								isBm);
					}
				}
				File file = new File(cropImageUri.getPath());
				// Only images that did not come from the gallery are deleted, so the user's own
				// gallery photo stays.
				if (!cropFromGallery && file.exists())
				{
					file.delete();
				}
			}
			break;
		case 3:
			if (resultCode == RESULT_OK)
			{
				cropImageUri = data.getData();
				cropFromGallery = true;
				startCrop();
			}
			break;
		}
	}

	/**
	 * Shows the change-avatar dialog that lists image sources; AvatarSourceListener handles the
	 * choice.
	 */
	public void initActionBar()
	{
		AlertDialogBuilder builder = AlertDialogBuilder.create(this);
		builder.setTitle(getString(R.string.upload_avatar_change_avatar));
		builder.setItems(R.array.upload_avatar_select_images);
		builder.setItemCallback(new AvatarSourceListener(this));
		builder.build().show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.user_head_iv:
			initActionBar();
			break;
		case R.id.setting_sys_setting_ll:
            DensityUtil.openActivity(this, SettingActivity.class);
			break;
		case R.id.setting_check_newvesion_ll:
			// Installs an already downloaded update if one is held; otherwise it starts a
			// UserInfoTask check.
			if (GKApplication.getInstance().getNewVersionApk() != null)
			{
				MessageUtil.showToast(R.string.tip_downloading_new_apk);
                DensityUtil.installApk(this, GKApplication.getInstance().getNewVersionApk());
			}
			else
			{
				MessageUtil.showToast(R.string.checking);
				new UserInfoTask(this).execute();
			}
			break;
		case R.id.setting_logout_btn:
            MessageUtil.showLogoutDialog(this);
			break;
		case R.id.user_center_title_bar_home:
			finish();
		default:
			break;
		}
	}

}
