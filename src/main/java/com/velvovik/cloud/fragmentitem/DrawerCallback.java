/*
 * Lets the navigation drawer report a chosen member item with a type code, and ask its host to
 * refresh.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.data.MountMemberInfo;

public interface DrawerCallback {
    void onItemSelected(MountMemberInfo item, int type);
    void refresh();
}
