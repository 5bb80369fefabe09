/*
 * Robolectric tests of the profile screen, reached from the main screen's drawer through
 * openProfile. openProfile also keeps the MainScreen so the @After method can close it.
 * changeAvatar passes the gallery and crop steps by feeding results back with receiveResult, then
 * reads the uploaded avatar straight from the stub server over HTTP. checkForUpdate runs the
 * update check twice, before and after the stub is given a newer package, and follows the download
 * to the installer intent.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.library.IdRes;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    /**
     * Set by openProfile and dereferenced in close(), so every test must call openProfile before
     * anything can fail.
     */
    private MainScreen screen;

    @After
    public void close() {
        screen.close();
    }

    /** The drawer's settings entry opens the profile. */
    UserCenterActivity openProfile() throws Exception {
        screen = new MainScreen(stub);
        MainViewActivity main = screen.open();
        main.findViewById(R.id.sliding_menu_setting_rl).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        // The profile is built from the intent that the drawer click produced, so any extras it
        // carries reach UserCenterActivity.
        return Robolectric.buildActivity(UserCenterActivity.class, next).setup().get();
    }

    /** Job 49: avatar tap -> gallery -> crop app -> the cropped image becomes the account's avatar. */
    @Test
    public void changeAvatar() throws Exception {
        UserCenterActivity profile = openProfile();
        assertEquals("alice", ((TextView) profile.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("alice@example.com", ((TextView) profile.findViewById(R.id.user_mail_tv)).getText().toString());

        profile.findViewById(R.id.user_head_iv).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(IdRes.list);
        // Item 1 of the avatar dialog's list is the entry that starts the picker, as the
        // ACTION_GET_CONTENT check below confirms.
        shadowOf(items).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // Registering a fake activity for the CROP action with an image type lets the package
        // manager resolve that intent, so a crop app appears to be installed.
        ResolveInfo crop = new ResolveInfo();
        crop.activityInfo = new ActivityInfo();
        crop.activityInfo.packageName = "com.example.crop";
        crop.activityInfo.name = "com.example.crop.Crop";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
        // The picked photo is a real file, so the later exists() check can show that it is left in
        // place.
        File mine = new File(profile.getFilesDir(), "me.jpg");
        Files.write(mine.toPath(), "the user's photo".getBytes());
        Uri picked = Uri.fromFile(mine);
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult cropRequest = shadowOf(profile).getNextStartedActivityForResult();
        // The crop step is started with request code 2 and must carry the picked Uri as its data.
        assertEquals(2, cropRequest.requestCode);
        assertEquals(picked, cropRequest.intent.getData());

        stub.server.expireTokens(); // the upload renews the token and sends again
        // The crop result returns the bitmap in the "data" extra; a plain red 200x200 image makes
        // the uploaded bytes easy to compare.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(profile).receiveResult(cropRequest.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload finishes asynchronously; the activity's result code turning RESULT_OK is the
        // signal that it is done.
        Wait.until(() -> shadowOf(profile).getResultCode() == Activity.RESULT_OK);
        assertTrue(mine.exists()); // the picked photo itself stays

        // The expected bytes are the same bitmap compressed as PNG at quality 100, so the avatar
        // served at /avatar/member/<id> must match what the app encoded byte for byte.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection avatar = (HttpURLConnection) new URL("http://" + stub.address + "/avatar/member/" + screen.member).openConnection();
        assertEquals("image/png", avatar.getContentType());
        try (InputStream in = avatar.getInputStream()) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }
    }

    /** Job 50: the update check says "up to date", then offers a newer version, downloads it and opens the installer. */
    @Test
    public void checkForUpdate() throws Exception {
        UserCenterActivity profile = openProfile();
        // onClick is called directly with the row view, without a simulated touch.
        profile.onClick(profile.findViewById(R.id.setting_check_newvesion_ll));
        // With no update set on the stub, the check ends with the "already new" toast.
        Wait.until(() -> profile.getString(R.string.apk_already_new).equals(ShadowToast.getTextOfLatestToast()));

        byte[] apk = "a new app package".getBytes();
        stub.server.setAppUpdate("2.0", "cywp-2.0.apk", apk);
        // The last dialog is remembered so the wait below can tell when the offer dialog replaces
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        profile.onClick(profile.findViewById(R.id.setting_check_newvesion_ll));
        Wait.until(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(IdRes.alert_dialog_ok).performClick();

        // A one-element array lets the lambda keep the intent it took; intents without a MIME type
        // are consumed and skipped, so only an intent with a type ends the wait.
        Intent[] started = new Intent[1];
        Wait.until(() -> (started[0] = shadowOf(profile).getNextStartedActivity()) != null
                && started[0].getType() != null);
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file at the install intent's path must hold exactly the bytes the stub served for
        // the new version.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
