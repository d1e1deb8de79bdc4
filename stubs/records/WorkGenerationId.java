// Stand-in for WorkManager's WorkGenerationalId (AndroidX internal under an invented name).
package records;

public class WorkGenerationId {
    public final String workSpecId;
    public final int generation;

    public WorkGenerationId(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }
}
