package unnamed;

/** Owns the listeners that it hands to the location service. */
public interface ListenerOwner {
}
