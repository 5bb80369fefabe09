/*
 * Holds a content URI for netinfo alongside the BaseColumns names, and treats status codes from
 * 400 through 599 as errors.
 */
package com.velvovik.library.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NetInfoColumns implements BaseColumns {
	
	public static Uri CONTENT_URI = Uri.parse("content://com.velvovik.yunku.cywp/netinfo");
	
    public static boolean isErrorCode(int status) {
    	return status >= 400 && status < 600;
    }
    
}
