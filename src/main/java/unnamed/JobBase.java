package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A job in a tree of jobs, linked to its parent through its parent handle. */
public abstract class JobBase {
    public static final AtomicReferenceFieldUpdater<JobBase, ParentHandle> parentHandleUpdater =
            AtomicReferenceFieldUpdater.newUpdater(JobBase.class, ParentHandle.class, "parentHandle");

    public final boolean active;
    private volatile ParentHandle parentHandle;

    protected JobBase(boolean active) {
        this.active = active;
    }

    /** Links this job to its parent, or to none when the parent is null. */
    public final void initParent(JobBase parent) {
        parentHandleUpdater.set(this, parent == null ? null : new ChildLink(parent));
    }

    /** Whether this job handles the failures of its children. */
    public abstract boolean isHandled();

    /** Whether this job completes without waiting for anything but its children. */
    public abstract boolean isSimple();
}
