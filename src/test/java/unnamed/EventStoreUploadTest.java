/*
 * Exercises the upload side of the event store under Robolectric, with a real SQLite database from
 * LocalEventStore and a loopback HTTP server standing in for the backend. The server's /log
 * handler records the request headers, gunzips the body into JSON, copies replyHeaders onto the
 * reply and answers with the configured status and a gzipped body whose nextRequestWaitMillis is
 * "42". Tests set status and replyHeaders before calling send, then read received and
 * requestHeaders. Those fields are volatile because the server thread writes them and the test
 * thread reads them.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventStoreUploadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalEventStore store = new LocalEventStore(context);
    private final TransportBackend backend = new TransportBackend(5000, new DataEncoder(new EncoderConfig(true)));
    private final Map<String, String> replyHeaders = new HashMap<>();
    private volatile int status = 200;
    private volatile JSONObject received;
    private volatile Map<String, List<String>> requestHeaders;
    private HttpServer server;
    private URL url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local
        // to the machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/log", exchange -> {
            // Case-insensitive keys let the assertions look headers up as "Cookie" or
            // "Content-Type" whatever case the client sent.
            requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            requestHeaders.putAll(exchange.getRequestHeaders());
            try (GZIPInputStream body = new GZIPInputStream(exchange.getRequestBody())) {
                received = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The HTTP handler may only throw IOException, so the checked exception from
                // gunzipping or parsing JSON is wrapped.
                throw new RuntimeException(e);
            }
            replyHeaders.forEach(exchange.getResponseHeaders()::set);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(zipped)) {
                out.write("{\"nextRequestWaitMillis\":\"42\"}".getBytes(StandardCharsets.UTF_8));
            }
            // A length of -1 tells HttpServer to send no body, so only 200 replies carry the
            // gzipped JSON.
            exchange.sendResponseHeaders(status, status == 200 ? zipped.size() : -1);
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        server.start();
        // The URL is built from the bound port, which is known only after the server is created.
        url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/log");
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port before the next test creates its own server.
        server.stop(0);
    }

    private BackendResponse send(URL to, Object event) throws Exception {
        // The assertions in the upload test show how the slots are read: "old" is sent as the NID
        // cookie value, then come the target URL, the payload of one event and the API key header
        // value.
        return new ChannelHandler(0, backend).sendRequest(
                new ValueHolder("old", to, new RequestPayload(List.of(event)), "api-key"));
    }

    @Test
    public void contextsWithEventsAreScheduledOnce() {
        SQLiteDatabase db = store.getDatabase();
        // Three contexts: 'cct' and 'fcm' get events below and 'idle' gets none, so only the first
        // two should be scheduled. The fourth column holds the extras string that the scheduled
        // 'fcm' job should carry.
        db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 0, NULL), (2, 'fcm', 2, 'AQI='), (3, 'idle', 1, NULL)");
        db.execSQL("INSERT INTO events (context_id) VALUES (1), (1), (2)");
        ChannelHandler reschedule = new ChannelHandler(0, new ValueHolder(null, store, new UploadScheduler(context), null));

        // Running twice checks that repeating the pass leaves one job per context. The job id is a
        // hash of backend name, priority and extras, so each context maps to one id.
        reschedule.execute();
        reschedule.execute();

        Map<String, String> scheduled = new HashMap<>();
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            assertEquals(1, job.getExtras().getInt("attemptNumber"));
            // UploadScheduler stores extras as a Base64 string without line wrapping, and only
            // when they are present. For 'cct' the key is absent, so getString gives null.
            scheduled.put(job.getExtras().getString("backendName"), job.getExtras().getString("extras"));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("cct", null);
        expected.put("fcm", "AQI=");
        assertEquals(expected, scheduled);
    }

    @Test
    public void droppedEventsAreClearedAndTheUploadTimeStamped() {
        SQLiteDatabase db = store.getDatabase();
        db.execSQL("INSERT INTO log_event_dropped VALUES (1), (2)");
        // The stamp must lie between this time and the time read after the run.
        long before = System.currentTimeMillis();

        // The 12 and the store owner select what the handler does; the assertions expect the
        // dropped rows to be deleted and the upload time to be recorded.
        new ChannelHandler(12, new EventStoreOwner(store)).execute();

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "log_event_dropped"));
        long stamped = DatabaseUtils.longForQuery(db, "SELECT last_metrics_upload_ms FROM global_log_event_state", null);
        assertTrue(stamped >= before && stamped <= System.currentTimeMillis());
    }

    @Test
    public void uploadSendsGzippedJsonAndReadsTheAnswer() throws Exception {
        // A gzipped reply makes the client decompress the body before it can read the 42.
        replyHeaders.put("Content-Encoding", "gzip");
        // The expected cookie is the NID value up to the first ';': "NID=abc=1; Path=/" becomes
        // "abc=1".
        replyHeaders.put("Set-Cookie", "NID=abc=1; Path=/");
        Map<String, Object> event = new HashMap<>();
        event.put("source", "app");
        // A null field is expected to be left out of the sent JSON, as the has("skipped") check
        // shows.
        event.put("skipped", null);

        BackendResponse response = send(url, event);

        JSONObject sent = received.getJSONArray("logRequest").getJSONObject(0);
        assertEquals("app", sent.getString("source"));
        assertFalse(sent.has("skipped"));
        assertEquals(List.of("NID=old"), requestHeaders.get("Cookie"));
        assertEquals(List.of("api-key"), requestHeaders.get("X-Goog-Api-Key"));
        assertEquals(List.of("application/json"), requestHeaders.get("Content-Type"));
        assertEquals(200, response.code);
        // The server sends the wait time as the string "42", and the response exposes it as the
        // long 42.
        assertEquals(42L, response.nextRequestMillis);
        assertEquals("abc=1", response.cookie);
    }

    @Test
    public void otherOutcomes() throws Exception {
        status = 302;
        replyHeaders.put("Location", "http://127.0.0.1/elsewhere");
        BackendResponse redirect = send(url, "e");
        assertEquals(302, redirect.code);
        assertEquals(new URL("http://127.0.0.1/elsewhere"), redirect.redirectUrl);

        // The Location header from the redirect case is still sent, yet redirectUrl is expected to
        // be null, so it is only taken from a redirect status.
        status = 503;
        BackendResponse unavailable = send(url, "e");
        assertEquals(503, unavailable.code);
        assertNull(unavailable.redirectUrl);
        assertNull(unavailable.cookie);

        int unused;
        // Binding and then closing a socket yields a port with no listener, so connecting to it
        // fails and send is expected to report 500.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            unused = socket.getLocalPort();
        }
        assertEquals(500, send(new URL("http://127.0.0.1:" + unused + "/log"), "e").code);
        // A plain Object cannot be encoded as an event, and the expected outcome is code 400
        // rather than an exception.
        assertEquals(400, send(url, new Object()).code);
    }
}
