package unnamed;

/** The answer to one method-channel call; each call is answered once. */
public interface ChannelResult extends MethodResult {
    void notImplemented();
}
