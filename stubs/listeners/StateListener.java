// Stand-in for WorkManager's ConstraintListener (AndroidX internal under an invented name).
package listeners;

public interface StateListener {
    void onStateChanged(Object state);
}
