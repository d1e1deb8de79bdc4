// Stand-in for WorkManager's WorkGenerationalId (AndroidX internal under an invented name).
package app.workmodel;

public class WorkId {
    public final String specId;
    public final int generation;

    public WorkId(String specId, int generation) {
        this.specId = specId;
        this.generation = generation;
    }
}
