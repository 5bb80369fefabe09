/*
 * Groups file-type checks, file names for Uris, upload hashing, and file and stream copying.
 * getExtension is the single parser that isImage, isPreviewFile and getFileIconResId match against
 * their lower-case tables. getUploadInfo reads a Uri once to get both its SHA-1 and its size.
 * copyFile and readFile open a stream and hand it to writeStream or readStream, which close it, so
 * the callers never close it themselves. Any I/O failure turns into false or null rather than an
 * exception.
 */
package com.velvovik.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * 字符串与文件工具类
 */
public final class StringUtils {

    /**
     * Holds lower-case extensions matched against getExtension's result. FileNameUtil.hasThumbnail
     * also goes through isImage.
     */
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp",
            "webp", "ai", "psd");

    /**
     * Holds lower-case extensions, matched the same way as IMAGE_TYPES.
     */
    private static final List<String> PREVIEW_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt",
            "pptx", "pdf", "odt", "ods", "odp", "rtf", "txt");

    /**
     * Icon drawable name (after "ic_") by file type; the last entry of each row is the name.
     */
    private static final String[][] ICON_TYPES = {
            {"doc", "docx", "odt", "rtf", "wps", "doc"},
            {"xls", "xlsx", "ods", "csv", "et", "xls"},
            {"ppt", "pptx", "odp", "dps", "ppt"},
            {"pdf", "pdf"},
            {"txt", "log", "md", "txt"},
            {"zip", "rar", "7z", "gz", "tar", "zip"},
            {"mp3", "wav", "wma", "aac", "amr", "ogg", "m4a", "flac", "music"},
            {"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "video"},
            {"apk", "apk"},
            {"gknote", "gknote"},
            {"ai", "ai"},
            {"psd", "psd"},
            {"jpg", "jpeg", "png", "gif", "bmp", "webp", "img"}};

    /**
     * Same encoding as FileNameUtil.encode; null gives "".
     */
    public static String encode(String s) {
        return UrlU.encodeURIComponent(s);
    }

    /**
     * Lower-case text after the last "." of the name ("" when there is none).
     */
    public static String getExtension(String fileName) {
        // Null gives "", so the contains checks of the callers simply fail.
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name. For example, "a.b/readme" gives ""
        // rather than "b/readme".
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        // "Photo.JPG" gives "jpg", "file." gives "", and ".nomedia" gives "nomedia".
        return fileName.substring(dot + 1).toLowerCase();
    }

    public static String getFileExtension(String fileName) {
        return getExtension(fileName);
    }

    /**
     * Drawable "ic_&lt;type&gt;" of the app for the file's type, "ic_file" for other types.
     */
    public static int getFileIconResId(Context context, String name) {
        String ext = getExtension(name);
        String icon = "file";
        for (String[] row : ICON_TYPES) {
            // All of a row except its last element is the list of extensions, and the first
            // matching row wins. For example, "report.CSV" gives "csv", which matches the second
            // row, so the result is "ic_xls". An empty extension matches no row and keeps "file".
            if (Arrays.asList(row).subList(0, row.length - 1).contains(ext)) {
                icon = row[row.length - 1];
                break;
            }
        }
        // getIdentifier returns 0 when the app has no drawable of that name.
        return context.getResources().getIdentifier("ic_" + icon, "drawable", context.getPackageName());
    }

    public static int getFileIconId(Context context, String name) {
        return getFileIconResId(context, name);
    }

    public static int getFileIconRes(Context context, String name) {
        return getFileIconResId(context, name);
    }

    /**
     * Display name of a content Uri, or the last path segment for other Uris.
     */
    public static String getFileName(Context context, Uri uri) {
        // Only content Uris are queried; file Uris and others go straight to the last path
        // segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    // A row whose display name is null falls through to the path segment. The
                    // finally block closes the cursor even on the early return.
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // This can be null for a Uri without a path.
        return uri.getLastPathSegment();
    }

    public static String getFileNameFromUri(Context context, Uri uri) {
        return getFileName(context, uri);
    }

    /**
     * Reads the whole content once: fileHash is its SHA-1 (40 lower-case hex), fileSize its
     * length, localUrl the file path (the Uri text when the Uri has no local file). A content
     * that cannot be read leaves fileHash null.
     */
    public static UploadInfo getUploadInfo(Context context, Uri uri) {
        UploadInfo info = new UploadInfo();
        // For a file Uri, the path comes straight from the Uri; for other Uris, it comes from
        // DensityUtil.getRealPath, which may give null.
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : DensityUtil.getRealPath(uri);
        info.localUrl = path != null ? path : uri.toString();
        InputStream in = null;
        try {
            in = DensityUtil.openInputStream(context, uri);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Each 64 KiB chunk feeds both the digest and the size, so the content is read only
            // once.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
                // Adding into a long lets content above 2 GB be counted.
                info.fileSize += read;
            }
            // SHA-1 gives 20 bytes, which toHex turns into 40 characters.
            info.fileHash = toHex(md.digest());
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            // A null stream throws on read and ends up here as well. fileSize then keeps whatever
            // was counted before the failure.
            DebugLog.logError("StringUtils", "getUploadInfo:" + e.getMessage());
        } finally {
            closeQuietly(in);
        }
        return info;
    }

    public static boolean isImage(String fileName) {
        return IMAGE_TYPES.contains(getExtension(fileName));
    }

    public static boolean isImageFile(String fileName) {
        return isImage(fileName);
    }

    /**
     * Types the document preview server converts.
     */
    public static boolean isPreviewFile(String fileName) {
        return PREVIEW_TYPES.contains(getExtension(fileName));
    }

    public static boolean isPreviewable(String fileName) {
        return isPreviewFile(fileName);
    }

    /**
     * Copies from to to, creating to's folder. False when from is missing or a write fails.
     */
    public static boolean copyFile(File from, File to) {
        try {
            // A missing source throws FileNotFoundException, an IOException, and so returns false.
            // writeStream closes the input.
            return writeStream(new FileInputStream(from), to);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static String readFile(String path, String charset) {
        try {
            // readStream closes the stream. An unknown charset raises an IOException there and
            // also gives null.
            return readStream(new FileInputStream(path), charset);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String path, String content, String charset) {
        File file = new File(path);
        // Missing parent folders are created. If that fails, FileOutputStream throws, and the
        // method returns false.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // An unknown charset throws UnsupportedEncodingException, an IOException, so the
            // method returns false.
            out.write(content.getBytes(charset));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes all of in to target (creating its folder) and closes in.
     */
    static boolean writeStream(InputStream in, File target) {
        if (target.getParentFile() != null && !target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed on success and on failure, including the input this method
            // was given.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Reads all of in as text and closes it.
     */
    static String readStream(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // An unknown charset throws UnsupportedEncodingException, which reaches the caller
            // after in is closed.
            return out.toString(charset);
        } finally {
            closeQuietly(in);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high nibble first; "& 0xf" drops the sign bits that the shift spreads.
            // For example, byte -91 (0xA5) gives 10 and 5, which becomes "a5".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    static void closeQuietly(java.io.Closeable c) {
        // Null is skipped, and any error from close is ignored.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
