/*
 * Callback that receives the message a row was tapped or long-pressed on.
 */
package com.velvovik.cloud.adapter;

import com.velvovik.library.data.TaskData;

public interface ChatActionListener {
    public void onItemClick(TaskData item);
    public void onItemLongClick(TaskData item);
}
