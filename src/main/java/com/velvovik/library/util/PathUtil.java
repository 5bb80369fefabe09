package com.velvovik.library.util;

import com.velvovik.library.AppConfig;

import java.io.File;

/**
 * 路径工具类
 */
public final class PathUtil {

    /**
     * Scratch folder for compressed images, notes being edited and files handed to other apps:
     * "temp" beside the download cache, so it counts as cache. The folder is created when missing
     * and the path ends with the separator.
     */
    public static String getTempDir() {
        File dir = new File(new File(AppConfig.getFileCacheDir()).getParentFile(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
