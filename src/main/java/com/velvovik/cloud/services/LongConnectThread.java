/*
 * Syncs group member lists for every mount returned by CompareStore when a network is available,
 * then asks MemberListFragment to refresh. For each mount it requests pages by offset and collects
 * members until a short page arrives. It then saves the collected list under the mount's org id
 * through MemberStore.
 */
package com.velvovik.cloud.services;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.fragmentitem.MemberListFragment;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.MemberListResult;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.util.DensityUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;

class LongConnectThread extends Thread {
    final ChatService chatService;

    LongConnectThread(ChatService service) {
        chatService = service;
    }
    @Override
    public void run() {
        boolean isAvaliable = DensityUtil.isNetworkAvailable();
        if (isAvaliable) {
            for (MountMemberInfo mount : CompareStore.queryMounts(null, null, true)) {
                int start = 0;
                ArrayList<Member> src = new ArrayList<Member>();
                // Load the member list page by page (500 per page)
                while (true) {
                    MemberListResult result = CloudClient.getInstance().getGroupMembers(mount.getOrgId(), mount.getEntId(), start);
                    if (result != null && result.getCode() == HttpURLConnection.HTTP_OK) {
                        src.addAll(result.getMembers());
                        // A full page means more may follow, so the offset advances by 500. For
                        // example, 1200 members arrive as 500, 500 and 200 from offsets 0, 500 and
                        // 1000, and the 200-member page triggers the save of all 1200.
                        if (result.getMembers().size() >= 500) {
                            start = start + 500;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }else {
                            MemberStore.getInstance().saveMemberList(mount.getOrgId(), src);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
            MemberListFragment.refreshIfVisible();
        }
    }
}
