// Stand-in for WorkManager's TimeLimiter: stops works through its launcher.
package workscheduling;

import work.WorkProcessor;

public class TimeoutScheduler {
    public final WorkProcessor launcher;

    public TimeoutScheduler(WorkProcessor launcher) {
        this.launcher = launcher;
    }
}
