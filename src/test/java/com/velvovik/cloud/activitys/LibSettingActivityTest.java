/*
 * Tests the library settings screen against the stub server, signed in as alice with bob as a
 * second account. The store is filled by initAccount, and mount finds a library there by name.
 * onServer looks a library up in the account's mounts on the server by org id, so a null result
 * means alice no longer belongs to it. One test toggles the notification switch, another leaves or
 * deletes libraries through confirmDelete's dialog, and the last checks that the main screen falls
 * back to the personal library after deleting the one shown.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.fragmentitem.ChatPeer;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.IdRes;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.CompareStore;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibSettingActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Account ids returned by createAccount, used as library owners and members.
     */
    private int alice, bob;

    @Before
    public void signIn() {
        alice = stub.server.createAccount("alice", "alice@example.com", "secret");
        bob = stub.server.createAccount("bob", "bob@example.com", "secret");
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
    }

    @After
    public void wipe() throws Exception {
        ChatPeer.wipeAppFiles();
    }

    /**
     * Returns the first stored mount whose org name matches, or null when none does. It only sees
     * what the last initAccount or sync wrote.
     */
    private static MountMemberInfo mount(String name) {
        for (MountMemberInfo m : CompareStore.queryMounts(null, null, false)) {
            if (name.equals(m.getOrgName())) {
                return m;
            }
        }
        return null;
    }

    private static MountMemberInfo onServer(int orgId) {
        for (MountMemberInfo m : CloudClient.getInstance().getAccountMount().getMembers()) {
            if (m.getOrgId() == orgId) {
                return m;
            }
        }
        return null;
    }

    /**
     * The activity reads only mount_id from its intent, so a bare intent with that extra is
     * enough.
     */
    private static LibSettingActivity open(int mountId) {
        Intent intent = new Intent().putExtra("mount_id", mountId);
        return Robolectric.buildActivity(LibSettingActivity.class, intent).setup().get();
    }

    /** Job 44: the switch mutes the library's notifications on the server and in the store, and unmutes them. */
    @Test
    public void muteAndUnmute() {
        int team = stub.server.createLibrary("Team", 0, bob);
        stub.server.addMember(team, alice, 2);
        // This pulls alice's mounts into the local store so that mount("Team") can find the new
        // library.
        assertTrue(CloudClient.getInstance().initAccount());
        MountMemberInfo info = mount("Team");
        LibSettingActivity activity = open(info.getMountId());
        assertEquals("Team", ((TextView) activity.findViewById(R.id.lib_detail_libname_tv)).getText().toString());
        SwitchButton muted = activity.findViewById(R.id.lib_detail_switch_btn);
        // Notifications start allowed, so the mute switch starts unchecked.
        assertFalse(muted.isChecked());

        muted.performClick();
        // The toast marks the end of the server call, so the server check comes only after it.
        Wait.until(() -> activity.getString(R.string.change_setting).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(onServer(team).isAllowNotify());
        // Refills info from the store to check that the local copy changed too, not just the
        // server.
        CompareStore.fillMount(info.getMountId(), info);
        assertFalse(info.isAllowNotify());

        // The reset makes sure the next wait cannot be satisfied by the previous toast.
        ShadowToast.reset();
        muted.performClick();
        Wait.until(() -> activity.getString(R.string.change_setting).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onServer(team).isAllowNotify());
        CompareStore.fillMount(info.getMountId(), info);
        assertTrue(info.isAllowNotify());

        // Back on the sending dialog cancels: the switch shows the stored setting again.
        ShadowToast.reset();
        muted.performClick();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Right after the back key the switch has already returned to unchecked. The server below
        // still allows notifications.
        assertFalse(muted.isChecked());
        Wait.until(() -> activity.getString(R.string.change_setting).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onServer(team).isAllowNotify());
    }

    /** Job 45: the owner leaves the personal library; a manager deletes another one; both close with RESULT_OK. */
    @Test
    public void leaveAndDelete() {
        int shared = stub.server.createLibrary("Shared", 0, bob);
        stub.server.addMember(shared, alice, 1);
        assertTrue(CloudClient.getInstance().initAccount());

        // The personal library is created with the account, and alice's member type there is 0.
        MountMemberInfo own = mount("alice's library");
        assertEquals(0, own.getMemberType());
        // For her own library the dialog asks about quitting rather than deleting.
        confirmDelete(open(own.getMountId()), R.string.tip_sure_to_quit_cloud_lib);
        assertNull(onServer(own.getOrgId()));

        MountMemberInfo other = mount("Shared");
        confirmDelete(open(other.getMountId()), R.string.tip_sure_to_delete_cloud_lib);
        assertNull(onServer(shared));
        // Deletion also clears the library from the local store, not only from the server.
        assertNull(mount("Shared"));
    }

    /** Job 45 from the main screen: back from deleting the library shown, it shows the first library and its files. */
    @Test
    public void mainScreenLeavesDeletedLibrary() throws Exception {
        int shared = stub.server.createLibrary("Shared", 0, bob);
        stub.server.addMember(shared, alice, 1);
        assertTrue(CloudClient.getInstance().initAccount());
        // A file in the personal library lets the final list check show that the fallback loaded
        // that library's files.
        stub.server.putFile(mount("alice's library").getMountId(), "minutes.txt", "notes".getBytes(), alice);
        Intent start = new Intent().putExtra("redirect_file", 0).putExtra("mount_id", mount("Shared").getMountId());
        ActivityController<MainViewActivity> controller = Robolectric.buildActivity(MainViewActivity.class, start).setup();
        MainViewActivity main = controller.get();
        // Robolectric does not run started services, so the CompareService the screen asked for is
        // run here.
        MainScreen.startService(CompareService.class);
        Wait.until(() -> "Shared".equals(main.getTitle().toString()));
        shadowOf(main).clickMenuItem(R.id.btn_menu_lib_setting);
        // Taken as a for-result start so that its intent can be matched when the result is fed
        // back below.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        confirmDelete(Robolectric.buildActivity(LibSettingActivity.class, settings).setup().get(), R.string.tip_sure_to_delete_cloud_lib);
        // Delivers RESULT_OK to the main screen, as returning from the settings screen would.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        Wait.until(() -> "alice's library".equals(main.getTitle().toString()));
        ListView list = main.findViewById(R.id.list);
        // The personal library holds only minutes.txt, so a count of 1 with that name shows its
        // files were loaded.
        Wait.until(() -> list.getCount() == 1 && "minutes.txt".equals(((FileInfo) list.getItemAtPosition(0)).getFilename()));
        controller.pause().stop().destroy();
    }

    private static void confirmDelete(LibSettingActivity activity, int question) {
        activity.findViewById(R.id.lib_detail_delete_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The question text is the first child of the dialog's content layout.
        TextView message = (TextView) ((ViewGroup) dialog.findViewById(IdRes.alert_dialog_content_ll)).getChildAt(0);
        assertEquals(activity.getString(question), message.getText().toString());
        dialog.findViewById(IdRes.alert_dialog_ok).performClick();
        // The result code is read only after the activity is finishing, so it is the final value.
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
