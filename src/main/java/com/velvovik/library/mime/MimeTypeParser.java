/*
 * Reads an XML list of extension-to-MIME-type pairs into a new MimeTypeRegistry. The overload that
 * takes an XmlResourceParser stores it and then runs the walk. The walk visits every event up to
 * the end of the document and records the extension and mimetype attributes of each type element,
 * passing over the MimeTypes root and every other tag.
 */
package com.velvovik.library.mime;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于处理Mime映射文件
 */
public class MimeTypeParser {

	/**
	 * 解析器
	 */
	private XmlPullParser parser;

	private MimeTypeRegistry registry;

	/**
	 * 获取<mime type></mime>对象
	 */
	private void readMimeEntry() {
		String extension;
		String mimetype;

		// A missing attribute comes back as null; mimetype must be present, because addMapping
		// lower-cases it.
		extension = parser.getAttributeValue((String) null, "extension");

		mimetype = parser.getAttributeValue((String) null, "mimetype");

		registry.addMapping(extension, mimetype);
	}

	/**
	 * The no-argument form needs parser to be set already, as the overload below does; each call
	 * starts a new registry.
	 */
	public MimeTypeRegistry parseMappings() throws IOException,
			XmlPullParserException {

		registry = new MimeTypeRegistry();

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				if (name.equals("MimeTypes")) {
				} else {
					if (name.equals("type")) {
						readMimeEntry();
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (name.equals("MimeTypes")) {
				}
			}

			// Advancing at the end of the loop means the event current on entry is handled before
			// next() is first called.
			eventType = parser.next();
		}

		return registry;
	}

	public MimeTypeRegistry parseMappings(XmlResourceParser parser)
			throws IOException, XmlPullParserException {
		this.parser = parser;
		return parseMappings();
	}

}
