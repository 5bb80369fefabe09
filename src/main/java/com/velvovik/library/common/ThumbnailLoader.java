package com.velvovik.library.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads list thumbnails in the background, from an http(s) url or a local file path, scaled down
 * to about the given size. Decoded bitmaps stay in a memory cache; downloaded files stay in the
 * disk cache folder.
 */
public class ThumbnailLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThumbnailLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final int imageSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    /**
     * The load each view waits for. Touched only on the main thread.
     */
    private final Map<ImageView, LoadTask> pending = new WeakHashMap<ImageView, LoadTask>();
    private File cacheDir;
    private int aiImage, psdImage, defaultImage;

    private final Object pauseLock = new Object();
    private boolean paused;
    private volatile boolean exitTasksEarly;

    public ThumbnailLoader(Context context, int imageSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.imageSize = imageSize;
        // An eighth of the heap, counted in KB.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * name is a folder under the app's cache folder, e.g. ".thumbnail/".
     */
    public void setCacheDir(Context context, String name) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        cacheDir = new File(root, name);
        cacheDir.mkdirs();
    }

    public void addImageCache(Context context, String name) {
        setCacheDir(context, name);
    }

    public void initCache(Context context, String name) {
        setCacheDir(context, name);
    }

    /**
     * Placeholders shown while loading, chosen by an Integer tag on the view: 2 ai, 1 psd, 0 (or no
     * tag) img. A 0 resource leaves the view's current image.
     */
    public void setPlaceholders(int ai, int psd, int img) {
        aiImage = ai;
        psdImage = psd;
        defaultImage = img;
    }

    public void setDefaultIcons(int ai, int psd, int img) {
        setPlaceholders(ai, psd, img);
    }

    public void setDefaultImage(int resId) {
        defaultImage = resId;
    }

    /**
     * Shows the cached bitmap at once, or the placeholder until the load finishes. forceReload
     * skips both caches. Must be called on the main thread.
     */
    public void display(String url, ImageView imageView, boolean forceReload) {
        LoadTask old = pending.remove(imageView);
        if (old != null) {
            old.cancelled = true;
        }
        Bitmap cached = (url == null || forceReload) ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        showPlaceholder(imageView);
        if (url == null || url.length() == 0) {
            return;
        }
        LoadTask task = new LoadTask(url, imageView, forceReload);
        pending.put(imageView, task);
        EXECUTOR.execute(task);
    }

    public void loadThumbnail(String url, ImageView imageView, boolean forceReload) {
        display(url, imageView, forceReload);
    }

    /**
     * While paused, queued loads wait (used during list flings).
     */
    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setScrolling(boolean scrolling) {
        setPaused(scrolling);
    }

    public void setPauseWork(boolean pause) {
        setPaused(pause);
    }

    /**
     * While set, loads that have not finished are dropped (the screen is going away).
     */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        setPaused(false);
    }

    /**
     * Disk entries are written whole as each thumbnail arrives, so nothing is left to write.
     */
    public void flushCache() {
    }

    /**
     * Drops the waiting loads and the memory cache; the disk cache stays for the next loader.
     */
    public void closeCache() {
        for (LoadTask task : pending.values()) {
            task.cancelled = true;
        }
        pending.clear();
        setPaused(false);
        memoryCache.evictAll();
    }

    public void release() {
        closeCache();
    }

    private void showPlaceholder(ImageView imageView) {
        int resId = defaultImage;
        Object tag = imageView.getTag();
        if (tag instanceof Integer) {
            int type = (Integer) tag;
            resId = type == 2 ? aiImage : type == 1 ? psdImage : defaultImage;
        }
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
    }

    private Bitmap loadBitmap(String url, boolean forceReload) throws IOException {
        File file;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (cacheDir == null) {
                setCacheDir(context, ".thumbnail/");
            }
            file = new File(cacheDir, hashKey(url));
            if (forceReload || !file.exists()) {
                download(url, file);
            }
        } else {
            file = new File(url);
        }
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // Halves until the next halving would drop a side below imageSize.
        while (imageSize > 0 && options.outWidth / (sampleSize * 2) >= imageSize
                && options.outHeight / (sampleSize * 2) >= imageSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null && file.getParentFile() != null && file.getParentFile().equals(cacheDir)) {
            // Not an image (e.g. an error page): fetch it again next time.
            file.delete();
        }
        return bitmap;
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        File tmp = File.createTempFile(file.getName() + "-dl", ".tmp", file.getParentFile());
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            tmp.renameTo(file);
        } finally {
            connection.disconnect();
            tmp.delete();
        }
    }

    private static String hashKey(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        } catch (IOException e) {
            return String.valueOf(url.hashCode());
        }
    }

    private class LoadTask implements Runnable {
        final String url;
        final ImageView imageView;
        final boolean forceReload;
        final Drawable placeholder;
        volatile boolean cancelled;

        LoadTask(String url, ImageView imageView, boolean forceReload) {
            this.url = url;
            this.imageView = imageView;
            this.forceReload = forceReload;
            placeholder = imageView.getDrawable();
        }

        @Override
        public void run() {
            synchronized (pauseLock) {
                while (paused && !cancelled && !exitTasksEarly) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (cancelled || exitTasksEarly) {
                return;
            }
            final Bitmap bitmap;
            try {
                bitmap = loadBitmap(url, forceReload);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (bitmap == null) {
                return;
            }
            memoryCache.put(url, bitmap);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A recycled row that was given another image or icon meanwhile keeps it.
                    if (pending.get(imageView) == LoadTask.this) {
                        pending.remove(imageView);
                        if (!cancelled && !exitTasksEarly && imageView.getDrawable() == placeholder) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
    }
}
