/*
 * Extends GLSurfaceView so that, on API levels 30 to 33, redraw-finished callbacks are held in a
 * FinishDrawingQueue under increasing sequence numbers. In that case the superclass receives a
 * LongValueRunnable carrying this view and the sequence instead. drainFinishQueue runs, in order,
 * every held callback up to a given sequence.
 */
package com.zendaza.argo.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.SurfaceHolder;

import com.zendaza.argo.Activity.main.LongValueRunnable;

public class ArgoGLSurfaceView extends GLSurfaceView {
    private final FinishDrawingQueue mFinishDrawingQueue = new FinishDrawingQueue();

    public ArgoGLSurfaceView(Context context) {
        super(context);
    }

    public static void drainFinishQueue(ArgoGLSurfaceView surfaceView, long seq)  {
        surfaceView.runFinishedUpTo(seq);
    }

    private void runFinishedUpTo(long queueSeq) {
        // Callbacks run after takeUpTo has returned, so outside the queue's lock, and draining a
        // sequence a second time yields nothing.
        for (Runnable runnable : mFinishDrawingQueue.takeUpTo(queueSeq)) {
            runnable.run();
        }
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable runnable) {
        // On API 30-33 the callbacks are queued and run in order up to the finished sequence
        if (Build.VERSION.SDK_INT >= 30 && Build.VERSION.SDK_INT <= 33) {
            final long queueSeq = mFinishDrawingQueue.add(runnable);
            super.surfaceRedrawNeededAsync(holder, new LongValueRunnable(this, queueSeq, 1));
            return;
        }
        super.surfaceRedrawNeededAsync(holder, runnable);
    }
}
