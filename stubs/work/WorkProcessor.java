// Stand-in for WorkManager's Processor (AndroidX internal under an invented name): lock and execution listeners.
package work;

import java.util.ArrayList;
import java.util.List;

public class WorkProcessor {
    public final Object lock = new Object();
    public final List<WorkExecutionListener> listeners = new ArrayList<WorkExecutionListener>();
}
