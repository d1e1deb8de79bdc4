/*
 * Runs one of 29 unrelated pieces of deferred work, chosen by an integer kind and applied to a
 * single untyped target object, so one Runnable class can be posted to handlers, executors, views
 * or threads. The constructors fix the kind and usually the target, and run() casts the target to
 * the type that branch expects. Several branches share one guard: they return at once when
 * CrashGuard marks this runnable as crashing, and any Throwable goes to CrashGuard.handle. Cases
 * 2, 18 and 20 hand their work to the private helpers at the bottom, which read the same target
 * field.
 */
package app.task;

import room.InvalidationObserver;
import room.RoomInvalidationHost;

import sqlite.DatabaseTransaction;
import sqlite.TrackerSignal;

import logging.TraceLogger;

import app.tasks.AnalyticsDatabase;
import app.tasks.AnalyticsHelper;
import app.tasks.AnalyticsLogger;
import app.tasks.AppContext;
import measurement.AppContextBinding;
import app.tasks.AppContextHolder;
import app.tasks.AppMeasurement;
import app.tasks.BackgroundSessionTask;
import app.tasks.ConnectionManager;
import app.tasks.EventBuilder;
import app.tasks.FlagConstants;
import app.tasks.FlagSetting;
import app.tasks.ReceiverRegistry;
import app.tasks.ScheduledAction;
import app.tasks.ScreenEngagementTracker;
import app.tasks.ServiceStarter;
import app.tasks.TriggerThread;
import app.tasks.TriggerUriStore;
import app.tasks.UploadDispatcher;
import app.tasks.UploadTimer;

import sdk.ContextHolder;
import sdk.ManagerTask;

import sessioninfo.SessionStamp;

import rpc.RpcCall;
import rpc.RpcHolder;
import rpc.ServiceRunner;

import jobs.TaskResult;

import events.DispatchReason;
import events.ItemCollection;

import app.transcode.DispatchHolder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.G_2;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.A_2;
import androidx.work.Worker;

import appstate.EventLogger;
import appstate.SessionState;
import appstate.ViewHierarchy;

import com.google.android.gms.internal.measurement.M1_2;
import com.google.android.material.textfield.TextInputLayout;

import sets.EmptySet;
import sets.SetUtil;

import lists.IntList;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

import widget.AutoCompleteView;

import util.Preconditions;

import safety.CrashGuard;

import appset.AppSetIdStore;

import intrinsics.IntrinsicChecks;

import query.SqlQuery;

import scroll.EdgeScroller;
import scroll.ScrollState;

import compat.ViewCompat;

import tasks.TaskKey;
import tasks.TaskNode;
import tasks.TaskQueue;

import wakelock.WakeLockHolder;

import viewtracking.ViewTracker;

import paging.PageScroller;

import viewscan.ViewEventConfig;
import viewscan.ViewEventLogger;
import viewscan.ViewRefHolder;
import viewscan.ViewScanner;

import filter.ViewFilter;

import client.ClientConnection;
import client.ClientHolder;

import request.ClientRequest;

import api.ApiClient;

import result.ConnectionStatus;

import menu.MenuBuilder;

/**
 * Each instance is immutable in its kind, so the same object can be posted again (cases 8 and 10
 * do so) and will take the same branch each time.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 28 each have a case, and every other value falls to
     * the default branch.
     */
    public final int kind;
    /**
     * Cast to a different type in each branch, so a target that does not match its kind fails with
     * ClassCastException when run() is called; the one-argument constructor leaves it null for
     * callers to set later.
     */
    public Object target;
    public DispatchRunnable(int kind) { this.kind = kind; }

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 4, which asks the dispatcher's helper to schedule an upload; the boolean argument
     * is not stored.
     */
    public DispatchRunnable(UploadDispatcher dispatcher, boolean b) {
        this.kind = 4;
        this.target = dispatcher;
    }

    /**
     * Fixes kind 6, the full initialization of the helper's upload components; the DispatchHolder
     * argument is not stored, so only the helper is used.
     */
    public DispatchRunnable(AnalyticsHelper analyticsHelper, DispatchHolder dispatchHolder) {
        this.kind = 6;
        this.target = analyticsHelper;
    }

    @Override
    public final void run() {
        // Cases 0 to 28 return from inside their own block, and case 10 leaves its loop only by
        // returning, so no branch falls through into the next.
        switch (kind) {
            case 0: {
                // Guard pattern shared by cases 0, 9, 12, 15, 20 and 22: skip all work while this
                // runnable is flagged, otherwise send any Throwable to CrashGuard.handle instead
                // of letting it escape run().
                if (CrashGuard.isCrashing(this)) return;
                try {
                    ((DialogHost) target).dialog.dismiss();
                } catch (Throwable th) {
                    CrashGuard.handle(this, th);
                }
                return;
            }
            case 1: {
                // Drops the stored app set ID once its last use is older than its lifetime.
                Context context = ((AppSetIdStore) target).context;
                // -1 means "no expiry known"; it stays -1 when no last-used time was ever stored,
                // and then nothing is removed.
                long expiry = -1;
                long lastUsed = AppSetIdStore.preferences(context).getLong("app_set_id_last_used_time", -1L);
                if (lastUsed != -1) {
                    // The expiry is the last-use time plus a fixed lifetime in milliseconds; for
                    // example lastUsed = 1,000 gives expiry = 33,696,001,000, and the ID is
                    // removed only once the clock is later than that.
                    expiry = 33696000000L + lastUsed;
                }
                // Both removals run even if the first one fails, and each failure is only logged,
                // so a failed commit leaves that value in place for a later run.
                if (expiry != -1 && System.currentTimeMillis() > expiry) {
                    if (!AppSetIdStore.preferences(context).edit().remove("app_set_id").commit()) {
                        String packageName = String.valueOf(context.getPackageName());
                        Log.e("AppSet", packageName.length() != 0 ? "Failed to clear app set ID generated for App ".concat(packageName) : new String("Failed to clear app set ID generated for App "));
                    }
                    // The last-used time is removed from the named "app_set_id_storage" file
                    // opened in private mode (0), not from the store that
                    // AppSetIdStore.preferences returns.
                    if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
                        String packageName2 = String.valueOf(context.getPackageName());
                        Log.e("AppSet", packageName2.length() != 0 ? "Failed to clear app set ID last used time for App ".concat(packageName2) : new String("Failed to clear app set ID last used time for App "));
                    }
                }
                return;
            }
            case 2: {
                // Holding the read lock of the database's close lock keeps the database from being
                // closed while the modification log is read; the lock is released in the finally
                // below on every path, including the early return.
                Lock readLock = ((RoomInvalidationHost) target).database.closeLock.readLock();
                IntrinsicChecks.checkNotNullValue(readLock, "readWriteLock.readLock()");
                readLock.lock();
                Set invalidatedTables = null;
                try {
                    // All three conditions must hold: the host is set up, a refresh was pending
                    // (compareAndSet clears the flag, so at most one run acts per request), and no
                    // transaction is already open on the writable database; otherwise the method
                    // returns without notifying anyone.
                    if (((RoomInvalidationHost) target).ensureInitialized() && ((RoomInvalidationHost) target).pendingRefresh.compareAndSet(true, false) && !((RoomInvalidationHost) target).database.openHelper().writableDatabase().inTransaction()) {
                        DatabaseTransaction transaction = ((RoomInvalidationHost) target).database.openHelper().writableDatabase();
                        transaction.beginTransaction();
                        try {
                            // Reading the invalidated tables inside a transaction that is marked
                            // successful before it ends keeps the read and the signal it may fire
                            // as one unit.
                            invalidatedTables = queryInvalidatedTables();
                            transaction.setTransactionSuccessful();
                        } finally {
                            transaction.endTransaction();
                        }
                    } else {
                        return;
                    }
                } catch (IllegalStateException | SQLiteException e) {
                    // A closed or failing database is logged, and the result becomes the empty
                    // set, so the check below skips notification instead of throwing.
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    invalidatedTables = EmptySet.INSTANCE;
                } finally {
                    readLock.unlock();
                }
                // Observers are notified only when at least one table was invalidated, and the
                // iteration holds the observers lock so the map is not changed while being walked.
                if (!invalidatedTables.isEmpty()) {
                    RoomInvalidationHost host = (RoomInvalidationHost) target;
                    synchronized (host.observers) {
                        Iterator iterator = host.observers.iterator();
                        while (iterator.hasNext()) {
                            ((InvalidationObserver) ((Map.Entry) iterator.next()).getValue()).notifyInvalidated(invalidatedTables);
                        }
                    }
                }
                return;
            }
            case 3: {
                View view = ((TextInputLayout) target).c.g;
                view.performClick();
                view.jumpDrawablesToCurrentState();
                return;
            }
            case 4: {
                ((AnalyticsHelper) ((UploadDispatcher) target).helper).scheduleUpload();
                return;
            }
            case 5: {
                // Moves the app to the backgrounded state: it logs, sets the stored background
                // flag, marks the holder backgrounded, and then closes the engagement period using
                // the elapsed time captured in the session task.
                BackgroundSessionTask session = (BackgroundSessionTask) target;
                M1_2 owner = session.owner;
                long timestampMillis = session.timestampMillis;
                long elapsedMillis = session.elapsedMillis;
                ((AppContextHolder) owner.b).checkThread();
                AppContextHolder holder = (AppContextHolder) owner.b;
                ScreenEngagementTracker engagement = holder.engagement;
                holder.logger().debugLog.log("Application going to the background");
                holder.settings().backgroundFlag.set(true);
                holder.checkThread();
                holder.backgrounded = true;
                AppMeasurement measurement = (AppMeasurement) holder.owner;
                if (!measurement.config.isRestricted()) {
                    // The flag sets the order: with it set, engagement is recorded before the
                    // timer is cancelled; without it, the timer is cancelled first. In restricted
                    // mode neither step runs.
                    if (measurement.config.isEnabled(null, FlagConstants.engagementFirst)) {
                        engagement.record(elapsedMillis, false, false);
                        engagement.timer.cancel();
                    } else {
                        engagement.timer.cancel();
                        engagement.record(elapsedMillis, false, false);
                    }
                }
                holder.logger().infoLog.logValue(timestampMillis, "Application backgrounded at: timestamp_millis");
                return;
            }
            case 6: {
                AnalyticsHelper helper = (AnalyticsHelper) target;
                helper.worker().checkThread();
                // Components are built in this fixed order, each constructed with the helper and
                // initialized before being stored on it, and the dispatcher is created last
                // without an initialize call.
                helper.sqlQuery = new SqlQuery(helper);
                AnalyticsDatabase db = new AnalyticsDatabase(helper);
                db.initialize();
                helper.database = db;
                AppContextBinding binding = helper.binding();
                AppContext context = helper.context;
                Preconditions.checkNotNull(context);
                binding.context = context;
                ReceiverRegistry receivers = new ReceiverRegistry(helper);
                receivers.initialize();
                helper.receivers = receivers;
                ServiceStarter starter = new ServiceStarter(helper);
                starter.initialize();
                helper.serviceStarter = starter;
                EventBuilder event = new EventBuilder(helper, 1);
                event.initialize();
                helper.eventBuilder = event;
                ConnectionManager connections = new ConnectionManager(helper);
                connections.initialize();
                helper.connections = connections;
                helper.dispatcher = new UploadDispatcher(helper);
                // A mismatch between initialized and expected component counts is only logged; the
                // helper is still marked initialized and setup continues.
                if (helper.initializedCount != helper.expectedCount) {
                    helper.logger().errorLog.logValues("Not all upload components initialized", helper.initializedCount, helper.expectedCount);
                }
                helper.initialized = true;
                helper.worker().checkThread();
                AnalyticsDatabase db2 = helper.database;
                AnalyticsHelper.checkDatabase(db2);
                db2.cleanup();
                AnalyticsDatabase db3 = helper.database;
                AnalyticsHelper.checkDatabase(db3);
                db3.checkThread();
                db3.checkInitialized();
                // Stale trigger URIs are pruned only when the database is available and the
                // max-age setting is non-zero; zero turns pruning off.
                if (db3.isAvailable()) {
                    FlagSetting setting = FlagConstants.triggerUriMaxAge;
                    if (((Long) setting.get(null)).longValue() != 0) {
                        SQLiteDatabase database = db3.getDatabase();
                        AppMeasurement appMeasurement = (AppMeasurement) db3.owner;
                        appMeasurement.clock.getClass();
                        // A row is deleted when its timestamp is farther from now than the max age
                        // in either direction, because of abs(); for example, now = 10,000 and a
                        // row at 2,000 with max age 5,000 gives 8,000 > 5,000, so the row is
                        // deleted.
                        int delete = database.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(setting.get(null))});
                        if (delete > 0) {
                            db3.logger().verboseLog.logValue(delete, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // The upload timer is set to the current time only when it still holds 0, so a
                // time stored earlier is kept.
                if (helper.receivers.uploadTimer.get() == 0) {
                    UploadTimer timer = helper.receivers.uploadTimer;
                    helper.clock().getClass();
                    timer.set(System.currentTimeMillis());
                }
                // Scheduling runs last, after every component above exists.
                helper.scheduleUpload();
                return;
            }
            case 7: {
                AppMeasurement measurement = (AppMeasurement) target;
                AppMeasurement.checkState(measurement.eventState);
                measurement.eventState.checkThread();
                // Only eligibility 1 starts the work; any other value logs a warning and does
                // nothing else.
                if (measurement.eventState.eligibility() == 1) {
                    TriggerUriStore store = measurement.triggerUriStore;
                    AppMeasurement.checkStore(store);
                    // The trigger store's work runs on a new plain thread through a kind-3
                    // TriggerThread, so run() returns without waiting for it.
                    TriggerThread thread = new TriggerThread(3);
                    thread.target = store;
                    new Thread(thread).start();
                } else {
                    AnalyticsLogger logger = measurement.logger;
                    AppMeasurement.checkLogger(logger);
                    logger.warnLog.log("registerTrigger called but app not eligible");
                }
                return;
            }
            case 8: {
                EdgeScroller scroller = (EdgeScroller) target;
                AutoCompleteView view = scroller.target;
                ScrollState scrollState = scroller.scrollState;
                // A stopped scroller ends the repost chain: this branch returns without posting
                // itself again.
                if (!scroller.running) return;
                // On the first frame after a reset, the start and last times are set to now and
                // the stop time to -1 (not stopping), so the delta below starts from a known time.
                if (scroller.needsReset) {
                    scroller.needsReset = false;
                    long currentTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    scrollState.startTime = currentTimeMillis;
                    scrollState.stopTime = -1L;
                    scrollState.lastTime = currentTimeMillis;
                    scrollState.stopValue = 0.500f;
                }
                // Scrolling goes on while no stop is set or the ramp-down after the stop has not
                // yet ended, and the scroller still reports that it should animate; otherwise
                // running is cleared.
                if ((scrollState.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scrollState.stopTime + scrollState.rampDownDuration) && scroller.shouldAnimate()) {
                    // A one-time cancel event (action 3, ACTION_CANCEL) is sent to the view so its
                    // own touch handling ends before the list is scrolled programmatically.
                    if (scroller.needsCancel) {
                        scroller.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        view.onTouchEvent(obtain);
                        obtain.recycle();
                    }
                    // lastTime of 0 means the state was never started, so no elapsed time can be
                    // computed.
                    if (scrollState.lastTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                    float value = scrollState.valueAt(currentTimeMillis2);
                    long j = currentTimeMillis2 - scrollState.lastTime;
                    scrollState.lastTime = currentTimeMillis2;
                    // The step in pixels is (4v - 4v²) × elapsed ms × multiplier; for example v =
                    // 0.5, 16 ms and multiplier 2 give (2 - 1) × 16 × 2 = 32 pixels.
                    int i = (int) (((value * 4.0f) + ((-4.0f) * value * value)) * ((float) j) * scrollState.multiplier);
                    scroller.listView.scrollListBy(i);
                    WeakHashMap weakHashMap = ViewCompat.cache;
                    // Reposting the same runnable on the next animation frame keeps the scroll
                    // going until the condition above fails.
                    view.postOnAnimation(this);
                    return;
                } else {
                    scroller.running = false;
                    return;
                }
            }
            case 9: {
                if (CrashGuard.isCrashing(this)) return;
                try {
                    ((ManagerTask) target).perform();
                } catch (Throwable th) {
                    CrashGuard.handle(this, th);
                }
                return;
            }
            case 10: {
                // Runs ready tasks until none is left; a failing task hands this runner back to the executor.
                while (true) {
                    // Each pass takes the next ready task while holding the queue's monitor; a
                    // null result ends the loop and the runner.
                    TaskQueue queue = (TaskQueue) target;
                    TaskNode taskNode;
                    synchronized (queue) {
                        taskNode = queue.awaitTaskToRun();
                    }
                    if (taskNode != null) {
                        TaskKey taskkey = taskNode.key;
                        IntrinsicChecks.checkNotNull(taskkey);
                        TaskQueue taskQueue = (TaskQueue) target;
                        boolean isLoggable = TaskQueue.logger.isLoggable(Level.FINE);
                        long startNanos = -1;
                        if (isLoggable) {
                            startNanos = System.nanoTime();
                            TraceLogger.log(taskNode, taskkey, "starting");
                        }
                        // When a task throws, this same runner is first handed back to the
                        // executor so the remaining tasks keep running on another thread, and then
                        // the Throwable is rethrown out of run().
                        try {
                            TaskQueue.runTask(taskQueue, taskNode);
                        } catch (Throwable th) {
                            try {
                                ((ThreadPoolExecutor) taskQueue.backend.executor).execute(this);
                                throw th;
                            } finally {
                                if (isLoggable) {
                                    TraceLogger.log(taskNode, taskkey, "failed a run in ".concat(TraceLogger.formatDuration(System.nanoTime() - startNanos)));
                                }
                            }
                        }
                        // Timing is measured and logged only when FINE logging was enabled before
                        // the task started, so startNanos is valid whenever it is used.
                        if (isLoggable) {
                            TraceLogger.log(taskNode, taskkey, "finished run in ".concat(TraceLogger.formatDuration(System.nanoTime() - startNanos)));
                        }
                    } else {
                        return;
                    }
                }
            }
            case 11: {
                WakeLockHolder holder = (WakeLockHolder) target;
                synchronized (holder.lock) {
                    // Runs on timeout: a lock still held is force-released, and if releaseAll
                    // leaves it held, the count is set to 1 so that one more release drops it.
                    if (holder.isHeld()) {
                        Log.e("WakeLock", String.valueOf(holder.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        holder.releaseAll();
                        if (holder.isHeld()) {
                            holder.count = 1;
                            holder.release();
                        }
                    }
                }
                return;
            }
            case 12: {
                if (CrashGuard.isCrashing(this)) return;
                try {
                    ViewTracker viewTracker = (ViewTracker) target;
                    // Besides the guard on this runnable, the tracker class has its own guard, so
                    // a failure inside process() marks ViewTracker rather than this runnable.
                    if (CrashGuard.isCrashing(ViewTracker.class)) return;
                    try {
                        viewTracker.process();
                    } catch (Throwable th) {
                        CrashGuard.handle(ViewTracker.class, th);
                    }
                } catch (Throwable th) {
                    CrashGuard.handle(this, th);
                }
                return;
            }
            case 13: {
                RpcHolder holder2 = (RpcHolder) target;
                synchronized (holder2.lock) {
                    ((ServiceRunner) ((RpcHolder) target).runner).dispatch();
                }
                return;
            }
            case 14: {
                // A returned result and a thrown Throwable are passed to two different calls on
                // worker.e, so no exception from the work leaves run().
                Worker worker = (Worker) target;
                try {
                    TaskResult result = worker.f();
                    worker.e.j(result);
                    return;
                } catch (Throwable th) {
                    worker.e.k(th);
                    return;
                }
            }
            case 15: {
                ItemCollection itemCollection = (ItemCollection) target;
                if (CrashGuard.isCrashing(this)) return;
                try {
                    CopyOnWriteArraySet copyOnWriteArraySet;
                    // When the item collection class is flagged or reading items throws, the set
                    // becomes null.
                    if (CrashGuard.isCrashing(ItemCollection.class)) {
                        copyOnWriteArraySet = null;
                    } else {
                        try {
                            copyOnWriteArraySet = itemCollection.items;
                        } catch (Throwable th) {
                            CrashGuard.handle(ItemCollection.class, th);
                            copyOnWriteArraySet = null;
                        }
                    }
                    // Copying the set into a list passes the dispatch a snapshot, so later changes
                    // to the copy-on-write set do not affect this run.
                    ArrayList list = new ArrayList(copyOnWriteArraySet);
                    DispatchReason reason = DispatchReason.SCHEDULED;
                    if (CrashGuard.isCrashing(ItemCollection.class)) {
                        return;
                    }
                    try {
                        itemCollection.dispatch(list, reason);
                        return;
                    } catch (Throwable th) {
                        CrashGuard.handle(ItemCollection.class, th);
                        return;
                    }
                } catch (Throwable th) {
                    CrashGuard.handle(this, th);
                    return;
                }
            }
            case 16: {
                G_2 actionBar = (G_2) target;
                Window.Callback callback = actionBar.b;
                Menu menu = actionBar.r();
                // Only a MenuBuilder can suspend updates; any other Menu is rebuilt without that
                // step.
                MenuBuilder menuBuilder = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
                if (menuBuilder != null) {
                    menuBuilder.suspendUpdates();
                }
                try {
                    menu.clear();
                    // The menu is cleared, then refilled by the window callback; if either the
                    // create or the prepare call returns false, it is cleared again and left
                    // empty. Updates resume in the finally on every path.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.resumeUpdates();
                    }
                }
            }
            case 17: {
                // Slides the drawer at the touched edge in to peek, closing the opposite one.
                androidx.drawerlayout.widget.g_2 settle = (androidx.drawerlayout.widget.g_2) target;
                DrawerLayout drawerLayout = settle.d;
                int edgeSize = settle.b.o;
                int gravity = settle.a;
                boolean leftEdge = gravity == 3;
                View drawer;
                int left;
                // Gravity 3 is the left edge and 5 the right edge; the target left is where the
                // drawer shows only edgeSize pixels.
                if (leftEdge) {
                    drawer = drawerLayout.findDrawerWithGravity(3);
                    // For a left drawer 300 wide with edgeSize 20, the target left is -300 + 20 =
                    // -280.
                    left = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
                } else {
                    drawer = drawerLayout.findDrawerWithGravity(5);
                    // For a right drawer in a 1080-wide layout with edgeSize 20, the target left
                    // is 1080 - 20 = 1060.
                    left = drawerLayout.getWidth() - edgeSize;
                }
                // The peek happens only if the drawer is still farther out than that target on its
                // side and its lock mode is 0 (unlocked).
                if (drawer != null && (leftEdge && drawer.getLeft() < left || !leftEdge && drawer.getLeft() > left)
                        && drawerLayout.getDrawerLockMode(drawer) == 0) {
                    androidx.drawerlayout.widget.e_2 layoutParams = (androidx.drawerlayout.widget.e_2) drawer.getLayoutParams();
                    settle.b.s(drawer, left, drawer.getTop());
                    layoutParams.c = true;
                    drawerLayout.invalidate();
                    // Once the drawer at the touched edge starts to peek, the drawer on the
                    // opposite side is closed, so only one shows at a time.
                    View otherDrawer = drawerLayout.findDrawerWithGravity(gravity == 3 ? 5 : 3);
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer);
                    }
                    // Child touches are cancelled so the content under the drawer does not also
                    // act on the same gesture.
                    drawerLayout.cancelChildViewTouch();
                }
                return;
            }
            case 18: {
                // Separate helper; see flushPending below.
                flushPending();
                return;
            }
            case 19: {
                androidx.viewpager.widget.m_2 pager = (androidx.viewpager.widget.m_2) target;
                pager.setScrollState(0);
                pager.populate();
                return;
            }
            case 20: {
                clearSessionInfo();
                return;
            }
            case 21: {
                ((PageScroller) target).updateState(0);
                return;
            }
            case 22: {
                WeakReference weakReference = ((ViewRefHolder) target).activityRef;
                if (CrashGuard.isCrashing(this)) return;
                try {
                    // The activity is read from the weak reference, so a collected activity gives
                    // null, and then nothing is scanned.
                    Activity activity = (Activity) (CrashGuard.isCrashing(ViewRefHolder.class) ? null : weakReference).get();
                    View rootView = ViewHierarchy.rootView(activity);
                    if (CrashGuard.isCrashing(ViewRefHolder.class)) {
                        weakReference = null;
                    }
                    // The activity is read again for its class name; both the root view and this
                    // activity must be non-null before children are scanned.
                    Activity activity2 = (Activity) weakReference.get();
                    if (rootView != null && activity2 != null) {
                        Iterator it = ViewScanner.children(rootView).iterator();
                        while (it.hasNext()) {
                            View next = (View) it.next();
                            // Only children not excluded by the filter, with text of 1 to 300
                            // characters, are recorded, each with the activity's local class name.
                            if (!ViewFilter.isExcluded(next)) {
                                String text = ViewScanner.text(next);
                                if (text.length() > 0 && text.length() <= 300) {
                                    HashSet hashSet = ViewEventConfig.names;
                                    String localClassName = activity2.getLocalClassName();
                                    IntrinsicChecks.checkNotNullValue(localClassName, "activity.localClassName");
                                    ViewEventLogger.record(next, rootView, localClassName);
                                }
                            }
                        }
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                } catch (Throwable th) {
                    CrashGuard.handle(this, th);
                    return;
                }
            }
            case 23: {
                // Fails the call with a "TIMEOUT" IOException.
                IOException iOException = new IOException("TIMEOUT");
                // The warning is logged only when fail() returns true.
                if (((RpcCall) target).fail(iOException)) {
                    Log.w("Rpc", "No response");
                }
                return;
            }
            case 24: {
                AutoCompleteView autoCompleteView = (AutoCompleteView) target;
                // The pending hover runnable is cleared before the drawable state is refreshed, so
                // the view sees that nothing is pending.
                autoCompleteView.hoverRunnable = null;
                autoCompleteView.drawableStateChanged();
                return;
            }
            case 25: {
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) target;
                // The keyboard is requested only while the flag is set, and the flag is cleared
                // afterwards, so each request shows it once.
                if (searchAutoComplete.f) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.f = false;
                    return;
                }
                return;
            }
            case 26: {
                ((Toolbar) target).v();
                return;
            }
            case 27: {
                ((ClientConnection) target).process();
                return;
            }
            case 28: {
                ClientRequest request = (ClientRequest) target;
                ApiClient apiClient = ((ClientConnection) request.connection).client;
                // The message names the client's runtime class, so the log shows which client
                // disconnected.
                apiClient.disconnect(apiClient.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            }
            // Any kind not matched above lands here, including 29 and above and negative values,
            // and delivers a ConnectionStatus with code 4 to the holder's listener.
            default: {
                ((ClientHolder) target).listener.deliver(new ConnectionStatus(4, null, null));
                return;
            }
        }
    }

    /**
     * Takes the value in field f and replaces it with the static A_2.k while holding the monitor
     * of field a, then passes the taken value to i() after the lock is released, so that call
     * never runs while the lock is held.
     */
    private void flushPending() {
        Object object;
        synchronized (((A_2) target).a) {
            object = ((A_2) target).f;
            ((A_2) target).f = A_2.k;
        }
        ((A_2) target).i(object);
    }

    /**
     * Ends the stored session once no activity is active; this runs under the CrashGuard pattern,
     * with its own guard on this runnable.
     */
    private void clearSessionInfo() {
        if (CrashGuard.isCrashing(this)) return;
        try {
            String str = SessionState.tag;
            // A session stamp is created from the action's timestamp only if none exists, so an
            // existing session keeps its start.
            if (SessionState.currentSession == null) {
                SessionState.currentSession = new SessionStamp(Long.valueOf((((ScheduledAction) target).timestamp)), null);
            }
            // With a count above zero the session stays open and only the pending task is cleared
            // below.
            if (SessionState.activeCount.get() <= 0) {
                EventLogger.logSession((String) ((ScheduledAction) target).activityName, SessionState.currentSession, SessionState.appId);
                // The four session keys are removed in one editor; apply() writes them without
                // blocking this thread.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ContextHolder.applicationContext()).edit();
                editor.remove("com.facebook.appevents.SessionInfo.sessionStartTime");
                editor.remove("com.facebook.appevents.SessionInfo.sessionEndTime");
                editor.remove("com.facebook.appevents.SessionInfo.interruptionCount");
                editor.remove("com.facebook.appevents.SessionInfo.sessionId");
                editor.apply();
                // The source-application keys are cleared in a second editor, so the next session
                // does not inherit the calling package or app-link state.
                SharedPreferences.Editor edit2 = PreferenceManager.getDefaultSharedPreferences(ContextHolder.applicationContext()).edit();
                edit2.remove("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage");
                edit2.remove("com.facebook.appevents.SourceApplicationInfo.openedByApplink");
                edit2.apply();
                SessionState.currentSession = null;
            }
            // The pending task reference is cleared on both paths, under SessionState.lock, so a
            // new task can be scheduled.
            synchronized (SessionState.lock) {
                SessionState.pendingTask = null;
            }
        } catch (Throwable th) {
            CrashGuard.handle(this, th);
        }
    }

    /**
     * Returns the IDs of tables flagged as invalidated in the modification log and, when there are
     * any, runs the host's signal; case 2 calls it inside a transaction with the close read lock
     * held.
     */
    public IntList queryInvalidatedTables() {
        RoomInvalidationHost client = (RoomInvalidationHost) this.target;
        IntList intList = new IntList();
        SqlQuery query = new SqlQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;");
        // Column 0 of each returned row is read as the table ID.
        Cursor cursor = client.database.query(query);
        try {
            while (cursor.moveToNext()) {
                intList.add(cursor.getInt(0));
            }
        } catch (Throwable th) {
            // On a failure while reading, the cursor goes to the helper together with the
            // Throwable before it is rethrown; on success it is closed right after the loop.
            try {
                throw th;
            } finally {
                com.google.android.gms.internal.auth.e_2.a(cursor, th);
            }
        }
        cursor.close();
        // SetUtil.build turns the collected IDs into the returned collection; an empty log gives
        // an empty result, and then the signal is not touched.
        IntList tableIds = SetUtil.build(intList);
        // The signal is needed only when something was invalidated; a missing signal then throws
        // instead of returning the IDs.
        if (!tableIds.items.isEmpty()) {
            if (((RoomInvalidationHost) this.target).signal == null) {
                throw new IllegalStateException("Required value was null.");
            }
            TrackerSignal signalClient = ((RoomInvalidationHost) this.target).signal;
            if (signalClient == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            signalClient.execute();
        }
        return tableIds;
    }
}
