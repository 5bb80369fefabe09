/*
 * Turns a file-list reply, delivered in a Bundle as a response string plus a status code, into a
 * FileListData. On code 200 it reads the count, builds one FileInfo per list entry with the
 * directory path and the reply's permission list, and records the requested path and mount. On any
 * other code it keeps only the server's error code and message.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListData extends BaseResponse {

    private static final String KEY_LIST = "list";
    private static final String KEY_COUNT = "count";
    private static final String KEY_PERMISSON = "permisson";

    private int count;
    private ArrayList<FileInfo> fileList;
    /**
     * Stays empty unless the reply code is 200.
     */
    private String parentPath = "";
    private int mountId;

    /**
     * Returns null when the response string is missing or not a JSON object, because the
     * JSONObject constructor throws and the exception is swallowed. A missing code reads as 0 from
     * the Bundle, which lands in the error branch.
     */
    public static FileListData create(Bundle bundle ,String dir, int mountId){
        FileListData data = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception ignored) {
        }

        if (jsonObject != null){
            data = new FileListData();
            int code = bundle.getInt("code");
            data.setCode(code);
            if (code == 200) {
                data.setCount(jsonObject.optInt(KEY_COUNT));
                data.setParentPath(dir);
                data.setMountId(mountId);

                JSONArray listJsonArr = jsonObject.optJSONArray(KEY_LIST);
                JSONArray permissionJsonArr = jsonObject.optJSONArray(KEY_PERMISSON);
                // One permission list is built per reply, and the same list is handed to every
                // FileInfo.create call.
                ArrayList<String> permissions = new ArrayList<String>();
                if (permissionJsonArr != null) {
                    for (int i = 0; i < permissionJsonArr.length(); i++) {
                        permissions.add(permissionJsonArr.optString(i));
                    }
                }

                if (listJsonArr != null) {
                    ArrayList<FileInfo> tmpList = new ArrayList<FileInfo>();
                    for (int i = 0; i < listJsonArr.length(); i++) {
                        // Entries that FileInfo.create rejects are skipped, so getCount(), which
                        // is the server's count, can differ from the list size.
                        FileInfo fileData = FileInfo.create(listJsonArr.optJSONObject(i), dir, permissions);
                        if (fileData != null) {
                            tmpList.add(fileData);
                        }
                    }
                    data.setFileList(tmpList);
                }else{
                    // On success the list is never null: a missing list key gives an empty list.
                    // Outside code 200 it stays null.
                    data.setFileList(new ArrayList<FileInfo>());
                }
            }else{
                data.setErrorCode(jsonObject.optInt("error_code"));
                data.setErrorMsg(jsonObject.optString("error_msg"));
            }
        }

        return data;
    }

    @Override
    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int getErrorCode() {
        return error_code;
    }

    @Override
    public String getErrorMsg() {
        return error_msg;
    }

    public ArrayList<FileInfo> getFileList() {
        return fileList;
    }

    public int getMountId() {
        return mountId;
    }

    public String getParentPath() {
        return parentPath;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.error_code = errorCode;
    }

    @Override
    public void setErrorMsg(String errorMsg) {
        this.error_msg = errorMsg;
    }

    public void setFileList(ArrayList<FileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

}
