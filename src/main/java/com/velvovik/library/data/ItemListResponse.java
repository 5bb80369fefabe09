/*
 * Turns a result Bundle into an ItemListResponse. The Bundle carries an int "code" and a JSON
 * "response" string. fromBundle stores the code and parses the JSON. It then either fills the item
 * list through parseList on code 200, or copies error_code and error_msg into the inherited
 * BaseResponse fields.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表结果
 */
public class ItemListResponse extends BaseResponse {

    private ArrayList<FileActivity> items;

    public static ItemListResponse fromBundle(Bundle bundle) {
        ItemListResponse reslult = new ItemListResponse();

        int code = bundle.getInt("code");
        reslult.setCode(code);

        JSONObject jsonObject = null;
        String msg = "";

        try {
            msg = bundle.getString("response");
            jsonObject = new JSONObject(msg);
        } catch (Exception e) {
        }

        // A missing or malformed response makes the whole result null, even though the code was
        // already stored, so callers must null-check.
        if (jsonObject == null) return null;

        // Only 200 counts as success; any other code, such as 201, takes the error branch and
        // leaves items null.
        if (code == 200) {
            reslult.setItems(parseList(jsonObject));
        } else {
            reslult.setErrorCode(jsonObject.optInt("error_code"));
            reslult.setErrorMsg(jsonObject.optString("error_msg"));
        }

        return reslult;
    }

    /**
     * Never returns null: a missing or non-array "list" gives an empty list. Entries that
     * FileActivity.fromJson turns into null are skipped, so the list can be shorter than the JSON
     * array.
     */
    private static ArrayList<FileActivity> parseList(JSONObject jsonObject){
        ArrayList<FileActivity> list;
        JSONArray JsonArray = jsonObject.optJSONArray("list");
        if (JsonArray != null) {
            FileActivity activity;
            list = new ArrayList<>();
            for (int i = 0; i < JsonArray.length(); i++) {
                activity = FileActivity.fromJson(JsonArray.optJSONObject(i));
                if(activity != null){
                    list.add(activity);
                }
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    public ArrayList<FileActivity> getItems() {
        return items;
    }

    public void setItems(ArrayList<FileActivity> items) {
        this.items = items;
    }
}
