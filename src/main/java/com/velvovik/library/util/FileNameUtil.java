package com.velvovik.library.util;

/**
 * 文件名工具类
 */
public final class FileNameUtil {

    public static String encode(String s) {
        return UrlU.encodeURIComponent(s);
    }

    public static String encodePath(String s) {
        return encode(s);
    }

    public static String urlEncode(String s) {
        return encode(s);
    }

    public static String getExtension(String fileName) {
        return StringUtils.getExtension(fileName);
    }

    /**
     * The server makes thumbnails for the same types the app shows as images (ai and psd too).
     */
    public static boolean hasThumbnail(String fileName) {
        return StringUtils.isImage(fileName);
    }

    /**
     * First character of a member name (a whole surrogate pair), URL-encoded for the
     * avatar-by-name URL. An empty name gives "".
     */
    public static String getFirstName(String memberName) {
        if (memberName == null || memberName.trim().length() == 0) {
            return "";
        }
        String name = memberName.trim();
        return encode(name.substring(0, name.offsetByCodePoints(0, 1)));
    }
}
