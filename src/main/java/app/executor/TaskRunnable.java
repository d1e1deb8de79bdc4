/*
 * Packs many small deferred actions into one Runnable class: the constructor stores a type code
 * and two untyped arguments, and run switches on the code, casts the arguments to what that branch
 * expects and performs one action. The actions include sending failures to an auth callback,
 * notifying state listeners, linking or cancelling futures, handing a provider over once, running
 * HTTP callbacks with tracing or logging, and running work under thread settings. No state is
 * shared between instances beyond the objects passed in.
 */
package app.executor;

import tasks.ProfileImageSaveTask;

import errors.ProviderFailure;
import errors.RequestFailure;

import results.RetryResult;

import android.os.StrictMode;
import android.os.Trace;
import android.util.Log;

import workers.ConstraintTrackingWorker;

import app.version.ObjectHolder;

import jobs.MessageRunnable;

import java.util.List;
import java.util.concurrent.Callable;

import futures.CancelledMarker;
import futures.PendingFuture;

import components.ActivityDelayedRunnable;
import components.DeferredProvider;

import http.HttpTask;
import http.GoogleVisionTimeoutRunnable;
import http.HttpRequest;
import http.ResponseDetails;
import http.NudeNetTimeoutRunnable;
import http.RequestSummary;

import buffers.TextSink;

import trackers.StateTracker;

import listeners.StateListener;

import workers.WorkerTags;

import inject.ProviderHandler;
import inject.ValueProvider;

import tracing.TraceHelper;

import callbacks.CallbackTask;

import threads.TaskResult;
import threads.ThreadSettings;

import runtime.IntrinsicChecks;

import async.CompletableResult;

// Runs one of several deferred actions; type selects which one and what the two arguments are.
public final class TaskRunnable implements Runnable {
    /**
     * Codes 0 to 11 pick a named case; any other value falls to the default branch, which treats
     * arg1 as a Callable.
     */
    public final int type;
    public final Object arg1;
    public final Object arg2;

    public TaskRunnable(int type, Object arg1, Object arg2) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public final void run() {
        AuthCompleteListener authCompleteListener;
        switch (this.type) {
            case 0:
                authCompleteListener = (AuthCompleteListener) this.arg1;
                ProviderFailure failure = (ProviderFailure) this.arg2;
                IntrinsicChecks.requireParameter(authCompleteListener, "this$0");
                IntrinsicChecks.requireParameter(failure, "$e");
                authCompleteListener.getCallback().onError(failure);
                return;
            // Same delivery as case 0, but without the parameter checks.
            case 1:
                authCompleteListener = (AuthCompleteListener) this.arg1;
                RequestFailure requestFailure = (RequestFailure) this.arg2;
                authCompleteListener.getCallback().onError(requestFailure);
                return;
            case 2:
                List list = (List) this.arg1;
                StateTracker tracker = (StateTracker) this.arg2;
                IntrinsicChecks.requireParameter(list, "$listenersList");
                IntrinsicChecks.requireParameter(tracker, "this$0");
                // currentState is read again for each listener, so listeners see whatever state
                // the tracker holds when their turn comes.
                for (StateListener listener : (List<StateListener>) list) {
                    listener.onStateChanged(tracker.currentState);
                }
                return;
            case 3:
                MessageRunnable messageRunnable = (MessageRunnable) this.arg1;
                PendingFuture future = (PendingFuture) this.arg2;
                // If the source future already holds the cancelled marker, the target is
                // cancelled, with interruption allowed, instead of being linked to a new
                // fetchAsync result.
                if (!(messageRunnable.future.value instanceof CancelledMarker)) {
                    future.setSource(messageRunnable.delegate.fetchAsync());
                    return;
                } else {
                    future.cancel(true);
                    return;
                }
            case 4:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.arg1;
                ProfileImageSaveTask profileImageSaveTask = (ProfileImageSaveTask) this.arg2;
                // Locking on the worker's f object makes reading g and setting the future one
                // step; when g is set the future resolves to a RetryResult, otherwise it follows
                // profileImageSaveTask.
                synchronized (constraintTrackingWorker.f) {
                    if (constraintTrackingWorker.g) {
                        PendingFuture workerFuture = constraintTrackingWorker.future;
                        IntrinsicChecks.requireValue(workerFuture, "future");
                        String str = WorkerTags.TAG;
                        workerFuture.setValue(new RetryResult());
                    } else {
                        constraintTrackingWorker.future.setSource(profileImageSaveTask);
                    }
                }
                return;
            case 5:
                DeferredProvider deferredProvider = (DeferredProvider) this.arg1;
                ValueProvider valueProvider = (ValueProvider) this.arg2;
                // Provision is allowed only while the delegate is still EMPTY; a second call finds
                // a real delegate and throws.
                if (deferredProvider.delegate == DeferredProvider.EMPTY) {
                    ProviderHandler handler;
                    // Under the lock the handler is taken and cleared and the delegate installed,
                    // so the handler can fire once; onAvailable is then called outside the lock.
                    synchronized (deferredProvider) {
                        handler = deferredProvider.handler;
                        deferredProvider.handler = null;
                        deferredProvider.delegate = valueProvider;
                    }
                    handler.onAvailable(valueProvider);
                    return;
                }
                throw new IllegalStateException("provide() can be called only once.");
            case 6:
                ActivityDelayedRunnable activityDelayedRunnable = (ActivityDelayedRunnable) this.arg1;
                ValueProvider pendingProvider = (ValueProvider) this.arg2;
                synchronized (activityDelayedRunnable) {
                    // A null values list means the values are not collected yet, so the provider
                    // is queued in pending; otherwise its value is fetched now with get and added.
                    if (activityDelayedRunnable.values == null) {
                        activityDelayedRunnable.pending.add(pendingProvider);
                    } else {
                        activityDelayedRunnable.values.add(pendingProvider.get());
                    }
                }
                return;
            case 7:
                NudeNetTimeoutRunnable nudeNetTimeoutRunnable = (NudeNetTimeoutRunnable) this.arg1;
                RequestSummary requestSummary = (RequestSummary) this.arg2;
                // Exceptions from the observer are logged and swallowed so they do not reach the
                // thread running this task; Errors are not caught.
                try {
                    nudeNetTimeoutRunnable.onRequestFinished(requestSummary);
                    return;
                } catch (Exception e) {
                    Log.e("HttpEngineWrapper", "Exception thrown from observation task", e);
                    return;
                }
            case 8:
                String str2 = (String) this.arg1;
                HttpTask httpTask = (HttpTask) this.arg2;
                // The trace section name includes arg1, so each callback run shows up under its
                // own label.
                TraceHelper.beginSection("JavaUploadDataSinkBase#executeOnExecutor " + str2 + " running callback");
                try {
                    httpTask.run();
                } catch (Throwable th) {
                    // The section is closed on the failure path too; if closing it also fails,
                    // that error is attached as suppressed and the original is rethrown.
                    try {
                        Trace.endSection();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                Trace.endSection();
                return;
            case 9:
                HttpRequest request = (HttpRequest) this.arg1;
                ResponseDetails responseDetails = (ResponseDetails) this.arg2;
                GoogleVisionTimeoutRunnable googleVisionTimeoutRunnable = request.listener;
                String str3 = request.url;
                // Dereferences the listener, so a null listener throws NullPointerException here,
                // before the callback task is built.
                googleVisionTimeoutRunnable.getClass();
                googleVisionTimeoutRunnable.runCallback(new CallbackTask(googleVisionTimeoutRunnable, responseDetails, str3, 8), "onRedirectReceived");
                return;
            case 10:
                HttpRequest request2 = (HttpRequest) this.arg1;
                Object obj = this.arg2;
                // Wraps the sink in an HttpTask of kind 2 and posts it on the request under the
                // label "read" instead of running the read here.
                request2.postTask(new HttpTask(request2, (TextSink) obj, 2), "read");
                return;
            case 11:
                ThreadSettings threadSettings = (ThreadSettings) this.arg1;
                Runnable runnable = (Runnable) this.arg2;
                // The priority and any StrictMode policy are applied to the current thread and are
                // not restored after the runnable returns.
                android.os.Process.setThreadPriority(threadSettings.priority);
                StrictMode.ThreadPolicy threadPolicy = threadSettings.policy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            default:
                Callable callable = (Callable) this.arg1;
                // arg2 is an ObjectHolder whose value is the result to complete, so the result
                // object can be supplied through the holder.
                CompletableResult result = (TaskResult) ((ObjectHolder) this.arg2).value;
                try {
                    // Any Exception from call fails the result instead of leaving it incomplete;
                    // Errors still propagate.
                    result.complete(callable.call());
                    return;
                } catch (Exception e2) {
                    result.fail(e2);
                    return;
                }
        }
    }
}
