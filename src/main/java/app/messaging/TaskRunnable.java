/*
 * Holds up to three objects and runs one of many unrelated actions on them, so one runnable class
 * can serve many callbacks. The kinds finish intent handling, report finished background work to
 * its processor, and start emoji metadata loading on an executor. Others forward to UI,
 * image-pipeline and WebRTC handlers, run Cronet upload, redirect and failure steps, deliver HTTP
 * results, or chain an async call into a completion source. The objects passed in must match the
 * types the chosen kind casts them to, or run throws ClassCastException.
 */
package app.messaging;

import app.async.AsyncResult;
import app.async.RpcCall;
import app.cronet.CallbackDispatcher;
import app.cronet.CallbackFailure;
import app.cronet.CronetRequest;
import app.cronet.RedirectInfo;
import app.cronet.UploadSink;
import app.cronet.UploadSinkBase;
import app.cronet.UploadTask;
import app.emoji.EmojiLoader;
import app.futures.ProfileImageSaveTask;
import app.http.HttpCall;
import app.http.HttpCallback;
import app.http.HttpResponse;
import app.listeners.ResultForwarder;
import app.logging.LoggerFactory;
import app.support.EmojiConfigFactory;
import app.support.EmojiLoadCallback;
import app.support.WorkIds;
import app.tasks.MultiTaskCallable;
import app.trace.TraceSection;
import app.views.ViewAnimationListener;
import app.work.ExecutionCallback;
import app.work.Processor;
import app.work.WorkRunner;
import app.workmodel.WorkId;

import dramerex.cv2;

import android.content.Context;
import android.content.Intent;
import android.os.Trace;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.DelayProducer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.zendaza.argo.Dialog.GenderBirthBottomSheet;
import com.zendaza.argo.Others.ChatListPopup;
import com.zendaza.argo.WebRTC.PeerConnectionClient;
import com.zendaza.argo.WebRTC.WebSocketRTCClient;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.chromium.net.CronetException;
import org.chromium.net.UrlResponseInfo;
import org.webrtc.EglBase;
import org.webrtc.VideoCapturer;

// Runs one of several deferred actions, selected by kind.
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object argument;
    public final Object extra;
    public final Object target;

    /**
     * The kind comes last in the argument list, and p1, p2 and p3 become target, argument and
     * extra.
     */
    public TaskRunnable(Object p1, Object p2, Object p3, int t) {
        this.kind = t;
        this.target = p1;
        this.argument = p2;
        this.extra = p3;
    }

    @Override
    public final void run() {
        // Kinds 0 to 14 are matched explicitly, and any other value, negatives included, falls to
        // the default branch.
        switch (this.kind) {
            case 0: {
                IntentHandler handler = (IntentHandler) this.target;
                Intent intent = (Intent) this.argument;
                RpcCall call = (RpcCall) this.extra;
                try {
                    handler.handleIntent(intent);
                } finally {
                    call.setResult(null);
                }
                return;
            }
            case 1: {
                Processor processor = (Processor) this.target;
                Future future = (ProfileImageSaveTask) this.argument;
                WorkRunner runner = (WorkRunner) this.extra;
                // Starts as true, so an interrupted or failed future still reports that the work
                // should be rescheduled.
                boolean reschedule = true;
                try {
                    reschedule = (Boolean) future.get();
                } catch (InterruptedException | ExecutionException e) {
                    // keeps the default of rescheduling
                }
                synchronized (processor.lock) {
                    WorkId workId = WorkIds.of(runner.spec);
                    String specId = workId.specId;
                    // Removes the runner only if the processor still maps this same instance, so a
                    // newer runner under the same spec id is kept.
                    if (processor.findRunner(specId) == runner) {
                        processor.removeRunner(specId);
                    }
                    LoggerFactory.get().debug(Processor.TAG,
                            Processor.class.getSimpleName() + " " + specId + " executed; reschedule = " + reschedule);
                    // Each registered listener gets the outcome while the lock is still held,
                    // after the runner has been removed.
                    for (ExecutionCallback callback : (ArrayList<ExecutionCallback>) processor.listeners) {
                        callback.onExecuted(workId, reschedule);
                    }
                }
                return;
            }
            case 2: {
                EmojiLoader loader = (EmojiLoader) this.target;
                EmojiLoadCallback callback = (EmojiLoadCallback) this.argument;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.extra;
                try {
                    androidx.emoji2.text.g_2 config = EmojiConfigFactory.create((Context) loader.context);
                    // A null config means no font provider was found, and the catch below hands
                    // that error to the callback.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.q_2 metadataLoader =
                            (androidx.emoji2.text.q_2) (androidx.emoji2.text.j_2) config.b;
                    synchronized (metadataLoader.d) {
                        // Gives the executor to the metadata loader under that loader's own lock
                        // before loading is started.
                        metadataLoader.f = executor;
                    }
                    ((androidx.emoji2.text.j_2) config.b).a(new androidx.emoji2.text.l_2(callback, executor));
                } catch (Throwable e) {
                    // Any failure, the missing provider included, is reported to the callback, and
                    // then the executor that would have run the load is shut down.
                    callback.onFailed(e);
                    executor.shutdown();
                }
                return;
            }
            // Kinds 3 to 9 pass target, argument and extra straight into a single handler call.
            case 3:
                ((cv2) this.target).a((HashMap) this.argument, (Context) this.extra);
                return;
            case 4:
                ((DelayProducer) this.target).produceResults((Consumer) this.argument, (ProducerContext) this.extra);
                return;
            case 5:
                GenderBirthBottomSheet.onRecyclerReady((GenderBirthBottomSheet) this.target,
                        (RecyclerView) this.argument, (SnapHelper) this.extra);
                return;
            case 6:
                ChatListPopup.refreshHint((ListView) this.target, (View) this.argument, (View) this.extra);
                return;
            case 7:
                PeerConnectionClient.onCreateFactory((PeerConnectionClient) this.target,
                        (PeerConnectionClient.PeerConnectionParameters) this.argument, (Context) this.extra);
                return;
            case 8:
                PeerConnectionClient.onCreatePeerConnection((PeerConnectionClient) this.target,
                        (EglBase) this.argument, (VideoCapturer) this.extra);
                return;
            case 9:
                WebSocketRTCClient.onSendMessage((WebSocketRTCClient) this.target, (String) this.argument,
                        (String) this.extra);
                return;
            case 10: {
                UploadSinkBase sink = (UploadSinkBase) this.target;
                String name = (String) this.argument;
                UploadTask task = (UploadTask) this.extra;
                // The trace section ends on both paths. The inner catch turns a provider exception
                // into a request failure. The outer handler ends the section before rethrowing
                // anything else, attaching any error from endSection as suppressed.
                TraceSection.begin("Cronet JavaUploadDataSinkBase#executeOnUploadExecutor " + name + " running callback");
                try {
                    CronetRequest request = ((UploadSink) sink).request;
                    try {
                        task.run();
                    } catch (Throwable e) {
                        request.fail(new CallbackFailure("Exception received from UploadDataProvider", e));
                    }
                } catch (Throwable e) {
                    try {
                        Trace.endSection();
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
                Trace.endSection();
                return;
            }
            case 11: {
                CronetRequest request = (CronetRequest) this.target;
                String location = (String) this.argument;
                RedirectInfo info = (RedirectInfo) this.extra;
                // Resolves the location against the current URL, so a relative value such as
                // ../next becomes absolute. It is stored as the pending redirect and appended to
                // the URL chain.
                String redirectUrl = request.pendingRedirectUrl =
                        URI.create(request.currentUrl).resolve(location).toString();
                request.urlChain.add(redirectUrl);
                // Requests the move from state 2 to state 3, passing a task that delivers the
                // redirect info.
                request.transitionStates(2, 3, new app.executor.TaskRunnable(9, request, info));
                return;
            }
            case 12: {
                CallbackDispatcher dispatcher = (CallbackDispatcher) this.target;
                UrlResponseInfo responseInfo = (UrlResponseInfo) this.argument;
                CronetException error = (CronetException) this.extra;
                CronetRequest request = dispatcher.request;
                try {
                    // An exception thrown by onFailed is reported rather than rethrown, so the
                    // finish and decrement below still run.
                    dispatcher.callback.onFailed(request, responseInfo, error);
                } catch (Exception e) {
                    CronetRequest.reportCallbackError(request, "onFailed", e);
                }
                dispatcher.finish();
                // Lowers the engine's active request count only after the failure has been
                // delivered and the dispatcher finished.
                request.engine.activeRequestCount.decrementAndGet();
                return;
            }
            case 13: {
                ViewAnimationListener listener = (ViewAnimationListener) this.target;
                HttpCallback callback = (HttpCallback) this.argument;
                HttpResponse response = (HttpResponse) this.extra;
                HttpCall call = (HttpCall) listener.call;
                // Cancellation is checked at delivery time, so a call canceled after its response
                // arrived gets onFailure with a "Canceled" IOException instead of the response.
                if (call.transmitter.isCanceled()) {
                    callback.onFailure(call, new IOException("Canceled"));
                } else {
                    callback.onResponse(call, response);
                }
                return;
            }
            case 14: {
                ViewAnimationListener listener = (ViewAnimationListener) this.target;
                HttpCallback callback = (HttpCallback) this.argument;
                Throwable error = (Throwable) this.extra;
                // Delivers the stored error as is, with no cancellation check.
                callback.onFailure((HttpCall) listener.call, error);
                return;
            }
            default: {
                MultiTaskCallable callable = (MultiTaskCallable) this.target;
                Executor executor = (Executor) this.argument;
                RpcCall completion = (RpcCall) this.extra;
                try {
                    ((AsyncResult) callable.call()).addCompleteListener(executor, new ResultForwarder(completion, 2));
                } catch (Exception e) {
                    completion.setException(e);
                }
                return;
            }
        }
    }
}
