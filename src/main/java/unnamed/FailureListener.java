package unnamed;

/** Called when a task of the location service fails. */
public interface FailureListener {
    void onFailure(Exception e);
}
