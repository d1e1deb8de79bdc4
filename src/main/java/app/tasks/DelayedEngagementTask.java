/*
 * Runs one of two deferred jobs, chosen by mode, once the UserSaveCallback base posts it on the
 * main looper. Mode 0 expects a ScreenEngagementTracker owner: it records engagement and then
 * updates the app's upload timer. Recording cancels and re-posts this same task, so the task keeps
 * repeating as long as each recording succeeds. Any other mode expects a ConnectionManager owner
 * and starts its upload.
 */
package app.tasks;

import android.os.SystemClock;

/**
 * Delayed task that either records screen engagement or starts an upload, depending on its mode.
 */
public final class DelayedEngagementTask extends UserSaveCallback {
    public final int mode;
    public final Object owner;

    public DelayedEngagementTask(Object owner, AppContextProvider provider, int mode) {
        this.mode = mode;
        this.owner = owner;
        super(provider);
    }

    @Override
    public final void runTask() {
        switch (mode) {
            case 0: {
                ScreenEngagementTracker tracker = (ScreenEngagementTracker) owner;
                AppContextHolder holder = tracker.owner;
                holder.assertInitialized();
                MeasurementApp app = (MeasurementApp) holder.app;
                // getClass() here only throws if the clock is null, before the time is read.
                app.clock.getClass();
                tracker.recordEngagement(SystemClock.elapsedRealtime(), false, false);
                MultiTaskCallable multiTaskCallable = app.getUploadTimerHolder();
                app.clock.getClass();
                multiTaskCallable.update(SystemClock.elapsedRealtime());
                return;
            }
            default: {
                ConnectionManager manager = (ConnectionManager) owner;
                manager.checkInitialized();
                manager.getLogger().info.log("Starting upload from DelayedRunnable");
                manager.uploader.startUpload();
                return;
            }
        }
    }
}
