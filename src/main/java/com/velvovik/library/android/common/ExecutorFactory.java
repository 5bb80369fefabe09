package com.velvovik.library.android.common;

import android.os.Build;
import android.util.Log;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Picks the implementation of an interface that suits the running SDK: registered classes are
 * named by string and loaded by reflection, newest minimum SDK first; the default is used when
 * none applies or loads.
 */
public abstract class ExecutorFactory<T> {
    private static final String TAG = ExecutorFactory.class.getSimpleName();

    private final Class<T> managedInterface;
    private final T defaultImplementation;
    private final SortedMap<Integer, String> implementations =
            new TreeMap<Integer, String>(Collections.<Integer>reverseOrder());

    protected ExecutorFactory(Class<T> managedInterface, T defaultImplementation) {
        this.managedInterface = managedInterface;
        this.defaultImplementation = defaultImplementation;
    }

    protected void register(int minSdk, String className) {
        implementations.put(minSdk, className);
    }

    public T build() {
        for (Integer minSdk : implementations.keySet()) {
            if (Build.VERSION.SDK_INT >= minSdk) {
                String className = implementations.get(minSdk);
                try {
                    return Class.forName(className).asSubclass(managedInterface).newInstance();
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, e);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, e);
                } catch (InstantiationException e) {
                    Log.w(TAG, e);
                }
            }
        }
        return defaultImplementation;
    }
}
