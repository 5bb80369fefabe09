package com.velvovik.library.net;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Queue of transfer tasks keyed by transfer id, one PausableThreadPool per slot (for uploads the
 * slot is the sync flag, so back-up uploads do not hold up the user's own). A task queued under an
 * id that is still queued or running is not queued twice.
 */
public class TransferManager {

    private final int threadsPerSlot;
    private final HashMap<Integer, PausableThreadPool> pools = new HashMap<>();
    private final HashMap<Integer, HashMap<Long, Entry>> queues = new HashMap<>();

    private static final class Entry {
        final PausableTask task;
        Runnable runnable;

        Entry(PausableTask task) {
            this.task = task;
        }
    }

    public TransferManager(int threadsPerSlot) {
        this.threadsPerSlot = threadsPerSlot;
    }

    private PausableThreadPool getPool(int slot) {
        PausableThreadPool pool = pools.get(slot);
        if (pool == null) {
            pool = new PausableThreadPool(threadsPerSlot, threadsPerSlot, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
            pool.allowCoreThreadTimeOut(true);
            pool.setThreadFactory(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "transfer");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            pools.put(slot, pool);
        }
        return pool;
    }

    private HashMap<Long, Entry> getQueue(int slot) {
        HashMap<Long, Entry> queue = queues.get(slot);
        if (queue == null) {
            queue = new HashMap<>();
            queues.put(slot, queue);
        }
        return queue;
    }

    public synchronized void addTask(final long id, PausableTask task, final int slot) {
        if (task == null) {
            return;
        }
        final HashMap<Long, Entry> queue = getQueue(slot);
        Entry old = queue.get(id);
        if (old != null && !old.task.getFinished()) {
            return;
        }
        final Entry entry = new Entry(task);
        entry.runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    entry.task.run();
                } finally {
                    synchronized (TransferManager.this) {
                        if (queue.get(id) == entry) {
                            queue.remove(id);
                        }
                    }
                }
            }
        };
        queue.put(id, entry);
        getPool(slot).execute(entry.runnable);
    }

    /**
     * Takes the task off the queue of the slot: a waiting task never starts, a running one is
     * marked finished so it stops at its next check.
     */
    public synchronized void removeTask(long id, int slot) {
        HashMap<Long, Entry> queue = queues.get(slot);
        if (queue == null) {
            return;
        }
        Entry entry = queue.remove(id);
        if (entry != null) {
            entry.task.setFinished(true);
            PausableThreadPool pool = pools.get(slot);
            if (pool != null) {
                pool.remove(entry.runnable);
            }
        }
    }

    public void setStatus(long id, int slot) {
        removeTask(id, slot);
    }
}
