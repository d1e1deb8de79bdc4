/*
 * Bundles many small deferred actions into one Runnable. The constructor stores an integer
 * selector and two untyped objects, and run() casts those objects to the types the selected branch
 * expects and makes one call with them. Most branches pass a value to a callback, listener or
 * static helper. Branch 0 does more: it performs a high-priority upload and then releases a
 * CountDownLatch that TimedCompletionListener waits on. Each run() acts only on the three fields
 * fixed at construction.
 */
package app.dispatch;

import dramerex.c73;
import dramerex.jc2;
import dramerex.xq1;
import dramerex.yu2;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.activity.D_2;
import androidx.activity.m_2;
import androidx.appcompat.app.o_2;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewStartUpResult;

import calls.RpcCall;

import com.facebook.fresco.vito.core.VitoImageRequest;
import com.facebook.fresco.vito.core.impl.ImageFetchSubscriber;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.zendaza.argo.Chat.ChatXMPP;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Utils.DbExecutor;
import com.zendaza.argo.Utils.ProfileImageCache;
import com.zendaza.argo.Utils.Utils;

import credentials.CredentialManagerCallback;
import credentials.CredentialOutcome;

import credentialsession.CredentialSession;

import credentialtask.CredentialTask;

import delivery.ContextTransport;
import delivery.DeliveryContext;
import delivery.DeliveryRuntime;

import errors.CredentialError;

import failures.CredentialFailure;

import androidx.core.content.res.ResourcesCompat.FontCallback;

import futures.CancelledState;

import intrinsics.ErrorRunnable;
import intrinsics.IntrinsicChecks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import logging.LogTagBuilder;

import messages.PendingMessage;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import permissions.PermissionRationaleListener;
import permissions.ProfileImageSaveTask;

import records.WorkGenerationId;
import records.WorkLauncher;

import tokens.TokenScheduler;

import transport.TransportPriority;

import work.RunToken;
import work.WorkExecutionListener;
import work.WorkProcessor;
import work.WorkRunner;

public final class DispatchTask implements Runnable {
    // Selects which of the bundled tasks run() performs.
    public final int kind;
    /**
     * Receiver of the selected action, or for some kinds (12, 23, 26, 27) the first argument of a
     * static call. Its required type depends on kind, and a mismatch only shows up as a
     * ClassCastException when run() casts it.
     */
    public final Object target;
    /**
     * Second operand of the selected action. Like target, its type is fixed by kind and is checked
     * only by the casts in run().
     */
    public final Object argument;

    /**
     * Stores the three values as given, without checking that kind is in range or that target and
     * argument fit it. Any int outside 0 to 28 selects the final default branch.
     */
    public DispatchTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Dispatches on kind. Every branch returns right after its single action, so no branch falls
     * through into the next.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AdultCheckCancelAction adultCheckCancelAction = (AdultCheckCancelAction) this.target;
                CountDownLatch countDownLatch = (CountDownLatch) this.argument;
                // Copies the transport's delivery context at HIGHEST priority and hands it to the
                // shared runtime's uploader with 1 as the second argument. Any Exception on the
                // way is swallowed, so it cannot skip the countdown below.
                try {
                    ContextTransport contextTransport = adultCheckCancelAction.transport;
                    TransportPriority priority = TransportPriority.HIGHEST;
                    DeliveryContext context = contextTransport.context.withPriority(priority);
                    DeliveryRuntime.getInstance().uploader.upload(context, 1);
                } catch (Exception e) {
                }
                // Reached after the try even when the upload failed. A thread waiting on this
                // latch, as TimedCompletionListener does for up to two seconds, is therefore
                // released as soon as this branch ends rather than at its timeout.
                countDownLatch.countDown();
                return;
            }
            case 1:
                ((FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 2:
                ((PermissionRationaleListener) this.target).deliver((PendingMessage) this.argument);
                return;
            case 3: {
                JobService jobService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.argument;
                int i = JobInfoSchedulerService.a;
                // Tells the job scheduler the job is finished; false asks it not to reschedule the
                // job.
                jobService.jobFinished(jobParameters, false);
                return;
            }
            case 4: {
                LogTagBuilder builder = (LogTagBuilder) this.target;
                RpcCall completion = (RpcCall) this.argument;
                // The built value becomes the RpcCall's result. If build() throws, the exception
                // is stored on the call instead, so the failure reaches whoever waits on the call
                // rather than escaping run().
                try {
                    completion.setResult(builder.build());
                } catch (Exception th) {
                    completion.setException(th);
                }
                return;
            }
            case 5: {
                CredentialManagerCallback callback = (CredentialManagerCallback) this.target;
                String message = ((Exception) this.argument).getMessage();
                // The argument must be an Exception, and its message may be null. toString() on a
                // String returns the same string, so the conditional only guards against null. For
                // example, an exception created without a message yields a CredentialError built
                // from null.
                String str = message != null ? message.toString() : null;
                callback.onError(new CredentialError(str));
                return;
            }
            case 6: {
                CredentialManagerCallback callback = (CredentialManagerCallback) this.target;
                Object obj = this.argument;
                // Both values are null-checked with the given labels. The raw argument, of
                // whatever type, is then passed to onError unchanged.
                IntrinsicChecks.checkNotNull(callback, "$callback");
                IntrinsicChecks.checkNotNull(obj, "$exception");
                callback.onError(obj);
                return;
            }
            case 7: {
                WorkProcessor processor = (WorkProcessor) this.target;
                WorkGenerationId workId = (WorkGenerationId) this.argument;
                // Holds processor.lock for the whole loop and notifies each registered listener,
                // in list order, that the work identified by workId was executed, passing false as
                // the second argument. Listeners therefore run while the lock is held.
                synchronized (processor.lock) {
                    Iterator it = ((ArrayList) processor.listeners).iterator();
                    while (it.hasNext()) {
                        ((WorkExecutionListener) it.next()).onExecuted(workId, false);
                    }
                }
                return;
            }
            case 8: {
                WorkRunner runner = (WorkRunner) this.target;
                Future future = (ProfileImageSaveTask) this.argument;
                // Cancels the argument future, with interruption, only when the runner's own
                // result future already holds a CancelledState. Otherwise the argument future is
                // left untouched.
                if (runner.resultFuture.value instanceof CancelledState) {
                    future.cancel(true);
                    return;
                }
                return;
            }
            case 9:
                m_2._access$addObserverForBackInvoker((m_2) this.target, (D_2) this.argument);
                return;
            case 10: {
                o_2 delegate = (o_2) this.target;
                Runnable runnable = (Runnable)this.argument;
                // getClass() throws NullPointerException when delegate is null, so a null target
                // fails before the runnable starts.
                delegate.getClass();
                // The finally block calls a() on the delegate after the runnable, whether the
                // runnable returned or threw. An exception from the runnable still propagates out
                // of run() after that call.
                try { runnable.run();
                } finally { delegate.a();}
                return;
            }
            case 11:
                ((WebViewCompat.WebViewStartUpCallback) this.target).onSuccess((WebViewStartUpResult) this.argument);
                return;
            case 12:
                c73.a((Integer)this.target, (Runnable)this.argument);
                return;
            case 13:
                xq1.a((xq1)this.target, (String)this.argument);
                return;
            case 14:
                ((yu2)this.target).b((jc2)this.argument);
                return;
            case 15: {
                final CredentialSession session = (CredentialSession)this.target;
                final CredentialOutcome response = (CredentialOutcome)this.argument;
                // Cases 15 to 17, case 28 and the default share one pattern: both values are
                // null-checked, then the session's or task's callback receives either the
                // successful outcome or an error. For 16 and the default, the error passed on is
                // the value carried inside the ErrorRunnable, not the runnable itself.
                IntrinsicChecks.checkNotNull(session, "this$0");
                IntrinsicChecks.checkNotNull(response, "$response");
                session.getCallback().onResult(response);
                return;
            }
            case 16: {
                final CredentialSession session = (CredentialSession)this.target;
                final ErrorRunnable errorRunnable = (ErrorRunnable)this.argument;
                IntrinsicChecks.checkNotNull(session, "this$0");
                IntrinsicChecks.checkNotNull(errorRunnable, "$exception");
                session.getCallback().onError(errorRunnable.value);
                return;
            }
            case 17: {
                final CredentialSession session = (CredentialSession)this.target;
                final CredentialFailure failure = (CredentialFailure)this.argument;
                IntrinsicChecks.checkNotNull(session, "this$0");
                IntrinsicChecks.checkNotNull(failure, "$e");
                session.getCallback().onError(failure);
                return;
            }
            case 18: {
                final TokenScheduler scheduler = (TokenScheduler)this.target;
                final RunToken token = (RunToken)this.argument;
                IntrinsicChecks.checkNotNull(scheduler, "this$0");
                IntrinsicChecks.checkNotNull(token, "$token");
                ((WorkLauncher) scheduler.launcher).stopWork(token, 3);
                return;
            }
            case 19:
                ImageFetchSubscriber.a((ImageFetchSubscriber)this.target, (VitoImageRequest)this.argument);
                return;
            case 20:
                ((PriorityThreadFactory)this.target).newThread((Runnable)this.argument).run();
                return;
            case 21:
                ChatXMPP.handleConnection((ChatXMPP)this.target, (XMPPTCPConnection)this.argument);
                return;
            case 22:
                ItemContentManager.loadResources((ItemContentManager)this.target, (Resources)this.argument);
                return;
            case 23:
                DbExecutor.runCallable((Callable)this.target, (DbExecutor.Callback) this.argument);
                return;
            case 24:
                DbExecutor.deliverResult((DbExecutor.Callback)this.target, (Object) this.argument);
                return;
            case 25:
                ProfileImageCache.deliverImage((ProfileImageCache.Callback)this.target, (byte[]) this.argument);
                return;
            case 26:
                ProfileImageCache.loadImage((String)this.target, (ProfileImageCache.Callback)this.argument);
                return;
            case 27:
                Utils.resizeImage((byte[])this.target, (Utils.ImageResizeListener)this.argument);
                return;
            case 28: {
                final CredentialTask task = (CredentialTask)this.target;
                final CredentialOutcome response = (CredentialOutcome)this.argument;
                IntrinsicChecks.checkNotNull(task, "this$0");
                IntrinsicChecks.checkNotNull(response, "$response");
                task.getCallback().onResult(response);
                return;
            }
            // Covers kind 29 and every other value not listed above. An instance built with an
            // out-of-range kind lands here, and its casts decide whether it fails.
            default: {
                final CredentialTask task = (CredentialTask)this.target;
                final ErrorRunnable errorRunnable = (ErrorRunnable)this.argument;
                IntrinsicChecks.checkNotNull(task, "this$0");
                IntrinsicChecks.checkNotNull(errorRunnable, "$exception");
                task.getCallback().onError(errorRunnable.value);
            }
        }
    }
}
