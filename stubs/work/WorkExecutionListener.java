// Stand-in for WorkManager's ExecutionListener (AndroidX internal under an invented name).
package work;

import records.WorkGenerationId;

public interface WorkExecutionListener {
    void onExecuted(WorkGenerationId id, boolean needsReschedule);
}
