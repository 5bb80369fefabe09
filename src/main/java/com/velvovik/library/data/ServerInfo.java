/*
 * Turns one server entry of a JSON object into host, port and signing key; fromJson is the only
 * code that fills the fields.
 */
package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * One chat, notify or doc server of /1/account/servers: host, port, sign_key.
 */
public class ServerInfo {
    private String host;
    private int port;
    private String signKey;

    /**
     * Null input gives null. Missing keys give "" and port 0 through the opt getters, so a
     * returned server may have no usable host.
     */
    public static ServerInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ServerInfo server = new ServerInfo();
        server.host = json.optString("host");
        server.port = json.optInt("port");
        server.signKey = json.optString("sign_key");
        return server;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getSignKey() {
        return signKey;
    }
}
