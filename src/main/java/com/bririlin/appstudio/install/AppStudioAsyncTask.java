package com.bririlin.appstudio.install;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * A background task in the manner of android.os.AsyncTask: doInBackground runs on an executor's
 * thread at the task's thread priority (a android.os.Process priority, e.g. 10 = background,
 * 19 = lowest), and onPostExecute then runs on the main thread with its result.
 * <p>
 * The task priority is handed to {@link #newFuture}, so that a subclass whose executors order
 * their queue can give the work a comparable future. execute() runs tasks one after another on a
 * shared serial executor.
 */
public abstract class AppStudioAsyncTask<Params, Progress, Result> {
	/**
	 * One thread serves every execute() call of every subclass. Tasks run in the order they were
	 * submitted, so a long task holds up the rest.
	 */
	private static final ExecutorService sSerialExecutor = Executors.newSingleThreadExecutor();
	private static Handler sMainHandler;

	private final int mThreadPriority;
	private final int mTaskPriority;
	private boolean mExecuted;

	public AppStudioAsyncTask() {
		// Thread priority THREAD_PRIORITY_BACKGROUND and task priority 0.
		this(Process.THREAD_PRIORITY_BACKGROUND);
	}

	public AppStudioAsyncTask(int threadPriority) {
		this(threadPriority, 0);
	}

	public AppStudioAsyncTask(int threadPriority, int taskPriority) {
		mThreadPriority = threadPriority;
		mTaskPriority = taskPriority;
	}

	/**
	 * Runs on the executor's thread.
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the main thread with the result of doInBackground.
	 */
	protected void onPostExecute(Result result) {
	}

	public final AppStudioAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(sSerialExecutor, params);
	}

	/**
	 * A task runs once: a second call throws IllegalStateException, as AsyncTask does.
	 */
	public final AppStudioAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
			final Params... params) {
		// Checked and set under the lock, so two threads calling at once cannot both pass.
		synchronized (this) {
			if (mExecuted) {
				throw new IllegalStateException("Cannot execute task: the task has already been executed");
			}
			mExecuted = true;
		}
		Callable<Result> work = new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				// Pool threads are reused, so the priority is set again for every task.
				Process.setThreadPriority(mThreadPriority);
				return doInBackground(params);
			}
		};
		// The flag is already set here, so a task the executor rejects still cannot be executed
		// again.
		executor.execute(newFuture(work, mTaskPriority));
		return this;
	}

	/**
	 * Wraps the work in the future handed to the executor; its done() must call
	 * {@link #finish(FutureTask)}. A subclass whose executors order their queue returns a future
	 * they can compare.
	 */
	protected FutureTask<Result> newFuture(Callable<Result> work, int taskPriority) {
		// done() runs on the thread that completes the future. That is also the case when the
		// future is cancelled.
		return new FutureTask<Result>(work) {
			@Override
			protected void done() {
				finish(this);
			}
		};
	}

	/**
	 * Posts the outcome of the finished work to the main thread. A failure in doInBackground is
	 * thrown on the worker thread, as AsyncTask does, and onPostExecute is not called.
	 */
	protected final void finish(FutureTask<Result> future) {
		final Result result;
		try {
			// This does not block: done() is called only after the future has completed.
			result = future.get();
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while executing doInBackground()", e);
		} catch (ExecutionException e) {
			// The new exception carries doInBackground's own exception as its cause, not the
			// ExecutionException wrapper.
			throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			// Cancelled before it ran: there is no result to post.
			return;
		}
		// onPostExecute always runs on the main thread, also for a null result.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				onPostExecute(result);
			}
		});
	}

	private static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}
}
