/*
 * Passes the OpenCameraInterface type and a DefaultOpenCameraInterface instance to the
 * ExecutorFactory base, then registers that same class by name for Gingerbread. The registered
 * choice and the default choice are therefore one implementation.
 */
package com.velvovik.library.android.gingerbread;

import android.os.Build;

import com.velvovik.library.android.common.ExecutorFactory;

/**
 * 根据SDK版本通过反射选择实现类，API 9 及以上通过反射加载 DefaultOpenCameraInterface，
 * 否则使用默认实现
 * @see DefaultOpenCameraInterface
 * @see com.velvovik.library.android.common.ExecutorFactory
 *
 */
public final class GingerbreadExecutorFactory extends ExecutorFactory<OpenCameraInterface> {
	
	public GingerbreadExecutorFactory() {
		super(OpenCameraInterface.class, new DefaultOpenCameraInterface());
		register(Build.VERSION_CODES.GINGERBREAD, "com.velvovik.library.android.gingerbread.DefaultOpenCameraInterface");
	}
	
}
