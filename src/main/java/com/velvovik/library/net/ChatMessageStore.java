/*
 * Keeps chat messages in a local SQLite database, with one table per organization named orgid_<id>
 * and a chat_dateline_record table holding per-org timestamps. insertMessages upserts incoming
 * messages by time, saves each one as the org's last message, and posts codes 1, 4 and 2 to a
 * handler. notifyMessage hands a message to every registered chat window. queryMessages,
 * loadAllMessages and searchMessages read messages back in pages, and getUpdatedOrgIds lists the
 * orgs whose last message time is past the time saved by saveMessageDateline. Callers reach the
 * store through the shared instance from getInstance.
 */
package com.velvovik.library.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.velvovik.library.ApiClient;
import com.velvovik.library.AppContext;
import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.data.RecordData;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.SqliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ChatMessageStore {

	public static ChatMessageStore instance;
	/**
	 * Column order here fixes the cursor indices read in queryMessages and searchMessages: 0 time,
	 * 1 sender, 2 content, 3 metadata, 4 type, 5 stat, 6 sender_id, 7 messagefrom.
	 */
	private static final String[] messageColumns = new String[] { "time", "sender", "content", "metadata", "type", "stat", "sender_id", "messagefrom" };
	/**
	 * Columns of chat_dateline_record. lastdateline is the time of the org's most recently
	 * inserted message, and getmessagedateline is the time stored by saveMessageDateline.
	 */
	private static final String[] datelineColumns = new String[] { "orgid", "lastdateline", "getmessagedateline" };

	/**
	 * Receives the what codes 1, 2 and 4 that insertMessages posts, and is built around this
	 * store.
	 */
	private final Handler handler = new CallbackHandler(this);

	/**
	 * Listeners keyed by the string given to registerChatWindow. It is null until the first
	 * registration, and a repeated key replaces the earlier listener.
	 */
	private HashMap<String, MessageListener> chatWindows;
	public CompleteListener listener;
	ResultListener callback;
    /**
     * Cache for getMemberName; empty means not loaded yet.
     */
    private String memberName="";

	/**
	 * Creates a message table whose primary key is the time column, so a table holds at most one
	 * row per timestamp; insertMessages relies on this by updating instead of inserting when the
	 * time already exists. Any exception, such as the table already existing, is swallowed and
	 * reported as false.
	 */
	private static boolean createMessageTable(SQLiteDatabase database, String tableName)
	{
		DebugLog.logTrace("longConnect", "createChatMessageTable:" + tableName);
		boolean isSuccess = true;
		try {
			String str = " CREATE TABLE " + tableName + " (time BIGINT PRIMARY KEY, sender CHAR[100],content TEXT,metadata TEXT,type CHAR[50],stat INTEGER DEFAULT 0,sender_id INTEGER DEFAULT 0,messagefrom VARCHAR[20])";
			database.execSQL(str);
		} catch (Exception e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Lazily creates the shared store; synchronized so two threads calling it at the same time
	 * cannot each create one.
	 */
	public static synchronized ChatMessageStore getInstance() {
		if (instance == null) {
			instance = new ChatMessageStore();
		}
		return instance;
	}

	/**
	 * Fills the cache from the account info on first use. While account info is missing, or its
	 * member name is null and stored as "", the cache stays empty and the next call asks again.
	 */
	final String getMemberName() {
		if (TextUtils.isEmpty(memberName)) {
			AccountInfoData accountInfo = ApiClient.getInstance().getAccountInfo();
			if (accountInfo != null) {
				memberName = accountInfo.getMemberName();
				if (memberName == null) {
					memberName = "";
				}
			}
		}
		return memberName;
	}

	/**
	 * Collects every org message with sinceTime <= time < beforeTime, plus up to 200 older ones,
	 * into taskList in ascending time order, and returns how many older ones were added. Pages of
	 * 200 are read newest first; each page comes back ascending and is prepended, so older pages
	 * end up in front. Example: 450 matching rows give pages of 200, 200 and 50; the 50-row page
	 * ends the loop with step 400 and count 50, and the last query starts at offset 450.
	 */
	public int loadAllMessages(ArrayList<TaskData> taskList, int orgId, long beforeTime, long sinceTime) {
		int step = 0;
		int pageSize = 200;
		ArrayList<TaskData> dataList;
		int count;
		while (true) {
			dataList = queryMessages(orgId, beforeTime, sinceTime, step, pageSize);
			count = dataList.size();
			// A short page is the last one. When the match count is an exact multiple of 200, the
			// last page is empty.
			if (count < pageSize) {
				break;
			}
			taskList.addAll(0, dataList);
			step += pageSize;
		}
		taskList.addAll(0, dataList);
		// sinceTime 0 removes the lower bound, and skipping step + count rows passes over
		// everything already collected, so this page holds the next older messages.
		ArrayList<TaskData> list = queryMessages(orgId, beforeTime, 0,  step + count, pageSize);
		taskList.addAll(0, list);
		return list.size();
	}

	/**
	 * Returns up to length messages of the org whose content contains keyword, skipping the first
	 * start matches. It returns an empty list when the database is closed or the org has no table.
	 * The query has no ORDER BY, so SQLite decides the order of matches.
	 */
	public ArrayList<TaskData> searchMessages(int orgId, int start, int length, String keyword) {
		SQLiteDatabase mSqLiteDatabase = DatabaseHelper.getChatHelper(AppContext.getInstance()).getReadableDatabase();
		String tableName = String.format("orgid_%s", new Object[] { Integer.valueOf(orgId) });
		ArrayList<TaskData> resultList = new ArrayList<>();
		if ((mSqLiteDatabase != null) && (mSqLiteDatabase.isOpen())) {
			if (SqliteUtil.getInstance().tableExists(tableName, mSqLiteDatabase)) {
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT ");
				sb.append(DensityUtil.join(messageColumns, ""));
				sb.append(" FROM ");
				sb.append(tableName);
				sb.append(" WHERE ");
				sb.append("content");
				sb.append(" LIKE ");
				sb.append("'%");
				// Single quotes are doubled so the keyword stays inside the SQL string literal; %
				// and _ in the keyword still act as LIKE wildcards.
				sb.append(keyword.replace("'", "''"));
				sb.append("%'");
				sb.append(" LIMIT ");
				sb.append(length);
				sb.append(" OFFSET ");
				sb.append(start);

				Cursor cursor = SqliteUtil.getInstance().queryRaw(sb.toString(), null, mSqLiteDatabase);
				if ((cursor != null) && (cursor.getCount() > 0)) {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						TaskData taskData = new TaskData();
						taskData.setOrgId(orgId + "");
						taskData.setContent(cursor.getString(2));
						taskData.setTime(cursor.getLong(0));
						taskData.setType(cursor.getString(4));
						taskData.setMetadata(cursor.getString(3));
						taskData.setSender(cursor.getString(1));
						taskData.setStat(cursor.getInt(5));
						taskData.setMessageFrom(cursor.getString(7));
						resultList.add(taskData);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return resultList;
	}

	/**
	 * Returns one page of org messages with sinceTime <= time < beforeTime. The inner query takes
	 * the newest rows after skipping start, and the outer query re-sorts that page oldest first.
	 * Example: start 200 and length 200 give the 201st to 400th newest matches, in ascending
	 * order. It returns an empty list when the database is closed or the org table does not exist.
	 */
	public ArrayList<TaskData> queryMessages(int orgId, long beforeTime, long sinceTime, int start, int length) {
		SQLiteDatabase mSqLiteDatabase = DatabaseHelper.getChatHelper(AppContext.getInstance()).getReadableDatabase();
		String tableName = String.format("orgid_%s", new Object[] { Integer.valueOf(orgId) });
		ArrayList<TaskData> resultList = new ArrayList<>();
		if ((mSqLiteDatabase != null) && (mSqLiteDatabase.isOpen())) {
			if (SqliteUtil.getInstance().tableExists(tableName, mSqLiteDatabase)) {
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT ");
				sb.append(DensityUtil.join(messageColumns, ""));
				sb.append(" FROM ");
				sb.append("(SELECT * FROM ");
				sb.append(tableName);
				sb.append(" WHERE ");
				sb.append("time");
				sb.append("<");
				sb.append(beforeTime);
				sb.append(" AND ");
				sb.append("time");
				sb.append(">=");
				sb.append(sinceTime);
				sb.append(" ORDER BY ");
				sb.append("time");
				sb.append(" DESC ");
				sb.append(" LIMIT ");
				sb.append(length);
				sb.append(" offset ");
				sb.append(start);
				sb.append(")");
				sb.append(" ORDER BY ");
				sb.append("time");
				sb.append(" ASC");
				Cursor cursor = SqliteUtil.getInstance().queryRaw(sb.toString(), null, mSqLiteDatabase);
				if ((cursor != null) && (cursor.getCount() > 0)) {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						TaskData taskData = new TaskData();
						taskData.setOrgId(orgId + "");
						taskData.setContent(cursor.getString(2));
						taskData.setTime(cursor.getLong(0));
						taskData.setType(cursor.getString(4));
						taskData.setMetadata(cursor.getString(3));
						taskData.setSender(cursor.getString(1));
						taskData.setStat(cursor.getInt(5));
						taskData.setSenderId(cursor.getInt(6));
						taskData.setMessageFrom(cursor.getString(7));
						resultList.add(taskData);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return resultList;
	}

	public void clearCallback() {
		callback = null;
	}

	/**
	 * Removes the org's whole message table; does nothing when that table does not exist.
	 */
	public void dropMessageTable(int orgId) {
		String tableName = "orgid_" + orgId;
		SQLiteDatabase database = DatabaseHelper.getChatHelper(AppContext.getInstance()).getWritableDatabase();
		if (SqliteUtil.getInstance().tableExists(tableName, database)) {
			if ((database != null) && (database.isOpen())) {
				database.execSQL("DROP TABLE " + tableName);
			}
		}
	}

	/**
	 * Upserts the org's getmessagedateline. Once this value is at least lastdateline, the org
	 * drops out of getUpdatedOrgIds: lastdateline 500 with getmessagedateline 300 lists the org,
	 * and saving 500 removes it. A newly inserted row gets lastdateline 0.
	 */
	public void saveMessageDateline(int orgId, long messageDateline) {
		SQLiteDatabase database = DatabaseHelper.getChatHelper(AppContext.getInstance()).getWritableDatabase();

		Cursor cursor = SqliteUtil.getInstance().query("chat_dateline_record", null, "orgid=" + orgId, null,
				database, null, null);
		ContentValues cv = new ContentValues();
		cv.put("getmessagedateline", Long.valueOf(messageDateline));
		if (((cursor != null) && (cursor.getCount() > 0)))
			SqliteUtil.getInstance().update("chat_dateline_record", cv, "orgid=" + orgId, null,
					database);
		else {
			cv.put("orgid", Integer.valueOf(orgId));
			cv.put("lastdateline", Integer.valueOf(0));
			SqliteUtil.getInstance().insert("chat_dateline_record", "getmessagedateline", cv, database);
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Upserts the org's lastdateline and last-message preview, as insertMessages does for each
	 * stored message. A new row starts with getmessagedateline 0, so any positive lastDateline
	 * makes getUpdatedOrgIds list that org.
	 */
	public void saveLastMessageDateline(int orgId, long lastDateline, String lastMessage) {
		DebugLog.logTrace("longConnect", "updateLastMessageDateline");
		SQLiteDatabase database = DatabaseHelper.getChatHelper(AppContext.getInstance()).getWritableDatabase();
		Cursor cursor = SqliteUtil.getInstance().query("chat_dateline_record", null, "orgid=" + orgId, null,
				database, null, null);
		ContentValues cv = new ContentValues();
		cv.put("lastdateline", Long.valueOf(lastDateline));
		cv.put("lastmessage", lastMessage);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			DebugLog.logTrace("longConnect", "update:orgid=>" + orgId);
			SqliteUtil.getInstance().update("chat_dateline_record", cv, "orgid=" + orgId, null,
					database);
		} else {
			cv.put("orgid", Integer.valueOf(orgId));
			cv.put("getmessagedateline", Integer.valueOf(0));
			SqliteUtil.getInstance().insert("chat_dateline_record", DensityUtil.join(datelineColumns, ""),
					cv, database);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Deletes every row in the message's org table whose content exactly equals the message
	 * content and whose stat is not 0; rows with stat 0 are kept. Content must be non-null, and
	 * its single quotes are doubled to fit the SQL literal.
	 */
	public void deleteMessage(TaskData taskData) {
		SQLiteDatabase database = DatabaseHelper.getChatHelper(AppContext.getInstance()).getWritableDatabase();
		String tableName = String.format("orgid_%s", new Object[]{taskData.getOrgId()});
		if (database != null && database.isOpen()) {
			SqliteUtil.getInstance().delete(tableName, "content='" + taskData.getContent().replace("'", "''") + "' AND stat!=0", (String[]) null, database);
		}
	}

	public void setCallback(ResultListener listener) {
		callback = listener;
	}

	/**
	 * Synchronized so that creating the map and adding the entry happen as one step.
	 */
	public synchronized void registerChatWindow(MessageListener window, String key) {
		if (chatWindows == null) {
			chatWindows = new HashMap<>();
		}
		chatWindows.put(key, window);
	}

	public void setListener(CompleteListener parem1) {
		listener = parem1;
	}

	public void unregisterChatWindow(String reference) {
		if (chatWindows != null) {
			chatWindows.remove(reference);
		}
		if (handler != null) {
			if (chatWindows != null && chatWindows.size() > 0) {
				handler.removeMessages(1);
			}
		}
	}

    /**
     * Stores each message in its org's table and creates the table on demand; messages are skipped
     * while the database is not open.
     */
    public void insertMessages(ArrayList<TaskData> taskList) {
        DebugLog.logTrace("longConnect", "insertMessageData");
        SQLiteDatabase writableDatabase = DatabaseHelper.getChatHelper(AppContext.getInstance()).getWritableDatabase();
        Iterator<TaskData> it = taskList.iterator();
        while (it.hasNext()) {
            TaskData taskData = it.next();
            String tableName = String.format("orgid_%s", taskData.getOrgId());
            if (writableDatabase == null || !writableDatabase.isOpen()) {
                continue;
            }
            // stop at the first message whose table cannot be created or whose type is not stored
            if (!SqliteUtil.getInstance().tableExists(tableName, writableDatabase) && !createMessageTable(writableDatabase, tableName)
                    || !taskData.getType().equals("file") && !taskData.getType().equals("text")) {
                return;
            }
            // Looks for an existing row with the same time, which is the table's primary key.
            Cursor cursor = SqliteUtil.getInstance().query(tableName, messageColumns, "time=" + taskData.getTime(), null, writableDatabase, null, null);
            ContentValues cv = new ContentValues();
            cv.put("time", Long.valueOf(taskData.getTime()));
            cv.put("type", taskData.getType());
            cv.put("content", taskData.getContent());
            cv.put("metadata", taskData.getMetadata());
            cv.put("sender", taskData.getSender());
            cv.put("stat", Integer.valueOf(taskData.getStat()));
            cv.put("sender_id", Integer.valueOf(taskData.getSenderId()));
            cv.put("messagefrom", taskData.getMessageFrom());
            // A matching time updates that row in place; otherwise a new row is inserted.
            if (cursor != null && cursor.getCount() != 0) {
                SqliteUtil.getInstance().update(tableName, cv, "time=" + taskData.getTime(), null, writableDatabase);
            } else {
                SqliteUtil.getInstance().insert(tableName, DensityUtil.join(messageColumns, ""), cv, writableDatabase);
            }
            // Only messages with stat 0 are posted one by one, as code 1 with the message as
            // payload.
            if (handler != null && taskData.getStat() == 0) {
                Message message = new Message();
                message.what = 1;
                message.obj = taskData;
                handler.sendMessage(message);
            }
            // Builds the preview text saved as the org's last message. For example, sender id 12
            // with content hi gives 12:hi; a file message shows its file name in brackets with
            // slashes removed.
            String senderId = MemberStore.getInstance().getMemberIdByUsername(taskData.getOrgId(), taskData.getSender());
            String lastMessage;
            if (taskData.getType().equals("file")) {
                lastMessage = senderId + ":[" + DensityUtil.getFileName(taskData.getFileData().getFullpath()).replace("/", "") + "]";
            } else {
                lastMessage = senderId + ":" + taskData.getContent();
            }
            // The org id must parse as an int here; otherwise a NumberFormatException ends the
            // whole batch.
            saveLastMessageDateline(Integer.parseInt(taskData.getOrgId()), taskData.getTime(), lastMessage);
            if (handler != null && taskData.getStat() == 0) {
                Message msg4 = new Message();
                msg4.what = 4;
                msg4.obj = new RecordData(taskData.getSender(), null, lastMessage, String.valueOf(taskData.getSenderId()), taskData.getOrgId());
                // Removing the pending code 4 before posting it again with a 300 ms delay means
                // stat 0 messages inserted within 300 ms of each other produce one code 4, which
                // carries the record of the last one.
                handler.removeMessages(4);
                handler.sendMessageDelayed(msg4, 300);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        if (handler != null) {
            // Code 2 is debounced the same way, once per batch. An early return inside the loop
            // skips it.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 300);
        }
    }

	/**
	 * Hands the message to every registered window in the map's iteration order, which HashMap
	 * leaves unspecified. Does nothing before any registration.
	 */
	public void notifyMessage(TaskData taskData) {
		if (chatWindows != null) {
			Iterator listIterator = chatWindows.keySet().iterator();
			while (listIterator.hasNext()) {
				MessageListener action = (MessageListener) chatWindows.get(listIterator.next());
				action.onMessage(taskData);
			}
		}
	}

	/**
	 * The chats holding messages newer than the ones last loaded (one org id each); the chat
	 * notification shows their number.
	 */
	public ArrayList<Integer> getMessages() {
		return getUpdatedOrgIds();
	}

    /**
     * Org ids from chat_dateline_record whose lastdateline is greater than getmessagedateline.
     * Empty when the database is not open.
     */
    public ArrayList<Integer> getUpdatedOrgIds() {
		SQLiteDatabase database = DatabaseHelper.getChatHelper(AppContext.getInstance()).getReadableDatabase();
		ArrayList<Integer> resultList = new ArrayList<>();
		if ((database != null) && (database.isOpen())) {
			Cursor cursor = SqliteUtil.getInstance().query("chat_dateline_record", new String[] {
					"orgid" }, "lastdateline>getmessagedateline", null, database, null, null);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					resultList.add(Integer.valueOf(cursor.getInt(0)));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultList;
	}
}
