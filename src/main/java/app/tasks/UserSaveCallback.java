package app.tasks;

import android.os.Handler;

import callbacks.CodedRunnable;
import common.Checks;
import handlers.LooperHandler;

/**
 * Runnable wrapper that posts itself on the main looper after a given delay.
 * Subclasses implement runTask().
 */
public abstract class UserSaveCallback {
    /**
     * Posting postRunnable on the main looper is what eventually calls runTask.
     */
    public final CodedRunnable postRunnable;
    public final AppContextProvider appContext;
    public volatile long lastScheduledTime;
    public static volatile LooperHandler mainHandler;

    public UserSaveCallback(AppContextProvider a) {
        Checks.checkNotNull(a);
        this.appContext = a;
        this.postRunnable = new CodedRunnable(13, this, a, false);
    }

    /** Cancels any pending run and, for a non-negative delay, schedules a new one. */
    public final void scheduleDelayed(long delay) {
        cancel();
        // Any pending run is cancelled first. A negative delay therefore just cancels and leaves
        // nothing scheduled.
        if (delay < 0L) {
            return;
        }
        this.appContext.getClock().getClass();
        // lastScheduledTime is wall-clock time and is reset to 0 by cancel, so 0 means nothing is
        // pending.
        this.lastScheduledTime = System.currentTimeMillis();
        // postDelayed returns false when the looper is exiting. That is only logged, and no retry
        // is made.
        if (!getHandler().postDelayed(this.postRunnable, delay)) {
            this.appContext.getLogger().error.logValue(delay, "Failed to schedule delayed post. time");
        }
    }

    /** Cancels a pending run. */
    public final void cancel() {
        this.lastScheduledTime = 0L;
        getHandler().removeCallbacks(this.postRunnable);
    }

    /** Work to run once the delay has passed. */
    public abstract void runTask();

    public final Handler getHandler() {
        Handler handler;
        // Double-checked locking on the volatile field creates a single shared main-looper handler
        // for all instances.
        if (mainHandler != null) {
            return mainHandler;
        }
        synchronized (UserSaveCallback.class) {
            if (mainHandler == null) {
                mainHandler = new LooperHandler(this.appContext.getContext().getMainLooper(), 5);
            }
            handler = mainHandler;
        }
        return handler;
    }
}
