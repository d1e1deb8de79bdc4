// Stand-in for WorkManager's ConstraintTracker (AndroidX internal under an invented name): the current state.
package trackers;

public class StateTracker {
    public volatile Object currentState;
}
