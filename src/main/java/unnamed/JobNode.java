package unnamed;

/** A node of the job tree, tied to one job. */
public interface JobNode {
    JobBase getJob();
}
