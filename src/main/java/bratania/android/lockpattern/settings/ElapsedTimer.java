/*
 * Holds a value that runs from startValue toward endValue over duration milliseconds, and notifies
 * registered TimerListeners at start, on each update and at the end. start records the wall-clock
 * start time, creates a Handler on the calling thread's looper and posts a TimerTick that holds
 * this timer.
 */
package bratania.android.lockpattern.settings;

import android.os.Handler;

import java.util.List;

import bratania.android.lockpattern.util.ListFactory;

/**
 * Elapsed timer object. It's just like regular timer, but has more useful
 * information, such as {@link #getCurrentValue()}.
 *
 */
public class ElapsedTimer {
    final float startValue;
    final float endValue;
    final long duration;

    private List<TimerListener> listeners;

    long startTime;
    float currentValue;

    Handler handler;

    public ElapsedTimer(float startValue, float endValue, long duration) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = duration;

        // Before any tick, getCurrentValue reports startValue.
        currentValue = startValue;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void addListener(TimerListener listener) {
        // The list is created lazily, so each notify method must handle a null list, and each
        // does.
        if (listeners == null)
            listeners = ListFactory.createList();
        listeners.add(listener);
    }

    public void start() {
        // A non-null handler marks the timer as started, so later calls do nothing and listeners
        // get onStart only once.
        if (handler == null) {
            notifyStart();
            startTime = System.currentTimeMillis();
            // new Handler() needs a Looper on the calling thread, typically the main thread.
            handler = new Handler();
            handler.post(new TimerTick(this));
        }
    }

    protected void notifyStart() {
        if (listeners != null) {
            for (TimerListener listener : listeners) {
                listener.onStart(this);
            }
        }
    }

    protected void notifyUpdate() {
        if (listeners != null) {
            for (TimerListener listener : listeners) {
                listener.onUpdate(this);
            }
        }
    }

    protected void notifyEnd() {
        if (listeners != null) {
            for (TimerListener listener : listeners) {
                listener.onEnd(this);
            }
        }
    }

}
