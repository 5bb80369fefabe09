package bratania.android.lockpattern.settings;

import android.view.View;

/**
 * Shows the task's view (a loading indicator) once the delay has passed, unless the task has
 * already finished and hidden it.
 */
class HideRunnable implements Runnable {
    final HideViewTask<?, ?, ?> task;

    HideRunnable(HideViewTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.hidden) {
            task.view.setVisibility(View.VISIBLE);
        }
    }
}
