package unnamed;

/** A child's link to its parent job. */
public final class ChildLink implements JobNode, ParentHandle {
    private final JobBase job;

    public ChildLink(JobBase job) {
        this.job = job;
    }

    @Override
    public JobBase getJob() {
        return job;
    }
}
