/*
 * A FutureTask that sorts by priority, then by creation order, so a priority queue runs tasks of
 * equal priority first in, first out.
 */
package com.dorrovel.bestpractice.util;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

public class PrioritizedFuture<V> extends FutureTask<V> implements Comparable<PrioritizedFuture> {
    private final static AtomicLong sSequence = new AtomicLong();
    private int mPriority;
    private final long mSeqNumber;

    public PrioritizedFuture(Callable<V> c, int priority) {
        super(c);
        mPriority = priority;
        mSeqNumber = sSequence.getAndIncrement();
    }

    @Override
    public int compareTo(PrioritizedFuture another) {
        // Lower priority numbers come first; on a tie the earlier task wins, e.g. sequence 4
        // before 7, and only a comparison with itself gives 0.
        int result = mPriority - another.mPriority;
        if (result == 0 && this != another) {
            result = (mSeqNumber < another.mSeqNumber ? -1 : 1);
        }
        return result;
    }
}
