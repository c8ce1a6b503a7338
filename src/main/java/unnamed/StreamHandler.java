package unnamed;

/** An event stream to the host; the sink is set while a listener is attached, else null. */
public final class StreamHandler {
    public volatile MethodResult sink;
}
