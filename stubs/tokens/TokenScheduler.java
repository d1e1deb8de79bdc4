// Stand-in for WorkManager's TimeLimiter (AndroidX internal under an invented name): the launcher it stops work with.
package tokens;

import records.WorkLauncher;

public class TokenScheduler {
    public final WorkLauncher launcher;

    public TokenScheduler(WorkLauncher launcher) {
        this.launcher = launcher;
    }
}
