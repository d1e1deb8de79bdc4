// Stand-in for WorkManager's WorkLauncher (AndroidX internal under an invented name).
package records;

import work.RunToken;

public interface WorkLauncher {
    void stopWork(RunToken token, int reason);
}
