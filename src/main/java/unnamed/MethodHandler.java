package unnamed;

/** Receives the calls that the host sends on a method channel. */
public interface MethodHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
