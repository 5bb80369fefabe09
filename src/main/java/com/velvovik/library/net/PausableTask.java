/*
 * Base for runnable tasks that carry a finished flag and a paused flag guarded by one lock. resume
 * clears the paused flag and wakes every thread waiting on pauseCondition; such waiters must hold
 * the same lock while they await.
 */
package com.velvovik.library.net;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class PausableTask implements Runnable {
	protected ReentrantLock lock = new ReentrantLock();
	protected Condition pauseCondition = lock.newCondition();
	protected boolean paused;
	public boolean finished = false;

	void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean getFinished() {
		return finished;
	}

	protected void pause() {
		lock.lock();
		try {
			paused = true;
		} finally {
			lock.unlock();
		}
	}

	protected void resume() {
		lock.lock();
		try {
			paused = false;
			pauseCondition.signalAll();
		} finally {
			lock.unlock();
		}
	}
}
