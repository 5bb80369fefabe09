/*
 * Passes the varargs array unchanged to execute, and suppresses the unchecked warning that generic
 * varargs raise.
 */
package com.velvovik.library.android.honeycomb;

import android.os.AsyncTask;

/**
 * 直接调用 AsyncTask.execute 执行任务
 *
 */
public final class HoneycombAsyncTaskExecutor implements AsyncTaskExecutor {
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> void executeTask(AsyncTask<T,?,?> task, T... args) {
		task.execute(args);
	}

}
