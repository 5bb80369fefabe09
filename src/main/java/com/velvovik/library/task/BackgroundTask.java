package com.velvovik.library.task;

import android.os.AsyncTask;

/**
 * AsyncTask under other hook names: runInBackground runs on the worker thread, onFinished on the
 * main thread with its result.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected abstract Result runInBackground(Params... params);

    protected void onFinished(Result result) {
    }

    @Override
    protected final Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        onFinished(result);
    }
}
