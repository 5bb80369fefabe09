/*
 * Receives the start, each value update and the end of an ElapsedTimer.
 */
package bratania.android.lockpattern.settings;

/**
 * Events of an ElapsedTimer.
 */
public interface TimerListener {

    void onStart(ElapsedTimer timer);

    void onUpdate(ElapsedTimer timer);

    void onEnd(ElapsedTimer timer);
}
