/* Stand-in for a GMS result-callback binder completing a TaskSource (library internal, not rebuilt here). */
package remote;

import android.os.Binder;

import tasks.TaskSource;

public class ResultCallback extends Binder {
    public final TaskSource source;
    public final int kind;

    public ResultCallback(TaskSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }
}
