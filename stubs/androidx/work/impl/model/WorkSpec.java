// Stand-in for WorkManager's WorkSpec: the work's id and generation.
package androidx.work.impl.model;

public class WorkSpec {
    public final String id;
    public final int generation;
    public boolean requiresNetwork;

    public WorkSpec(String id, int generation) {
        this.id = id;
        this.generation = generation;
    }
}
