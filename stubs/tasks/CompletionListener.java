// Stand-in for Google Play services' OnCompleteListener (GMS internal under an invented name).
package tasks;

public interface CompletionListener {
    void onComplete(TaskResult task);
}
