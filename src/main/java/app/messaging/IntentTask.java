/*
 * Pairs an intent with a fresh completion source that callers can await.
 */
package app.messaging;

import android.content.Intent;

import app.async.RpcCall;

public final class IntentTask {
    public final RpcCall completionSource = new RpcCall();
    public final Intent intent;

    public IntentTask(Intent intent) {
        this.intent = intent;
    }
}
