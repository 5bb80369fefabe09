/*
 * Passes the AsyncTaskExecutor type and a HoneycombAsyncTaskExecutor as the default to the
 * ExecutorFactory base, then registers that same class by name for Honeycomb. Both paths therefore
 * end at one implementation, which hands tasks straight to execute.
 */
package com.velvovik.library.android.honeycomb;

import android.os.Build;

import com.velvovik.library.android.common.ExecutorFactory;

/**
 * API 11 及以上通过反射加载 HoneycombAsyncTaskExecutor，否则使用默认实现，解释同上
 * @see HoneycombAsyncTaskExecutor
 * @see com.velvovik.library.android.gingerbread.GingerbreadExecutorFactory
 * @see com.velvovik.library.android.common.ExecutorFactory
 *
 */
public final class HoneycombExecutorFactory extends ExecutorFactory<AsyncTaskExecutor> {
	
	public HoneycombExecutorFactory() {
		super(AsyncTaskExecutor.class, new HoneycombAsyncTaskExecutor());
		register(Build.VERSION_CODES.HONEYCOMB, "com.velvovik.library.android.honeycomb.HoneycombAsyncTaskExecutor");
	}
	
}
