// Stand-in for WorkManager's WorkerWrapper (AndroidX internal under an invented name): the spec it runs.
package app.work;

import app.support.WorkIds;

public class WorkRunner {
    public final WorkIds.Spec spec;

    public WorkRunner(WorkIds.Spec spec) {
        this.spec = spec;
    }
}
