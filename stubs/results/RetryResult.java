// Stand-in for WorkManager's ListenableWorker.Result.Retry (AndroidX internal under an invented name).
package results;

public final class RetryResult {
}
