/*
 * Parses a response bundle into a list of members, one built from each element of a JSON array. A
 * 200 code with an array body gives the list. A non-200 code with an object body gives the error
 * code and message. A body that can't be parsed in the expected form makes parse return null
 * rather than a result.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.Member;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListResult extends BaseResponse {
	
	private ArrayList<Member> files;
	
	public static FileListResult parse(Bundle resultData) {
		
		FileListResult result = new FileListResult();
		int code = resultData.getInt("code");
		
		result.setCode(code);
		
		if(code == 200){
			
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(resultData.getString("response"));
			} catch (Exception e) {
			}
			
			if(jsonArray != null){
				ArrayList<Member> list = new ArrayList<>();
				for (int i=0; i<jsonArray.length(); i++) {
					// Elements that aren't objects, or that fromBrief turns into null, are
					// skipped, so the list can be shorter than the array.
					Member m = Member.fromBrief(jsonArray.optJSONObject(i));
					if (m != null) {
						list.add(m);
					}
				}
				result.setFiles(list);
			}else{
				return null;
			}
		}else{
			JSONObject jo = null;
			try {
				jo = new JSONObject(resultData.getString("response"));
			} catch (Exception e) {
			}
			
			if(jo == null){
				return null;
			}
			result.setErrorCode(jo.optInt("error_code"));
			result.setErrorMsg(jo.optString("error_msg"));
		}
		
		return result;
	}

	public ArrayList<Member> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<Member> files) {
		this.files = files;
	}
}
