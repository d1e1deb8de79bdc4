// Stand-in for WorkManager's ConstraintTrackingWorker log tag (AndroidX internal under an invented name).
package workers;

public final class WorkerTags {
    public static final String TAG = "ConstraintTrkngWrkr";

    private WorkerTags() {
    }
}
