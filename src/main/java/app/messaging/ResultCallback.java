/*
 * Serves as an async continuation and as a database callback. As a continuation, it checks for
 * result code 402 on recent SDK versions and then binds a service with the stored context, intent
 * and flag, returning that task in place of the original. As a database callback, it sends the
 * result to a chat room or a friend-purge handler, chosen by kind.
 */
package app.messaging;

import android.content.Context;
import android.content.Intent;

import app.async.AsyncResult;
import app.async.ResultContinuation;
import app.callbacks.ContinuationCallback;
import app.concurrent.DirectExecutor;
import app.platform.SdkVersions;

import com.zendaza.argo.Fragment.ChatRoomFragment;
import com.zendaza.argo.Manager.FriendCleaner;
import com.zendaza.argo.Utils.DbExecutor;

public final class ResultCallback implements ResultContinuation, DbExecutor.Callback {
    public final int kind;
    public final Object context;
    public final boolean flag;
    public final Object data;

    public ResultCallback(int t, Object p, Object p2, boolean p3) {
        this.kind = t;
        this.context = p;
        this.data = p2;
        this.flag = p3;
    }

    /**
     * Always sets kind 2, which onResult sends to the default, purge-notification branch.
     */
    public ResultCallback(String uri, String id, boolean purged) {
        this.kind = 2;
        this.context = uri;
        this.flag = purged;
        this.data = id;
    }

    @Override
    public Object then(AsyncResult result) {
        Context context = (Context) this.context;
        Intent intent = (Intent) this.data;
        // The SDK check runs first, so getResult is not read on older versions. For example, 402
        // on a recent SDK swaps in the bind task, while any other code returns the original result
        // unchanged.
        return SdkVersions.isRecent() && ((Integer) result.getResult()).intValue() == 402
                ? ServiceBinder.bind(context, intent, this.flag).continueWith(new DirectExecutor(0), new ContinuationCallback(6))
                : result;
    }

    @Override
    public void onResult(Object p) {
        // Kind 1 needs a ChatRoomFragment context and a String data. Every other kind treats
        // context and data as Strings and the result as a Boolean.
        switch (kind) {
            case 1:
                ChatRoomFragment.onRoomContentLoaded(((ChatRoomFragment) this.context), ((String) this.data), this.flag, ((ChatRoomFragment.ChatRoomContent) p));
                break;
            default:
                FriendCleaner.notifyPurged(((String) this.context), this.flag, ((String) this.data), ((Boolean) p));
                break;
        }
    }
}
