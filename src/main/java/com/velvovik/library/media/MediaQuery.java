/*
 * Common query contract; List<?> lets each implementation return its own entry type.
 */
package com.velvovik.library.media;

import java.util.List;

public interface MediaQuery {
	public List<?> query2(String externalStorageRootPath, String separator, long dateTaken);
}
