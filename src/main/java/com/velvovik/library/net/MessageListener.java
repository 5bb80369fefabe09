/*
 * Single-method callback that receives one TaskData per call.
 */
package com.velvovik.library.net;

import com.velvovik.library.data.TaskData;

public interface MessageListener {

	void onMessage(TaskData data);
}
