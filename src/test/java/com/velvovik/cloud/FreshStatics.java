package com.velvovik.cloud;

import android.os.Environment;

import com.velvovik.cloud.notify.NotifyManager;
import com.velvovik.library.AppConfig;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.net.SyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives each test a new application and new files, but the app's static singletons
 * live on: the storage folder and the database helpers would keep the previous test's files and
 * databases (transfer rows, file lists), NotifyManager the previous application. Resetting them lets
 * the next use open the current test's.
 */
public final class FreshStatics {
    private FreshStatics() {
    }

    public static void reset() throws Exception {
        AppConfig.externalStorageDir = Environment.getExternalStorageDirectory().getPath();
        for (Field field : DatabaseHelper.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        Field instance = SyncFileStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field dateline = SyncManager.class.getDeclaredField("cachedDateline");
        dateline.setAccessible(true);
        dateline.set(null, 0L);
        Field notify = NotifyManager.class.getDeclaredField("instance");
        notify.setAccessible(true);
        notify.set(null, null);
    }
}
