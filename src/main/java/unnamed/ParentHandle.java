package unnamed;

/** What a job keeps to reach its parent. */
public interface ParentHandle {
}
