package com.velvovik.library.util;

import com.velvovik.library.AppConfig;

import java.io.File;

/**
 * 缓存管理
 */
public final class CacheManager {

    /**
     * Empties the cache folder that AppConfig.calculateCacheSize measures: downloaded files,
     * thumbnails, converted previews and temp files (PathUtil.getTempDir).
     */
    public static void clearAll() {
        deleteContents(new File(AppConfig.getFileCacheDir()).getParentFile());
    }

    /**
     * Drops the account info and messages kept in memory.
     */
    public static void release() {
        AccountInfoCache.clear();
        MessageCache.clear();
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }
}
