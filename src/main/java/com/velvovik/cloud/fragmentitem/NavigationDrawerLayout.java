/*
 * Provides the sidebar panel of a navigation drawer: a pinned-header list of mounts grouped by
 * organisation, plus an avatar, user name and message flag. onFinishInflate binds the child views,
 * setUp must then run with the host activity and DrawerLayout, and loadAdapter fills the list from
 * CompareStore. Item selection is reported to the activity through DrawerCallback, while clicks on
 * the message flag and settings row go to the activity's own onClick. refreshData,
 * updateAccountInfo and updateMessageFlag redraw parts of the panel in place, and the two start
 * methods launch background tasks built from this view.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.adapter.TeamSidebarAdapter;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.views.LoadingAvatarView;
import com.velvovik.cloud.views.MessageFlagView;
import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.data.EnterpriseInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.CompareStore;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class NavigationDrawerLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private View drawerView;

    PinnedHeaderListView menuList;
    private TextView usernameView;

    private TeamSidebarAdapter adapter;

    private MessageFlagView messageFlag;

    /**
     * Assigned in setUp from the activity cast; until then it is null, and the selection methods
     * skip the notification.
     */
    DrawerCallback callbacks;

    protected LoadingAvatarView avatarView;

    /**
     * Reported by isItemSelected.
     */
    boolean selected;

    /**
     * Written only through setIsInited and read through isInited.
     */
    private boolean inited;

    private Activity activity;

    public NavigationDrawerLayout(Context context) {
        super(context);
    }

    public NavigationDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Built in a field initializer, so it already exists when onFinishInflate calls bindViews and
     * attaches it to the list.
     */
    private PinnedHeaderListView.OnItemClickListener itemClickListener = new DrawerScrollListener(this);

    /**
     * Looks up the item at a group/child position, notifies the callback and then marks that
     * position selected in the adapter; returns false when the adapter is not loaded yet or the
     * position holds no item.
     */
    final boolean clickItem(int group, int child) {
        if (adapter != null) {
            MountMemberInfo item = (MountMemberInfo) adapter.getItem(group, child);
            if (item != null) {
                if (callbacks != null) {
                    // Passes 0 here, whereas selectItem and selectSubItem pass -1 and leave the
                    // adapter's selection unchanged.
                    callbacks.onItemSelected(item, 0);
                }
                adapter.selectItem(group, child);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from onFinishInflate, because findViewById only finds the children after inflation has
     * finished.
     */
    private void bindViews() {
        menuList = (PinnedHeaderListView) findViewById(R.id.sliding_menu_list);
        menuList.setOnItemClickListener(itemClickListener);
        View empty_view = findViewById(R.id.empty_ll);
        // The list shows empty_ll instead of rows whenever the adapter has no items.
        menuList.setEmptyView(empty_view);
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        avatarView = (LoadingAvatarView) findViewById(R.id.sliding_menu_avatar_rl);
        messageFlag = (MessageFlagView) findViewById(R.id.sliding_menu_message_flag);
        messageFlag.setOnClickListener(this);
        usernameView = (TextView) findViewById(R.id.sliding_menu_username_tv);
        findViewById(R.id.sliding_menu_setting_rl).setOnClickListener(this);
        updateAccountInfo();
    }

    /**
     * Needs menuList, so it must run after inflation; each call replaces the adapter with a new
     * one, which drops the previous selection, whereas refreshData keeps the existing adapter.
     */
    public void loadAdapter(Context context) {

        SparseArray<ArrayList<MountMemberInfo>> mountList = CompareStore.getMountsByOrg();
        ArrayList<EnterpriseInfo> enterpriseList = CompareStore.queryEnts(true);
        adapter = new TeamSidebarAdapter(context, mountList, enterpriseList);
        menuList.setAdapter(adapter);
        updateAccountInfo();
        updateMessageFlag();
    }

    /**
     * The order matters: the callback cast fails fast, the toggle is created before the drawer is
     * opened, the init runnable is posted to run after the current UI work, and the toggle is
     * registered as the drawer listener last.
     */
    public void setUp(DrawerLayout drawerLayout, Activity activity, Toolbar toolbar) {
        this.activity = activity;
        drawerView = findViewById(R.id.navigation_drawer);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setOnTouchListener(new DrawerTouchListener(this));


        // Rethrows the cast failure with a message, so an activity that does not implement
        // DrawerCallback stops setup at once.
        try {
            callbacks = (DrawerCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        drawerToggle = new DrawerToggleListener(this, activity, this.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close, activity);

        // The drawer starts out open as soon as setup runs.
        this.drawerLayout.openDrawer(drawerView);

        this.drawerLayout.post(new DrawerInitRunnable(this));

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, when drawerLayout is still null.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Finds the entry by file id and reports it with -1; unlike clickItem, it does not highlight
     * the entry in the adapter.
     */
    public boolean selectItem(int fileId) {
        if (adapter != null) {
            MountMemberInfo member = adapter.findItem(fileId, 0, true);
            if (member != null && callbacks != null) {
                callbacks.onItemSelected(member, -1);
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses clickItem, so the first child of the first group is also highlighted; returns false
     * if that position is empty.
     */
    public boolean selectFirstItem() {
        return clickItem(0, 0);
    }

    /**
     * Same as selectItem, but the id is passed as the second findItem argument.
     */
    public boolean selectSubItem(int mountId) {
        if (adapter != null) {
            MountMemberInfo member = adapter.findItem(0, mountId, true);
            if (member != null && callbacks != null) {
                callbacks.onItemSelected(member, -1);
                return true;
            }
        }
        return false;
    }

    /**
     * Same action as selectFirstItem, with the result discarded.
     */
    public void selectRoot() {
        clickItem(0, 0);
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(drawerView);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Does nothing when no account info is cached. An empty photo URL keeps the current avatar. A
     * NullPointerException, such as from views that are not bound yet, is printed instead of
     * thrown.
     */
    public void updateAccountInfo() {
        AccountInfoData accountInfo = CloudClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            try {
                String photoUrl = accountInfo.getPhotourl();
                if (!TextUtils.isEmpty(photoUrl)) {
                    avatarView.loadAvatar(photoUrl);
                }
                usernameView.setText(accountInfo.getMemberName());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * messageFlag is null before inflation, so calls made that early are ignored.
     */
    public void updateMessageFlag() {
        if (messageFlag != null) {
            messageFlag.refresh();
        }
    }

    /**
     * Fetches fresh mounts and enterprises on every call, but changes nothing visible until
     * loadAdapter has created an adapter.
     */
    public void refreshData() {
        SparseArray<ArrayList<MountMemberInfo>> mountList = CompareStore.getMountsByOrg();
        ArrayList<EnterpriseInfo> enterpriseList = CompareStore.queryEnts(true);
        if (adapter != null) {
            adapter.setData(mountList, enterpriseList);
            // Without this call the list would keep drawing the old rows.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the avatar's loading state before launching a new query task on each call.
     */
    public void startAvatarRefresh() {
        if (avatarView != null) {
            avatarView.setLoading(true);
        }
        DrawerQueryTask mQueryTask = new DrawerQueryTask(this);
        mQueryTask.execute();
    }

    public void startAsyncLoad() {
        DrawerRefreshTask mAsyncLoadTask = new DrawerRefreshTask(this);
        mAsyncLoadTask.execute();
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isItemSelected() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            ((MainViewActivity) activity).onClick(v);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * true unlocks the drawer; false locks it closed, so it can't be swiped open.
     */
    public void setDrawableEnable(boolean enable) {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setIsInited(boolean inited) {
        if (this.inited != inited) {
            this.inited = inited;
        }
    }
}
