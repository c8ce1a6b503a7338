package unnamed;

import java.util.Map;

/** One call from the host: the method name and its arguments. */
public final class ChannelCall {
    public final Object method;
    public final Object arguments;

    public ChannelCall(Object method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument when the arguments are a map, else null. */
    public Object argument(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
