package com.velvovik.cloud.data;

import java.util.ArrayList;

/**
 * Open message of the notify socket, sent as Gson JSON; the field names are the JSON keys.
 */
public class NotifyConnectData {

    private String token;
    private ArrayList<Integer> mountIds;
    private ArrayList<Integer> orgIds;
    private ArrayList<Integer> quitIds;
    private int memberId;

    public NotifyConnectData(String token, ArrayList<Integer> mountIds, ArrayList<Integer> orgIds,
                             ArrayList<Integer> quitIds, int memberId) {
        this.token = token;
        this.mountIds = mountIds;
        this.orgIds = orgIds;
        this.quitIds = quitIds;
        this.memberId = memberId;
    }
}
