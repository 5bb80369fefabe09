package com.velvovik.library.mime;

import android.webkit.MimeTypeMap;

import com.velvovik.library.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeRegistry {

	private Map<String, String> mimeMap = new HashMap<String, String>();

	public String getMimeType(String extension) {

		String ext = StringUtils.getExtension(extension);
		String mime;
		if (ext.length() > 0) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (mime != null) {
				return mime;
			}
		}

		ext = ext.toLowerCase();
		mime = mimeMap.get(ext);
		return mime;
	}

	/**
	 * Adds a mapping from file extension to mime type. The mime type is
	 * stored in lower case.
	 * 
	 * @param extension
	 * @param mimeType
	 */
	public void addMapping(String extension, String mimeType) {

		String mime = mimeType.toLowerCase();

		mimeMap.put(extension, mime);
	}

}
