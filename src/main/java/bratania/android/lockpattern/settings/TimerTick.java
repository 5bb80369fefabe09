package bratania.android.lockpattern.settings;

/**
 * One step of an ElapsedTimer: moves currentValue from startValue towards endValue by the time
 * elapsed, reports it, and posts itself again until duration has passed.
 */
class TimerTick implements Runnable {
    private static final long TICK_MS = 16;

    final ElapsedTimer timer;

    TimerTick(ElapsedTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        long elapsed = System.currentTimeMillis() - timer.startTime;
        if (elapsed >= timer.duration) {
            timer.currentValue = timer.endValue;
            timer.notifyUpdate();
            timer.notifyEnd();
            return;
        }
        timer.currentValue = timer.startValue + (timer.endValue - timer.startValue) * elapsed / timer.duration;
        timer.notifyUpdate();
        timer.handler.postDelayed(this, TICK_MS);
    }
}
