// Stand-in for a Google Play services Task as its completion listeners receive it (GMS internal under an invented name).
package tasks;

public class TaskResult {
}
