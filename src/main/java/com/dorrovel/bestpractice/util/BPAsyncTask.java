package com.dorrovel.bestpractice.util;

import com.bririlin.appstudio.install.AppStudioAsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Base of the install, index and delete tasks. The work goes to the executor as a
 * {@link PrioritizedFuture}, so the single-threaded executors of low-overhead mode, whose queues
 * are PriorityBlockingQueues, run the waiting task with the lowest task priority first (parse 1,
 * unzip and delete 10, download 100, index 1000) and tasks of equal priority in the order they
 * were queued.
 */
public abstract class BPAsyncTask<Params, Progress, Result> extends AppStudioAsyncTask<Params, Progress, Result> {

    public BPAsyncTask() {
        super();
    }

    public BPAsyncTask(int threadPriority) {
        super(threadPriority);
    }

    public BPAsyncTask(int threadPriority, int taskPriority) {
        super(threadPriority, taskPriority);
    }

    @Override
    protected FutureTask<Result> newFuture(Callable<Result> work, int taskPriority) {
        return new PrioritizedFuture<Result>(work, taskPriority) {
            @Override
            protected void done() {
                finish(this);
            }
        };
    }
}
