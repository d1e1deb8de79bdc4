/*
 * Thread-safe list of callbacks tagged with sequence numbers that start at 1 and rise by one per
 * add. Entries are appended in that order, so the pending list stays sorted and takeUpTo removes a
 * prefix of it.
 */
package com.zendaza.argo.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered queue of tasks which maintains an increasing "last-seq" sequence number
 */
final class FinishDrawingQueue {
    private final ArrayList<Entry> mPending;
    private long mLastSeq;

    public FinishDrawingQueue() {
        this.mPending = new ArrayList<>();
        this.mLastSeq = 0;
    }

    public synchronized long add(Runnable runnable) {
        long seq = mLastSeq + 1;
        mLastSeq = seq;
        mPending.add(new Entry(seq, runnable));
        return seq;
    }

    public synchronized int pendingCount() {
        return mPending.size();
    }

    public synchronized List<Runnable> takeUpTo(long queueSeq) {
        // Take all Runnable with sequence numbers up to and including queueSeq
        ArrayList<Runnable> taken = new ArrayList<>();
        Iterator<Entry> it = mPending.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            // Stops at the first larger number. With pending 1, 2 and 3, takeUpTo(2) returns the
            // first two and keeps 3, and takeUpTo(0) returns an empty list.
            if(e.seq > queueSeq) break;
            taken.add(e.runnable);
            it.remove();
        }
        return taken;
    }

    public static final class Entry {
        final long seq;
        final Runnable runnable;

        public Entry(long seq, Runnable runnable) {
            this.seq = seq;
            this.runnable = runnable;
        }
    }
}
