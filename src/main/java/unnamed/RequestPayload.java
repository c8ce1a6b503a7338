package unnamed;

import java.util.List;

/** The batch of log requests that one upload sends. */
public final class RequestPayload {
    public final List<?> logRequests;

    public RequestPayload(List<?> logRequests) {
        this.logRequests = logRequests;
    }
}
