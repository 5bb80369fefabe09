package com.velvovik.library.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 编码工具类
 */
public final class UrlU {

    /**
     * Encodes like JavaScript's encodeURIComponent: UTF-8, spaces as %20, and A-Z a-z 0-9
     * - _ . ! ~ * ' ( ) left as they are. A null value gives "".
     */
    public static String encodeURIComponent(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
