/*
 * Tests the members tab, a member's detail card and the add-member screen against the stub server,
 * signed in as alice. openMembers fills the member store from the server and opens the main screen
 * on the members tab. It also starts CompareService through ChatFragmentTest.start. Screens opened
 * from the main screen are built by hand from the intents it records, and their results are passed
 * back by hand. Invitations and roles are checked by reading server state back through
 * CloudClient. The main screen's controller is torn down after each test.
 */
package com.velvovik.cloud.fragmentitem;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.AddMemberActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.MemberDetailActivity;
import com.velvovik.cloud.activitys.MemberRoleActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.library.ApiClient;
import com.velvovik.library.IdRes;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.MemberListResult;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.net.NetConnection;
import com.velvovik.yunku.cywp.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 41, 42, 43: the members tab, a member's card, inviting members. */
@RunWith(RobolectricTestRunner.class)
public class MemberListFragmentTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private ActivityController<MainViewActivity> controller;

    @After
    public void closeMainScreen() {
        // The controller stays null if a test fails before openMembers.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Jobs 41 and 42: rows with roles and the invited flag; e-mail a member; resend and cancel an invitation. */
    @Test
    public void membersTabAndMemberCard() throws Exception {
        int alice = stub.server.createAccount("alice", "alice@example.com", "secret"); // her library: 1
        int bob = stub.server.createAccount("bob", "bob@example.com", "secret");
        // Bob joins alice's library with role 2, which the row later shows as Editor.
        stub.server.addMember(1, bob, 2);
        login();
        // The invitee's address is packed with two numbers in the emails field; the row later
        // shows this invitee as Viewer.
        invite(1, "carol@example.com|4|0");
        MainViewActivity main = openMembers(1);
        ListView list = memberList();
        // Rows come in order: owner, member, invitee; the Invited flag text is appended only when
        // the flag is visible.
        assertEquals(Arrays.asList("alice Super manager", "bob Editor", "carol@example.com Viewer Invited"), rows(list));

        // Bob's card: e-mail him.
        MemberDetailActivity card = openCard(main, list, 1);
        card.findViewById(R.id.member_detail_email_ll).performClick();
        // The first bottom-menu row sends mail; the app wraps the mail intent in a chooser, so the
        // test reads it from EXTRA_INTENT.
        clickPopupItem(0);
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bob@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A member who has joined shows no invitation controls.
        assertEquals(View.GONE, card.findViewById(R.id.member_detail_invite_ll).getVisibility());

        // Carol's invitation: sent again, then cancelled (the one just sent).
        card = openCard(main, list, 2);
        card.findViewById(R.id.member_detail_resend_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.alert_dialog_ok).performClick();
        Wait.until(() -> main.getString(R.string.sending_success).equals(ShadowToast.getTextOfLatestToast()));
        // Resending adds a second invitation on the server, so cancelling leaves one.
        assertEquals(2, invites(1).size());
        MemberDetailActivity carol = card;
        carol.findViewById(R.id.member_detail_cancel_invite_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.alert_dialog_ok).performClick();
        Wait.until(carol::isFinishing);
        assertEquals(1, invites(1).size());
        // The list refreshes to two rows after the cancelled invitee's card closes.
        Wait.until(() -> rows(list).size() == 2);
    }

    /** Job 43: a personal library sends an invitation link; an enterprise library finds a member and gives a role. */
    @Test
    public void inviteMembers() throws Exception {
        int alice = stub.server.createAccount("alice", "alice@example.com", "secret"); // her library: 1
        int dave = stub.server.createAccount("dave", "dave@example.com", "secret");
        // Alice and dave belong to the enterprise, and the team library is created inside it.
        int acme = stub.server.createEnterprise("Acme", alice, dave);
        int team = stub.server.createLibrary("Team", acme, alice);
        login();
        MainViewActivity main = openMembers(team);

        MemberListFragment.getInstance().getView().findViewById(R.id.member_add_member_ll).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, intent).setup().get();
        TextView empty = add.findViewById(R.id.empty);
        // Before any search, the empty view names the enterprise.
        assertEquals("Invite members to Acme", empty.getText().toString());
        EditText search = add.findViewById(R.id.add_member_search_et);
        search.setText("nobody");
        // The search runs asynchronously; a name with no match sets the empty text and leaves the
        // list empty.
        Wait.until(() -> add.getString(R.string.can_not_find_this_member).equals(empty.getText().toString()));
        assertEquals(0, ((ListView) add.findViewById(R.id.list)).getAdapter().getCount());
        // The partial name "dav" matches dave alone.
        search.setText("dav");
        ListView found = add.findViewById(R.id.list);
        Wait.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        MemberRoleActivity role = Robolectric.buildActivity(MemberRoleActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ListView roles = role.findViewById(R.id.list);
        // Role position 2 is "editor"; picking it adds dave with that role and finishes the role
        // screen.
        assertEquals("editor", roles.getAdapter().getItem(2));
        roles.performItemClick(null, 2, 2);
        Wait.until(role::isFinishing);
        assertEquals(role.getString(R.string.tip_member_added), ShadowToast.getTextOfLatestToast());
        Wait.until(() -> rows(memberList()).contains("dave editor"));
        // After the refresh, the local member store holds each member's e-mail.
        for (Member m : MemberStore.getInstance().getMembers(team, false, 0)) {
            assertEquals(m.getMemberId() == dave ? "dave@example.com" : "alice@example.com", m.getEmail());
        }
        boolean daveIsEditor = false;
        for (Member m : CloudClient.getInstance().getGroupMembers(team, acme, 0).getMembers()) {
            // Server type 2 is the editor role, the same value that showed bob as Editor above.
            daveIsEditor |= m.getMemberId() == dave && m.getType() == 2;
        }
        assertTrue(daveIsEditor);

        // Alice's personal library: the invitation link goes by e-mail, then (already fetched) by SMS.
        intent.putExtra("org_id", 1).putExtra("ent_id", 0);
        AddMemberActivity personal = Robolectric.buildActivity(AddMemberActivity.class, intent).setup().get();
        ListView types = personal.findViewById(R.id.list);
        // Item 1 is e-mail; the link comes from the server first, so nextStarted waits for the
        // chooser.
        types.performItemClick(null, 1, 1);
        Intent chooser = nextStarted(personal);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(personal.getString(R.string.invitation_link), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://" + stub.address + "/invite/"));
        // Item 0 is SMS, started at once because the link was already fetched.
        types.performItemClick(null, 0, 0);
        Intent sms = shadowOf(personal).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").contains("/invite/"));
    }

    private void login() {
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
    }

    /** An invitation made on the server, as the web console would. */
    private static void invite(int orgId, String emails) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // Uses the app's current token and signs the way app requests are signed; asserting code
        // 200 stops the test here if setup fails.
        params.add(new BasicNameValuePair("token", ApiClient.getInstance().getToken()));
        params.add(new BasicNameValuePair("emails", emails));
        params.add(new BasicNameValuePair("org_id", String.valueOf(orgId)));
        params.add(new BasicNameValuePair("sign", ApiClient.getInstance().sign(params)));
        assertEquals(200, NetConnection.sendRequest2(ApiClient.apiHost + "/1/team/invite", "POST", params, null).getInt("code"));
    }

    private static ArrayList<Member> invites(int orgId) {
        ArrayList<Member> invites = new ArrayList<>();
        // The member list includes pending invitees, marked by isInvite.
        for (Member m : CloudClient.getInstance().getGroupMembers(orgId, 0, 0).getMembers()) {
            if (m.isInvite()) {
                invites.add(m);
            }
        }
        return invites;
    }

    /**
     * The main screen on the members tab of a library, with member.db filled as the chat service's
     * member sync fills it.
     */
    private MainViewActivity openMembers(int mountId) {
        MemberListResult result = CloudClient.getInstance().getGroupMembers(mountId, 0, 0);
        // The tab reads from the member store, so it is filled before the activity is opened.
        MemberStore.getInstance().saveMemberList(mountId, result.getMembers());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainViewActivity.class)
                .putExtra("redirect_file", 2).putExtra("mount_id", mountId);
        controller = Robolectric.buildActivity(MainViewActivity.class, intent).setup();
        ChatFragmentTest.start(CompareService.class);
        MainViewActivity main = controller.get();
        // Rows appear asynchronously; rows() returns empty while there is no adapter, so this
        // keeps polling.
        Wait.until(() -> rows(memberList()).size() > 0);
        return main;
    }

    private static ListView memberList() {
        return MemberListFragment.getInstance().getView().findViewById(R.id.list);
    }

    /** "name role[ Invited]" of each member row. */
    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.member_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.member_description)).getText();
            rows.add(row.findViewById(R.id.member_invited_flag).getVisibility() == View.VISIBLE
                    ? text + " " + ((TextView) row.findViewById(R.id.member_invited_flag)).getText() : text);
        }
        return rows;
    }

    private MemberDetailActivity openCard(MainViewActivity main, ListView list, int position) {
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Every card opened here is for library 1; only the first test uses this helper.
        assertEquals(1, intent.getIntExtra("org_id", 0));
        return Robolectric.buildActivity(MemberDetailActivity.class, intent).setup().get();
    }

    /** Clicks a row of the bottom menu shown last. */
    private static void clickPopupItem(int position) {
        // The bottom menu is a PopupWindow; each row under tracks holds a slide_btn that receives
        // the click.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup tracks = content.findViewById(IdRes.tracks);
        tracks.getChildAt(position).findViewById(IdRes.slide_btn).performClick();
    }

    private static Intent nextStarted(Activity activity) {
        // Waits because the next start may follow an asynchronous step.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
