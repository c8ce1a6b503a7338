package unnamed;

import java.net.URL;

/** The outcome of an upload: the status code, a redirect target, the wait before the next request and the NID cookie. */
public final class BackendResponse {
    public final int code;
    public final URL redirectUrl;
    public final long nextRequestMillis;
    public final String cookie;

    public BackendResponse(int code, URL redirectUrl, long nextRequestMillis, String cookie) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
        this.cookie = cookie;
    }
}
