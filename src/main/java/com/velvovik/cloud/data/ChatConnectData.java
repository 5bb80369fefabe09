/*
 * Holds the chat token, client type and last synced message time, which Gson serializes into the
 * chat socket's opening message.
 */
package com.velvovik.cloud.data;

public class ChatConnectData{
	
	/**
	 * Gson uses the field names as JSON keys, so renaming a field changes the message sent.
	 */
	private String token;
	private String type;
	private long time;
	
	public ChatConnectData(String token, String type, long time) {
		this.token = token;
		this.type = type;
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public String getToken() {
		return token;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
