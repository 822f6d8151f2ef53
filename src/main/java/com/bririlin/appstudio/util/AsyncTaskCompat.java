package com.bririlin.appstudio.util;

import android.os.AsyncTask;

/**
 * The AsyncTask the framework's background jobs extend; callers pick the executor with
 * executeOnExecutor, or run on the default one with execute.
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
