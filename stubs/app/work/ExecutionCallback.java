// Stand-in for WorkManager's ExecutionListener (AndroidX internal under an invented name).
package app.work;

import app.workmodel.WorkId;

public interface ExecutionCallback {
    void onExecuted(WorkId id, boolean needsReschedule);
}
