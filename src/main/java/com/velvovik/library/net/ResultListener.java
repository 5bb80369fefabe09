/*
 * Callback that CallbackHandler gives background notice records from other members.
 */
package com.velvovik.library.net;

import com.velvovik.library.data.RecordData;

public interface ResultListener {

	void onDataReceived(RecordData recordData);
}
