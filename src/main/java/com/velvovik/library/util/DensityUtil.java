package com.velvovik.library.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.R;
import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.exception.FileNotExistException;
import com.velvovik.library.net.ProgressListener;
import com.velvovik.library.net.TransferDao;
import com.velvovik.library.data.UserInfo;
import com.velvovik.library.settings.StorageCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 通用工具类: network, session, device, time, sizes, names and paths, hashes, keyboard, files,
 * opening and sharing.
 */
public final class DensityUtil {

    /**
     * The app's session actions (re-login, logout, note and markdown editors), set by the
     * application at start.
     */
    private static StorageCallback storage;

    private static IWXAPI wxApi;

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static final Pattern HOST_NAME = Pattern.compile(
            "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*");

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");

    private static final String SPECIAL_CHARS = "\\/:*?\"<>|";

    public static void setStorageCallback(StorageCallback callback) {
        storage = callback;
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppContext.getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ---------------------------------------------------------------- session

    /**
     * Silent re-login with the stored account after a second 401 (blocking: call it off the UI
     * thread). True means the request may be sent again.
     */
    public static boolean reLogin(Context context) {
        return storage != null && storage.isEnabled(context);
    }

    /**
     * True when an account of the app is on the device.
     */
    public static boolean isLoggedIn(Context context) {
        return storage != null && storage.isConfigured(context);
    }

    /**
     * Removes the account and ends the session, then opens the start screen; wipeCache also deletes
     * the cached files.
     */
    public static void logout(Context context, boolean wipeCache) {
        if (storage != null) {
            storage.clear();
            storage.setEnabled(context, wipeCache);
        }
    }

    /**
     * Removes the account and releases the session state; callback runs when that is done.
     */
    public static void logout(Context context, SimpleCallback callback) {
        if (storage != null) {
            storage.clear();
            AppConfig.setLoginState(context, Boolean.valueOf(false));
            storage.setInfo(context, callback);
        }
    }

    /**
     * Releases the session state and leaves for the home screen; removeAccount also logs out.
     */
    public static void exitApp(Context context, boolean removeAccount) {
        if (storage != null) {
            if (removeAccount) {
                storage.clear();
                AppConfig.setLoginState(context, Boolean.valueOf(false));
            }
            storage.setInfo(context, new ExitCallback(context));
        }
    }

    /**
     * Drops the WeChat API handle (logout).
     */
    public static void release() {
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }
    }

    // ---------------------------------------------------------------- device and app

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getUniqueId() {
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAccountKey(Context context) {
        return getVersionName(context);
    }

    /**
     * Label of an installed app, the package name itself when it is not installed.
     */
    public static String getAppName(String packageName) {
        PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Icon of an installed app, null when it is not installed.
     */
    public static Drawable getAppIcon(String packageName) {
        try {
            return AppContext.getContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startIntent(context, intent);
    }

    /**
     * Downloads the new version's APK; the installer opens when it is done (ApkDownloadListener).
     */
    public static void installApk(Context context, UserInfo info) {
        if (storage != null) {
            storage.setUserInfo(context, info);
        }
    }

    public static void openActivity(Context context, Class<?> cls) {
        startIntent(context, new Intent(context, cls));
    }

    // ---------------------------------------------------------------- time (seconds unless noted)

    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static long currentTime() {
        return getCurrentTime();
    }

    public static long currentTimestamp() {
        return getCurrentTime();
    }

    public static long getTimestamp() {
        return getCurrentTime();
    }

    /**
     * "yyyy-MM-dd HH:mm" of a time in seconds.
     */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public static String formatTime(long seconds) {
        return formatDate(seconds);
    }

    /**
     * A time in milliseconds in the given SimpleDateFormat pattern; an empty pattern gives the
     * context's short date format.
     */
    public static String formatDate(long millis, String pattern, Context context) {
        if (TextUtils.isEmpty(pattern)) {
            return DateFormat.getDateFormat(context).format(new Date(millis));
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long millis, String pattern, Context context) {
        return formatDate(millis, pattern, context);
    }

    /**
     * A time in milliseconds for lists: "HH:mm" today, "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long millis, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern = "yyyy-MM-dd HH:mm";
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return formatDate(millis, pattern, context);
    }

    /**
     * Chat date line of a time in milliseconds, as formatTime(long, Context).
     */
    public static String formatDateline(long millis, Context context) {
        return formatTime(millis, context);
    }

    // ---------------------------------------------------------------- sizes and units

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String formatFileSize(Context context, long size) {
        return formatSize(context, size);
    }

    /**
     * "done/total" in file sizes, e.g. "1.2 MB/3.4 MB".
     */
    public static String formatProgress(long total, long done) {
        Context context = AppContext.getContext();
        return formatSize(context, done) + "/" + formatSize(context, total);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    // ---------------------------------------------------------------- strings and paths

    /**
     * Comma-separated list of the items, each prefixed with prefix (a table alias such as "t.",
     * or "" for none), e.g. {"a","b"} and "t." give "t.a,t.b".
     */
    public static String join(String[] items, String prefix) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(prefix).append(items[i]);
        }
        return sb.toString();
    }

    /**
     * Last part of a path, keeping a folder's trailing "/": "a/b.txt" gives "b.txt", "a/b/" gives
     * "b/".
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf('/', path.length() - 2) + 1);
    }

    public static String getNameFromPath(String path) {
        return getFileName(path);
    }

    /**
     * Parent folder without the trailing "/": "a/b/c.txt" and "a/b/c/" give "a/b", a top-level
     * entry gives "".
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int slash = p.lastIndexOf('/');
        return slash < 0 ? "" : p.substring(0, slash);
    }

    /**
     * Path as the server takes it in URLs: no leading or trailing "/".
     */
    public static String formatPath(String path) {
        String p = convertPath(path);
        return p.startsWith("/") ? p.substring(1) : p;
    }

    /**
     * Folder path as the server takes it: without the trailing "/".
     */
    public static String convertPath(String path) {
        if (path == null) {
            return "";
        }
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public static String sanitizeName(String name) {
        return name == null ? "" : name.trim();
    }

    /**
     * Characters a file name may not hold: \ / : * ? " &lt; &gt; |
     */
    public static boolean containsSpecialChar(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (SPECIAL_CHARS.indexOf(s.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Control characters and characters outside the basic plane (emoji), which names may not
     * hold.
     */
    public static boolean containsIllegalChar(CharSequence s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || Character.isSurrogate(c)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /**
     * "." and ".." (after trimming) cannot name a folder.
     */
    public static boolean isInvalidFolderName(String name) {
        String n = name == null ? "" : name.trim();
        return n.equals(".") || n.equals("..");
    }

    /**
     * A name longer than 255 characters.
     */
    public static boolean isInvalidName(CharSequence name) {
        return name != null && name.length() > 255;
    }

    public static boolean isReservedFolderName(String name) {
        return isInvalidFolderName(name);
    }

    /**
     * "host" or "host:port", host an IPv4 address or a host name, port 1-65535.
     */
    public static boolean isValidAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String host = address;
        int colon = address.indexOf(':');
        if (colon >= 0) {
            host = address.substring(0, colon);
            String port = address.substring(colon + 1);
            if (!port.matches("\\d{1,5}") || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535) {
                return false;
            }
        }
        if (IPV4.matcher(host).matches()) {
            for (String part : host.split("\\.")) {
                if (Integer.parseInt(part) > 255) {
                    return false;
                }
            }
            return true;
        }
        return HOST_NAME.matcher(host).matches();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Web links to the app's own server open inside the app.
     */
    public static boolean shouldOpenInWebView(String url) {
        Uri uri = Uri.parse(url);
        return url.startsWith("http") && !TextUtils.isEmpty(AppConfig.primaryDomain)
                && AppConfig.primaryDomain.equalsIgnoreCase(uri.getHost());
    }

    /**
     * text with [start, end) in color and the Typeface style.
     */
    public static SpannableStringBuilder buildHighlightedText(String text, int color, int style, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder buildColoredText(String text, int color, int style, int start, int end) {
        return buildHighlightedText(text, color, style, start, end);
    }

    // ---------------------------------------------------------------- hashes

    /**
     * MD5 of the UTF-8 text, 32 lower-case hex.
     */
    public static String digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return StringUtils.toHex(md.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        }
    }

    public static String getHash(CharSequence text) {
        return digest(text.toString());
    }

    /**
     * The login password as sent to the server: its MD5.
     */
    public static String encodePassword(String password) {
        return digest(password);
    }

    // ---------------------------------------------------------------- keyboard

    public static void hideKeyboard(Context context) {
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            hideKeyboard(context, ((Activity) context).getCurrentFocus());
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Context context) {
        hideKeyboard(context);
    }

    public static void hideSoftInput(Context context, EditText editText) {
        hideKeyboard(context, editText);
    }

    public static void hideSoftKeyboard(Context context) {
        hideKeyboard(context);
    }

    /**
     * Focuses editText and shows the keyboard once the view is laid out.
     */
    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        editText.postDelayed(new ShowKeyboardRunnable(context, editText), 200);
    }

    public static void showSoftInput(Context context, EditText editText) {
        showKeyboard(context, editText);
    }

    // ---------------------------------------------------------------- files and bitmaps

    /**
     * Decodes an image file scaled down by powers of two to at most 1280 px a side; null when it
     * cannot be decoded.
     */
    public static Bitmap decodeBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / sample > 1280 || options.outHeight / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Writes the bitmap as JPEG (quality 80) to path; false when there is none or writing fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        } finally {
            StringUtils.closeQuietly(out);
        }
    }

    /**
     * The centre square of the bitmap drawn as a circle (an avatar), with a white 2dp ring when
     * border is set. The source is kept.
     */
    public static Bitmap convertBitmap(Bitmap source, Context context, boolean border) {
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (border) {
            Paint ring = new Paint();
            ring.setAntiAlias(true);
            ring.setColor(Color.WHITE);
            ring.setStyle(Paint.Style.STROKE);
            float width = dip2px(context, 2f);
            ring.setStrokeWidth(width);
            canvas.drawCircle(r, r, r - width / 2, ring);
        }
        return result;
    }

    /**
     * Copies the content of uri into the download cache under fileHash, so an upload is also
     * available offline.
     */
    public static boolean copyFile(Context context, Uri uri, String fileHash) {
        InputStream in = openInputStream(context, uri);
        return in != null && StringUtils.writeStream(in, new File(AppConfig.getFilePath(fileHash)));
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * File path behind a file or media Uri, null when there is none.
     */
    public static String getRealPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            DebugLog.logError("DensityUtil", "getRealPath:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Stream of a file or content Uri, null when it cannot be opened.
     */
    public static InputStream openInputStream(Context context, Uri uri) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            return context.getContentResolver().openInputStream(uri);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads the stream as text and closes it; null when there is no stream or reading fails.
     */
    public static String readStream(InputStream in, String charset) {
        if (in == null) {
            return null;
        }
        try {
            return StringUtils.readStream(in, charset);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Text of an asset, "" when it is missing.
     */
    public static String readAsset(Context context, String name, String charset) {
        try {
            String text = readStream(context.getAssets().open(name), charset);
            return text == null ? "" : text;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Zips the files and folders (with their content) under their own names; missing ones are
     * left out.
     */
    public static void zipFiles(String[] paths, String zipPath) throws IOException {
        File zipFile = new File(zipPath);
        if (zipFile.getParentFile() != null && !zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    zipEntry(zos, file, file.getName());
                }
            }
        } finally {
            zos.close();
        }
    }

    private static void zipEntry(ZipOutputStream zos, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipEntry(zos, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                zos.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        zos.closeEntry();
    }

    /**
     * Extracts the archive into folder; entries that would land outside it are skipped.
     */
    public static void unzipFile(String zipPath, String folder) throws IOException {
        File dir = new File(folder);
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    while ((read = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * The file of this content hash is fully downloaded (size 0 or less skips the size check).
     */
    public static boolean isFileCached(String hash, long size) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        File file = new File(AppConfig.getFilePath(hash));
        return file.isFile() && (size <= 0 || file.length() == size);
    }

    /**
     * Copies the cached file of hash to target (a path ending in the file's own name, so other
     * apps see its type).
     */
    public static void syncItem(String target, String hash, String fileName) throws FileNotExistException {
        copyLocal(AppConfig.getFilePath(hash), target);
    }

    /**
     * Opens a downloaded file's local copy (DensityUtil.openFile mode 0) and marks it as opened
     * outside, so that changes can be uploaded back.
     */
    public static void syncItem(Context context, String path, String fileName) {
        openLocal(context, path, fileName, true);
    }

    /**
     * A GK note opens in the note editor, Markdown in the Markdown editor, anything else in
     * another app chosen by its type.
     */
    private static void openLocal(Context context, String path, String fileName, boolean markOutside) {
        Uri uri = Uri.fromFile(new File(path));
        String ext = StringUtils.getExtension(fileName);
        if (storage != null && ext.equals("gknote")) {
            storage.addUri(context, uri);
        } else if (storage != null && ext.equals("md")) {
            storage.removeUri(context, uri);
        } else {
            if (markOutside) {
                AppConfig.setOutsideOpened(context, true);
                AppConfig.setOutsideOpenedFile(context, path);
            }
            openFile(context, uri, mimeTypeOf(fileName));
        }
    }

    /**
     * Offers the local file to other apps (send).
     */
    public static void removeItem(Context context, String path) {
        openFile(context, path);
    }

    /**
     * A file already at the target is kept as it is.
     */
    private static void copyLocal(String from, String to) throws FileNotExistException {
        File source = new File(from);
        File target = new File(to);
        if (!source.isFile() || !(source.getAbsolutePath().equals(target.getAbsolutePath())
                || StringUtils.copyFile(source, target))) {
            throw new FileNotExistException(101);
        }
    }

    // ---------------------------------------------------------------- open and share

    /**
     * Sends the local file to an app the user picks.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeTypeOf(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startIntent(context, Intent.createChooser(intent, null));
    }

    public static void openFile(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        startIntent(context, intent);
    }

    /**
     * Opens a downloaded file (path; the cache file of hash when path is empty) under its name.
     */
    public static void openFile(Context context, String path, String name, String hash) throws FileNotExistException {
        String target = PathUtil.getTempDir() + name;
        copyLocal(TextUtils.isEmpty(path) ? AppConfig.getFilePath(hash) : path, target);
        openLocal(context, target, name, false);
    }

    /**
     * Opens (mode 0) or sends (mode 1) a downloaded file in a worker thread; callback hears the
     * mode when done, or the error text.
     */
    public static Thread openFile(Context context, TaskCallback callback, int mode, FileInfo item) {
        Thread thread = new SyncThread(PathUtil.getTempDir() + item.getFilename(), item, mode, context, callback);
        thread.start();
        return thread;
    }

    /**
     * Queues the download of a file into the cache (status broadcasts carry the row id); listener
     * hears the percentage.
     */
    public static void downloadFile(Context context, int mountId, String uri, String hash, long size, int mode,
                                    String fullPath, ProgressListener listener) {
        TransferDao.addDownloadTask(context, mountId, TextUtils.isEmpty(uri) ? fullPath : uri, hash, size, mode, 0,
                "", listener);
    }

    /**
     * Opens the downloaded file of hash under name; size above 0 must match the cached file.
     */
    public static void openUrl(Context context, String hash, String name, long size) throws FileNotExistException {
        if (size > 0 && !isFileCached(hash, size)) {
            throw new FileNotExistException(101);
        }
        openFile(context, AppConfig.getFilePath(hash), name, hash);
    }

    public static void playUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startIntent(context, intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * body is HTML; to may be empty.
     */
    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        if (!TextUtils.isEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        startIntent(context, Intent.createChooser(intent, null));
    }

    public static void sendSms(Context context, String body) {
        sendSms(context, "", body);
    }

    /**
     * An SMS to number (may be empty) with body.
     */
    public static void sendSms(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        startIntent(context, intent);
    }

    public static void callPhone(Context context, String number) {
        startIntent(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * Shares a web page to a WeChat chat, or to the moments when timeline is set. Without WeChat
     * the title, description and link go to a share chooser instead.
     */
    public static void shareToWeChat(Context context, String title, String description, Bitmap thumb,
                                     String url, boolean timeline) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID);
            wxApi.registerApp(WX_APP_ID);
        }
        if (!wxApi.isWXAppInstalled()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, description + " " + url);
            startIntent(context, Intent.createChooser(intent, title));
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public static void shareWebPage(Context context, String title, String description, Bitmap thumb,
                                    String url, boolean timeline) {
        shareToWeChat(context, title, description, thumb, url, timeline);
    }

    private static String mimeTypeOf(String fileName) {
        String mime = AppContext.getInstance().getMimeType(fileName);
        return TextUtils.isEmpty(mime) ? "*/*" : mime;
    }

    /**
     * Starts the intent (as a new task outside an activity); tells the user when no app takes it.
     */
    private static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MessageUtil.showToast(context, R.string.unsupport_function);
        }
    }
}
