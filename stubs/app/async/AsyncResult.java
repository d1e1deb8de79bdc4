// Stand-in for Google Play services' Task completion listeners (GMS tasks are not rebuilt here).
package app.async;

import java.util.concurrent.Executor;

import app.listeners.ResultForwarder;

public interface AsyncResult {
    AsyncResult addCompleteListener(Executor executor, ResultForwarder listener);
}
