// Stand-in for WorkManager's Processor (AndroidX internal under an invented name): runners by spec id and listeners.
package app.work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Processor {
    public static final String TAG = "Processor";

    public final Object lock = new Object();
    public final List<ExecutionCallback> listeners = new ArrayList<ExecutionCallback>();
    private final Map<String, WorkRunner> runners = new HashMap<String, WorkRunner>();

    public WorkRunner findRunner(String specId) {
        return runners.get(specId);
    }

    public void removeRunner(String specId) {
        runners.remove(specId);
    }
}
