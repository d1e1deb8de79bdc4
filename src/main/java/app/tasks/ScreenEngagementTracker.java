/*
 * Measures screen exposure time on the main thread and turns it into engagement events. After each
 * recording it reschedules a mode 0 DelayedEngagementTask, so the measurement repeats.
 */
package app.tasks;

import android.os.Bundle;
import android.os.SystemClock;

/**
 * Tracks how long a screen has been exposed and records user engagement events.
 */
public final class ScreenEngagementTracker {
  /**
   * lastTime is the elapsedRealtime of the last recording; startTime marks the start of the
   * current engagement span.
   */
  public long lastTime;
  public long startTime;
  public final AppContextHolder owner;
  public final DelayedEngagementTask delayedTask;

  public ScreenEngagementTracker(AppContextHolder holder) {
    owner = holder;
    MeasurementApp app;
    delayedTask = new DelayedEngagementTask(this, app = (MeasurementApp) holder.app, 0);
    app.clock.getClass();
    startTime = lastTime = SystemClock.elapsedRealtime();
  }

  public final boolean recordEngagement(long now, boolean force, boolean suppressEvent) {
    AppContextHolder d = this.owner;
    d.assertInitialized();
    d.assertMainThread();
    MeasurementApp app = (MeasurementApp) d.app;
    if (app.isReady()) {
      UploadTimer timer = d.getAppState().timer;
      app.clock.getClass();
      timer.set(System.currentTimeMillis());
    }
    long j = now - lastTime;
    // Unless forced, a call within 1000 ms of lastTime is dropped without moving lastTime or
    // rescheduling; for example, lastTime 5000 and now 5600 gives 600, so it returns false.
    if (!force && j < 1000L) {
      d.getLogger().info.logValue(j, "Screen exposed for less than 1000 ms. Event not sent. time");
      return false;
    }
    // Suppressed calls report now minus lastTime and keep startTime; otherwise the span since
    // startTime is reported and restarts, so startTime 2000 and now 6500 reports 4500.
    if (!suppressEvent) {
      j = now - this.startTime;
      this.startTime = now;
    }
    d.getLogger().info.logValue(j, "Recording user engagement, ms");
    Bundle bundle = new Bundle();
    bundle.putLong("_et", j);
    boolean screenFlag = !app.config.isFlagSet();
    EventState.addScreenParams(d.getEvents().currentScreen(screenFlag), bundle, true);
    if (!suppressEvent) {
      d.getAnalytics().logEvent("auto", "_e", bundle);
    }
    lastTime = now;
    UserSaveCallback delayedTask = this.delayedTask;
    delayedTask.cancel();
    delayedTask.scheduleDelayed((Long) FlagConstants.engagementInterval.get(null));
    return true;
  }
}
