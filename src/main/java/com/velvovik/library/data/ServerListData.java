package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of /1/account/servers: {"list":[{host, port, sign_key}]}.
 */
public class ServerListData extends BaseResponse {
    private ArrayList<ServerInfo> servers;

    /**
     * Returns null when "response" is not a JSON object. On 200 servers is never null; on other
     * codes only the error fields are set.
     */
    public static ServerListData create(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        ServerListData data = new ServerListData();
        data.fill(bundle.getInt("code"), json);
        if (data.getCode() == 200) {
            data.servers = new ArrayList<ServerInfo>();
            JSONArray arr = json.optJSONArray("list");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    ServerInfo server = ServerInfo.fromJson(arr.optJSONObject(i));
                    if (server != null) {
                        data.servers.add(server);
                    }
                }
            }
        }
        return data;
    }

    public ArrayList<ServerInfo> getServers() {
        return servers;
    }
}
