/*
 * Holds one action offered with a message, parsed from a JSON object by parse.
 */
package com.velvovik.library.data;

import org.json.JSONObject;

public class MessageOption{
    private String type;
    private String name;
    private String url;
    private boolean browser;
    private boolean sso;
    private String opt;
    
    /**
     * Every key is optional: missing text keys become empty strings and missing flags false, so
     * getType(), getName() and getOpt() never return null after parse. For example {"type":"view"}
     * gives name "", opt "" and both flags false.
     */
    public static MessageOption parse(JSONObject jsonObject){
        MessageOption option = new MessageOption();
        option.setType(jsonObject.optString("type"));
        option.setName(jsonObject.optString("name"));
        option.setUrl(jsonObject.optString("url"));
        option.setBrowser(jsonObject.optBoolean("browser"));
        option.setSso(jsonObject.optBoolean("sso"));
        option.setOpt(jsonObject.optString("opt"));

        return option;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSso(boolean sso) {
        this.sso = sso;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrowser(boolean browser) {
        this.browser = browser;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
}
