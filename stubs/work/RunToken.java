// Stand-in for WorkManager's StartStopToken (AndroidX internal under an invented name).
package work;

import records.WorkGenerationId;

public class RunToken {
    public final WorkGenerationId id;

    public RunToken(WorkGenerationId id) {
        this.id = id;
    }
}
