package bratania.android.lockpattern.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

/**
 * Base implementation to hide a view after the task finishes.
 *
 */
public abstract class HideViewTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {
    @SuppressWarnings("unused")
    private static final String TAG = HideViewTask.class.getName();

    final View view;

    /**
     * 500 ms unless getHideDelay is overridden.
     */
    private long hideDelayMs = 500;

    // set once the view has been hidden
    boolean hidden = false;

    /**
     * appContext is not kept; only the view is held.
     */
    public HideViewTask(Context appContext, View view) {
        this.view = view;
    }

    private void hideView() {
        hidden = true;
        view.setVisibility(View.GONE);
    }

    /**
     * Gets how much time to delay for hiding the view.
     *
     * @return delay time, in millisecond.
     */
    public long getHideDelay() {
        return hideDelayMs;
    }

    @Override
    protected void onCancelled() {
        hideView();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Result result) {
        hideView();
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread, so this Handler posts to the UI looper; HideRunnable
        // runs after getHideDelay() ms.
        new Handler().postDelayed(new HideRunnable(this), getHideDelay());
    }

}
