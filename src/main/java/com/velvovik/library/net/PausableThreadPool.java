/*
 * Thread pool whose workers can be held back between tasks. After pause, each worker blocks in
 * beforeExecute before starting its next task, until resume clears the flag and signals all
 * waiters. Tasks already running are not stopped.
 */
package com.velvovik.library.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPool extends ThreadPoolExecutor {
	private boolean paused;

	private ReentrantLock pauseLock = new ReentrantLock();

	private Condition pauseCondition = pauseLock.newCondition();

	public PausableThreadPool(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, RejectedExecutionHandler reject) {

		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
				reject);
	}

	public void pause() {
		pauseLock.lock();
		try {
			paused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			paused = false;
			pauseCondition.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			// Looping rechecks the flag after every wakeup, so a spurious wakeup cannot release a
			// worker while the pool is still paused.
			while (paused) {
				pauseCondition.await();
			}
		} catch (InterruptedException ie) {
			// Restores the worker's interrupt status. Because this method then returns normally,
			// the task still runs and can see the interrupt.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public boolean getPaused() {
		return paused;
	}
}
