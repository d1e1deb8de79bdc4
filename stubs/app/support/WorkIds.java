// Stand-in for WorkManager's WorkSpec.generationalId() (AndroidX internal under an invented name).
package app.support;

import app.workmodel.WorkId;

public final class WorkIds {
    public static final class Spec {
        public final String id;
        public final int generation;

        public Spec(String id, int generation) {
            this.id = id;
            this.generation = generation;
        }
    }

    private WorkIds() {
    }

    public static WorkId of(Spec spec) {
        return new WorkId(spec.id, spec.generation);
    }
}
