/*
 * Reads the whole response body, joining its lines with newlines, and parses it as one JSON object
 * to get the wait before the next request.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.stream.Collectors;

/** The upload server's answer: how long to wait before the next request. */
public final class LogResponse {
    public final long nextRequestMillis;

    private LogResponse(long nextRequestMillis) {
        this.nextRequestMillis = nextRequestMillis;
    }

    public static LogResponse parse(BufferedReader reader) throws IOException {
        try {
            JSONObject body = new JSONObject(reader.lines().collect(Collectors.joining("\n")));
            // A missing nextRequestWaitMillis gives 0, and malformed JSON is rethrown as an
            // IOException with the parse error as its cause.
            return new LogResponse(body.optLong("nextRequestWaitMillis", 0L));
        } catch (JSONException e) {
            throw new IOException("Malformed log response", e);
        }
    }
}
