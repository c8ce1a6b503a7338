/*
 * Dispatches platform-channel calls, location and task callbacks, database jobs and an HTTP
 * upload, with one class standing in for many small callback types. Each instance is built with a
 * kind code and a target, and every interface method switches on kind to choose a handler and cast
 * target to the type that handler needs. The method-call handlers answer through a ChannelResult,
 * and some store it on the target so it can be answered later. The database handlers run inside
 * SQLite transactions, and sendRequest posts a gzipped JSON payload and turns the outcome into a
 * BackendResponse.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.google.firebase.encoders.EncodingException;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import online.qridify.twces.MainActivity;
import online.qridify.twces.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several callback interfaces, but an instance is only meaningful for the kinds its
 * target type matches: any other call fails with a ClassCastException when target is cast.
 */
public final class ChannelHandler implements MethodHandler, OnFailureListener, MessageReply, OnSuccessListener<Object>,
        CriticalSection<Object>, OnCompleteListener<Object> {
    /**
     * Selects the branch in each dispatching method; values not matched by a switch fall to that
     * switch's default branch.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on; its type depends on kind and is only checked by the cast
     * inside that branch.
     */
    public final Object target;

    /**
     * Stores both values without checking them, so a mismatched kind and target only fails when a
     * callback arrives.
     */
    public ChannelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Routes channel calls: kind 0 goes to notifications, kind 10 to the session and permission
     * methods, and every other kind to the update methods.
     */
    @Override
    public void onMethodCall(ChannelCall call, ChannelResult result) {
        switch (kind) {
            case 0:
                onNotificationMethodCall(call, result);
                return;
            case 10:
                onSessionMethodCall(call, result);
                return;
            default:
                onUpdateMethodCall(call, result);
                return;
        }
    }

    /**
     * Reads the "handled" flag from a JSON reply and passes it to the callback held two levels
     * down, as target's own target.
     */
    @Override
    public void onMessageReply(Object message) {
        // Stays false when the reply is null or malformed, so the event is then reported as not
        // handled.
        boolean handled = false;

        if (message != null) {
            try {
                // Throws JSONException if the key is missing or not a boolean, and ClassCastException
                // if the reply is not a JSON object; that is logged, and false is kept.
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException | ClassCastException ex) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + ex);
            }
        }

        // Here target is another ChannelHandler, whose target is the KeyEventCallback that
        // receives the flag.
        ChannelHandler handler = (ChannelHandler) target;
        ((KeyEventCallback) handler.target).onHandled(handled);
    }


    /**
     * Kind 5 means a settings check succeeded and updates should begin; any other kind forwards a
     * last-known Location.
     */
    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            case 5:
                onLocationSettings(value);
                return;
            default:
                onLastLocation(value);
                return;
        }
    }

    /**
     * The settings result value is not read; success alone triggers the update request.
     */
    private void onLocationSettings(Object value) {
        // Uses the options already stored on the tracker, so they must be set before the settings
        // check completes.
        LocationTracker tracker = (LocationTracker) target;
        // The settings check passed, so updates can start
        tracker.requestPositionUpdates(tracker.locationOptions);
    }

    /**
     * Casts value to Location, which is the value delivered for this kind.
     */
    private void onLastLocation(Object value) {
        ((LocationTaskListener) target).onLocation((Location) value);
    }

    /**
     * Kind 12 clears dropped-event records, and any other kind reschedules the contexts that still
     * have events; both return null.
     */
    @Override
    public Object execute() {
        switch (kind) {
            case 12:
                return clearDroppedEvents();
            default:
                return rescheduleContexts();
        }
    }

    /**
     * Target owns a LocalEventStore whose database and clock are used directly.
     */
    private Object clearDroppedEvents() {
        LocalEventStore eventStore = (LocalEventStore) ((EventStoreOwner) target).eventStore;
        SQLiteDatabase db = eventStore.getDatabase();
        // Both statements share one transaction, so the dropped rows are cleared and the upload
        // time is stamped together or not at all.
        db.beginTransaction();
        try {
            // Deletes every row with no filter, so all dropped-event counts start again from zero.
            db.compileStatement("DELETE FROM log_event_dropped").execute();
            // The clock value is placed straight into the SQL, so this is the time recorded as the
            // last metrics upload.
            db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.getTime()).execute();
            db.setTransactionSuccessful();
        } finally {
            // Always ends the transaction; if setTransactionSuccessful was not reached because a
            // statement threw, the changes are rolled back.
            db.endTransaction();
        }
        return null;
    }

    /**
     * Target is a ValueHolder whose second slot holds the event store and whose third slot holds
     * the scheduler used for each context.
     */
    private Object rescheduleContexts() {
        ValueHolder parent = (ValueHolder) target;

        LocalEventStore eventStore = (LocalEventStore) parent.second;
        SQLiteDatabase db = eventStore.getDatabase();
        // The transaction covers only the read, so the scheduling calls below run after it has
        // ended and no locks are held.
        db.beginTransaction();
        ArrayList<ContextRecord> contexts;

        try {
            // The join keeps only contexts referenced by at least one event, and distinct drops
            // repeats when a context has many events.
            Cursor cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);

            try {
                contexts = new ArrayList<>();

                // Read all the contexts and the information needed to build each backend
                while (cursor.moveToNext()) {
                    ContextBuilder contextBuilder = ContextRecord.builder();
                    contextBuilder.setBackendName(cursor.getString(1));
                    // The stored int priority column is mapped back to its Priority value.
                    contextBuilder.priority = PriorityMapping.valueOf(cursor.getInt(2));
                    String extras = cursor.getString(3);
                    // Extras are stored as Base64 text; a null column stays null instead of
                    // becoming an empty array.
                    contextBuilder.extras = extras == null ? null : Base64.decode(extras, Base64.DEFAULT);
                    contexts.add(contextBuilder.build());
                }
            } finally {
                cursor.close();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Runs only after the cursor and transaction are closed, on the full list read above.
        for (ContextRecord context : contexts) {
            ((UploadScheduler) parent.third).schedule(context, 1, false);
        }
        return null;
    }

    /**
     * Posts the payload as gzipped JSON and maps the outcome to a BackendResponse: a failure to
     * connect gives 500, a failure to write or encode gives 400, a 301, 302 or 307 carries the
     * Location URL, a non-200 carries only the code, and a 200 also carries the parsed
     * next-request delay and any NID cookie.
     */
    public BackendResponse sendRequest(ValueHolder request) throws IOException {

        // Supplies the read timeout and the encoder; this method does not use kind.
        TransportBackend backend = (TransportBackend) target;

        // The holder's slots are used as: first the cookie value, second the URL, third the
        // payload and fourth the API key.
        URL url = (URL) request.second;


        String tag = Logging.tag("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed, so a redirect comes back as a response code with its
        // Location for the caller to handle.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/5.0.0 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");

        // A non-null cookie is sent back as the NID cookie.
        String cookie = (String) request.first;
        if (cookie != null) {
            connection.setRequestProperty("Cookie", "NID=".concat(cookie));
        }

        String apiKey = (String) request.fourth;
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        // Only opening the connection and encoding the body map to error responses
        try {
            // Opening the output stream is where the connection is made, so connection errors
            // surface here and are caught below.
            OutputStream output = connection.getOutputStream();

            try {
                // Wraps the raw stream so the whole JSON body is compressed, which matches the
                // gzip Content-Encoding header.
                OutputStream gzipOutput = new GZIPOutputStream(output);

                try {
                    DataEncoder encoder = backend.encoder;
                    RequestPayload payload = (RequestPayload) request.third;
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOutput));
                    EncoderConfig config = (EncoderConfig) encoder.config;
                    JsonObjectWriter objectWriter = new JsonObjectWriter(writer, config.objectEncoders,
                            config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
                    objectWriter.add(payload);
                    objectWriter.finish();
                    // Flushing pushes buffered text into the gzip stream; the gzip data is only
                    // complete once gzipOutput is closed.
                    objectWriter.writer.flush();
                } catch (Throwable failure) {

                    try {
                        // On failure the stream is still closed, and any close error is added to
                        // the original failure as suppressed.
                        gzipOutput.close();
                    } catch (Throwable suppressed) {
                        failure.addSuppressed(suppressed);
                    }

                    throw failure;
                }

                // Closing the gzip stream writes its trailer and also closes output; without this the
                // server would get a truncated body.
                gzipOutput.close();
            } catch (Throwable failure) {

                if (output != null) {

                    try {
                        output.close();
                    } catch (Throwable suppressed) {
                        failure.addSuppressed(suppressed);
                    }
                }

                throw failure;
            }

            if (output != null) {
                output.close();
            }
        } catch (ConnectException | UnknownHostException connectError) {

            // ConnectException is an IOException, so this earlier catch takes it first and reports
            // it as 500 instead of 400.
            Logging.error("CctTransportBackend", "Couldn't open connection, returning with 500", connectError);
            return new BackendResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L, null);
        } catch (EncodingException | IOException encodeError) {

            // Any other IOException from writing, or an encoding failure, is reported as 400;
            // exceptions after this point propagate to the caller.
            Logging.error("CctTransportBackend", "Couldn't encode request, returning with 400", encodeError);
            return new BackendResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L, null);
        }

        // Reading the response code sends the request and waits for the reply; an IOException here
        // is not mapped and is thrown to the caller.
        int responseCode = connection.getResponseCode();



        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Status Code: %d", responseCode));
        }

        Logging.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        Logging.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));

        // Only these three codes count as redirects; a 303 or 308 falls through as an ordinary
        // non-200 code.
        if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM
                && responseCode != 307) {
            // Non-200 responses carry no body data, only the code, with a zero delay and no
            // cookie.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return new BackendResponse(responseCode, null, 0L, null);
            } else {
                InputStream inputStream = connection.getInputStream();
                BackendResponse response;
                try {
                    InputStream inputStream2 = inputStream;
                    // The body is unzipped only when the server labels it gzip; otherwise the raw
                    // stream is read.
                    if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                        inputStream2 = new GZIPInputStream(inputStream);
                    }

                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream2));
                        // Parses the JSON body and keeps only the delay before the next request.
                        long nextRequestMillis = LogResponse.parse(reader).nextRequestMillis;


                        // Scans the Set-Cookie header for NID: for "NID=abc; Path=/" the parts are
                        // "NID=abc" and "Path=/", and the first gives key NID and value abc; with
                        // a limit of 2, "NID=a=b" keeps "a=b" as the value.
                        String nidCookie = null;
                        String cookies = connection.getHeaderField("Set-Cookie");
                        if (cookies != null) {
                            for (String part : cookies.split(";")) {
                                String[] cookieParts = part.trim().split("=", 2);
                                if (cookieParts.length == 2) {
                                    String key = cookieParts[0];
                                    String value = cookieParts[1];
                                    if (key.equals("NID")) {
                                        nidCookie = value;
                                        // Stops at the first NID found, and parts without "=" are
                                        // skipped.
                                        break;
                                    }
                                }
                            }
                        }

                        // The response code here is always 200, and the cookie is null when no NID
                        // was sent.
                        response = new BackendResponse(responseCode, null, nextRequestMillis, nidCookie);
                    } catch (Throwable failure) {

                        if (inputStream2 != null) {

                            try {
                                inputStream2.close();
                            } catch (Throwable suppressed) {
                                failure.addSuppressed(suppressed);
                            }
                        }

                        throw failure;
                    }

                    if (inputStream2 != null) {
                        inputStream2.close();
                    }
                } catch (Throwable failure) {
                    if (inputStream != null) {

                        try {
                            inputStream.close();
                        } catch (Throwable suppressed) {
                            failure.addSuppressed(suppressed);
                        }
                    }

                    throw failure;
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                return response;
            }
        } else {
            // Returns the Location header as a URL with the redirect code, so the caller can retry
            // at that address.
            URL redirectUrl = new URL(connection.getHeaderField("Location"));
            return new BackendResponse(responseCode, redirectUrl, 0L, null);
        }
    }

    /**
     * Logs a fixed message and reports error code 2 to the listener; the exception is not passed
     * on.
     */
    @Override
    public void onFailure(Exception e) {

        LocationTaskListener locationTaskListener = (LocationTaskListener) target;

        Log.e("Geolocator", "Error trying to get last the last known GPS location");
        locationTaskListener.onError(2);
    }

    /**
     * Kind 2 resumes a continuation, 4 answers a location-status call, 14 completes a task source,
     * 13 finishes a wakeful intent, and any other kind cancels a scheduled future.
     */
    @Override
    public void onComplete(Task<Object> task) {
        switch (kind) {
            // A successful task resumes with its result; a failed task resumes with a failure
            // result, so the continuation is always resumed exactly once.
            case 2: {
                Continuation<Object> continuation = (Continuation<Object>) target;
                if (task.isSuccessful()) {
                    continuation.resumeWith(task.getResult());
                } else {
                    Exception exception = task.getException();
                    // A canceled task reports no exception, so a generic one is substituted and
                    // the failure is never null.
                    Exception failure = exception == null ? new Exception("Unknown error") : exception;
                    continuation.resumeWith(ResultKt.createFailure(failure));
                }
                break;
            }
            case 4:
                onLocationServiceStatus(task);
                break;
            case 14:
                // Sets a null result whether the task succeeded or failed, so waiters are released
                // either way.
                TaskRequest request = (TaskRequest) target;
                request.completionSource.setResult(null);
                break;
            case 13:

                // The intent itself is the target, handed back to WakefulIntents once the work is
                // done.
                WakefulIntents.complete((Intent) target);
                break;
            // cancel(false) does not interrupt the future if it is already running; it only stops
            // it from starting.
            default:
                ((ScheduledFuture<?>) target).cancel(false);
        }
    }

    /**
     * Answers the channel result stored in the holder: error code 3 on failure or a null
     * result, otherwise true if either flag in the settings states is set.
     */
    private void onLocationServiceStatus(Task<Object> task) {
        ResultHolder holder = (ResultHolder) target;
        ChannelResult result = (ChannelResult) holder.result;

        // A failed task and a missing result both produce the same code-3 error.
        if (!task.isSuccessful()) {
            result.error(ErrorCodes.code(3), ErrorCodes.description(3), null);
            return;
        }

        LocationSettingsResult response = (LocationSettingsResult) task.getResult();
        if (response == null) {
            result.error(ErrorCodes.code(3), ErrorCodes.description(3), null);
            return;
        }

        // settingsStates may be null, and then both flags count as false and the answer is false.
        LocationStates states = response.result.settingsStates;
        boolean gpsUsable = states != null && states.gpsUsable;
        boolean networkUsable = states != null && states.networkUsable;
        result.success(gpsUsable || networkUsable);
    }

    /**
     * Handles the notification-permission and session-revocation methods, keeping the revoked flag
     * in private shared preferences.
     */
    private void onSessionMethodCall(ChannelCall call, ChannelResult result) {
        MainActivity activity = (MainActivity) target;
        // The file is opened for every call even when the method does not use it.
        SharedPreferences prefs = activity.getSharedPreferences("session_security", Context.MODE_PRIVATE);
        String method = (String) call.method;

        // Answers true when notifications are already on; on API 33+ without the permission it
        // asks for it and answers later; otherwise it answers false.
        if ("requestTrackingNotifications".equals(method)) {
            if (activity.trackingNotificationsEnabled()) {
                result.success(true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                // Only one permission request may be pending, because the activity holds a single
                // stored result to answer.
                if (activity.pendingPermissionResult != null) {
                    result.error("permission_pending", "A permission request is already pending.", null);
                } else {
                    // Stored before the request so the activity can answer this exact result when
                    // the permission dialog returns.
                    activity.pendingPermissionResult = result;
                    activity.requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, activity.notificationPermissionRequest);
                }
            } else {
                // Reached below API 33, or when the permission is granted but notifications are
                // still off, where asking again would not help.
                result.success(false);
            }
        } else if ("trackingNotificationsEnabled".equals(method)) {
            result.success(activity.trackingNotificationsEnabled());
        } else if ("isSessionRevoked".equals(method)) {
            // A flag that was never written reads as not revoked.
            result.success(prefs.getBoolean("revoked", false));
        } else if ("setSessionRevoked".equals(method)) {
            // Any argument that is not a Boolean, including null, is rejected rather than coerced.
            Boolean revoked = call.arguments instanceof Boolean ? (Boolean) call.arguments : null;
            if (revoked == null) {
                // Sends an error for a missing or wrong-typed argument, and nothing is written.
                result.error("invalid_argument", "A boolean is required.", null);
            } else if (prefs.edit().putBoolean("revoked", revoked).commit()) {
                // commit writes synchronously and reports success, so the caller only gets success
                // once the flag is saved.
                result.success(null);
            } else {
                // A false return from commit means the write failed, and this is reported instead
                // of silently succeeding.
                result.error("storage_failed", "Unable to save the session state.", null);
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Serves the launch message, shows alert notifications that reopen the main activity, and
     * reports whether notifications can appear.
     */
    private void onNotificationMethodCall(ChannelCall call, ChannelResult result) {
        ValueHolder holder = (ValueHolder) target;
        NotificationManager notificationManager = (NotificationManager) holder.third;
        String method = (String) call.method;

        // Returns the stored launch message and clears it, so a second call gets null.
        if ("initialMessage".equals(method)) {
            // The launch message is delivered only once
            result.success(holder.fourth);
            // Cleared after answering so the same message is not handled twice.
            holder.fourth = null;
            return;
        }

        if ("initialize".equals(method)) {
            result.success(null);
            return;
        }

        if ("show".equals(method)) {
            // Any call that lacks a map argument, the permission on API 33+, or a string
            // notification_id shows nothing, yet still answers success.
            Map<?, ?> raw = call.arguments instanceof Map ? (Map<?, ?>) call.arguments : null;

            if (raw != null) {
                Activity activity = (Activity) holder.first;

                // Below API 33 no runtime permission is needed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        || activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                    // Non-string ids are treated as missing, so numeric ids show nothing.
                    Object idValue = raw.get("notification_id");
                    String notificationId = idValue instanceof String ? (String) idValue : null;

                    if (notificationId != null) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        // Each notification id gets its own action, so intents for different
                        // alerts differ and their pending intents are kept apart.
                        intent.setAction("online.qridify.twces.alert." + notificationId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("qrdify_notification_id", notificationId);

                        Object userValue = raw.get("user_id");
                        String userId = userValue instanceof String ? (String) userValue : null;
                        // A missing or non-string user id is sent as an empty string, so the extra
                        // is always present.
                        intent.putExtra("qrdify_user_id", userId == null ? "" : userId);

                        Object studentValue = raw.get("student_id");
                        String studentId = studentValue instanceof String ? (String) studentValue : null;
                        intent.putExtra("qrdify_student_id", studentId == null ? "" : studentId);

                        // The id's hash is the request code, and FLAG_UPDATE_CURRENT refreshes the
                        // extras when the same id is shown again.
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                activity,
                                notificationId.hashCode(),
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );

                        // On API 26 and later the builder must be tied to a notification channel,
                        // which NotificationApi supplies.
                        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? NotificationApi.newBuilder(activity)
                                : new Notification.Builder(activity);

                        // The text is fixed and carries no alert details, and private visibility
                        // hides it on a secure lock screen.
                        Notification notification = builder
                                .setSmallIcon(R.drawable.ic_stat_qrdify)
                                .setContentTitle("QRDify school update")
                                .setContentText("A new alert is available. Open QRDify to view it.")
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setOnlyAlertOnce(true)
                                .setCategory(Notification.CATEGORY_EVENT)
                                .setVisibility(Notification.VISIBILITY_PRIVATE)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                                .build();

                        // Uses the id as the tag with number 0, so showing the same id again
                        // replaces the earlier notification.
                        notificationManager.notify(notificationId, 0, notification);
                    }
                }
            }

            // Always success, even when nothing was shown, so callers cannot use it to tell
            // whether the alert appeared.
            result.success(null);
            return;
        }

        if ("channelEnabled".equals(method)) {
            // Turning notifications off for the whole app gives false before the channel is
            // checked.
            boolean enabled = notificationManager.areNotificationsEnabled();
            // Channels exist only from API 26, so older versions rely on the app-level setting
            // alone.
            if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = NotificationApi.getChannel(notificationManager);
                // A channel that does not exist yet counts as enabled; only a channel with
                // importance NONE blocks alerts.
                enabled = channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            result.success(enabled);
            return;
        }

        // Any other method name is reported as not implemented.
        result.notImplemented();
    }

    /**
     * Handles update methods on the UpdateManager; every exception, including failed checks and
     * bad argument types, becomes an invalid_update error.
     */
    private void onUpdateMethodCall(ChannelCall call, ChannelResult result) {
        UpdateManager updater = (UpdateManager) target;

        try {
            // Casting a non-string method throws ClassCastException, which the outer catch turns
            // into the same error.
            switch ((String) call.method) {
                case "cancel": {
                    // Sets the flag of the current download and drops its connection; success is
                    // answered even when nothing is running.
                    updater.cancelFlag.set(true);
                    // Reads the field once so the null check and the disconnect use the same
                    // connection object.
                    HttpURLConnection connection = updater.connection;
                    if (connection != null) {
                        connection.disconnect();
                    }
                    result.success(null);
                    return;
                }
                case "getInfo": {
                    PackageInfo packageInfo = updater.activity.getPackageManager()
                            .getPackageInfo(updater.activity.getPackageName(), 0);
                    long versionCode;
                    // The long version code exists from API 28; older versions only have the int
                    // field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        versionCode = packageInfo.getLongVersionCode();
                    } else {
                        versionCode = packageInfo.versionCode;
                    }
                    Map<String, Object> info = new LinkedHashMap<>(MapsKt.mapCapacity(4));
                    info.put("package_name", packageInfo.packageName);
                    info.put("version_name", packageInfo.versionName);
                    info.put("version_code", versionCode);
                    info.put("sdk_int", Build.VERSION.SDK_INT);
                    result.success(info);
                    return;
                }
                case "clear":
                    // Does nothing while a download or install is under way, so a file in use is
                    // not deleted, and it still answers success.
                    if (!updater.downloading && updater.pendingInstallResult == null) {
                        updater.downloadedUpdate = null;
                        updater.file.delete();
                    }
                    result.success(null);
                    return;
                case "download": {
                    // Rejects a second download while one runs or an install waits, and this
                    // surfaces as invalid_update.
                    if (updater.downloading || updater.pendingInstallResult != null) {
                        throw new IllegalArgumentException("An update is already in progress.");
                    }
                    String url = (String) call.argument("url");
                    if (url == null) {
                        throw new IllegalStateException("Missing URL");
                    }
                    String versionName = (String) call.argument("version_name");
                    if (versionName == null) {
                        throw new IllegalStateException("Missing version");
                    }
                    Number codeValue = (Number) call.argument("version_code");
                    // A missing version code becomes 0, which then fails the versionCode > 0
                    // check.
                    long versionCode = codeValue != null ? codeValue.longValue() : 0L;
                    Number sizeValue = (Number) call.argument("size_bytes");
                    long sizeBytes = sizeValue != null ? sizeValue.longValue() : 0L;
                    String sha256 = (String) call.argument("sha256");
                    if (sha256 == null) {
                        // A missing hash becomes empty, which fails the 64-hex-character check
                        // instead of throwing.
                        sha256 = "";
                    }

                    // new URI throws on a malformed URL, and that is caught below; a port of -1
                    // means the URL names no port.
                    URI uri = new URI(url);
                    // Only plain HTTPS downloads of the expected APK path from the update host are accepted
                    if (Intrinsics.areEqual(uri.getScheme(), "https")
                            && Intrinsics.areEqual(uri.getHost(), "updates.example")
                            && CollectionsKt.listOf(new Integer[]{-1, 443}).contains(uri.getPort())
                            && uri.getRawUserInfo() == null
                            && uri.getRawQuery() == null
                            && uri.getRawFragment() == null
                            && Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+").matcher(versionName).matches()
                            && versionCode > 0L
                            && Intrinsics.areEqual(uri.getRawPath(), "/downloads/QRDIFY-" + versionName + "-" + versionCode + ".apk")
                            && 1L <= sizeBytes && sizeBytes < 268435457L
                            && Pattern.compile("[a-f0-9]{64}").matcher(sha256).matches()) {
                        // Keep a 16 MiB margin on top of the download size
                        if (new StatFs(updater.activity.getCacheDir().getAbsolutePath())
                                .getAvailableBytes() < sizeBytes + 16777216L) {
                            result.error("insufficient_storage", "Not enough free space for the update.", null);
                            return;
                        }
                        // Size must be 1 to 268435456 bytes; the path must be built from the
                        // version name and code, so 1.2.3 with code 45 needs a path ending
                        // "-1.2.3-45.apk".
                        UpdateInfo update = new UpdateInfo(url, versionName, versionCode, sizeBytes, sha256);
                        // Marked as downloading and cleared before the task starts, so a
                        // concurrent clear or install is refused.
                        updater.downloading = true;
                        updater.downloadedUpdate = null;
                        // A new flag for each download, so a cancel aimed at an earlier download
                        // cannot stop this one.
                        AtomicBoolean cancelled = new AtomicBoolean(false);
                        updater.cancelFlag = cancelled;
                        // The result is handed to the task, which answers it later; this method
                        // returns without replying.
                        updater.executor.execute(new UpdateDownloader(updater, update, cancelled, result, 2));
                        return;
                    }
                    // Any failed check in the chain above ends here and becomes the invalid_update
                    // error.
                    throw new IllegalArgumentException("Failed requirement.");
                }
                case "install": {
                    Activity activity = updater.activity;
                    // Install needs a finished download, an existing APK file and no download or
                    // install already under way.
                    if (updater.downloadedUpdate != null && updater.file.isFile()
                            && !updater.downloading && updater.pendingInstallResult == null) {
                        // Stored before either path so the result can be answered when the
                        // installer or the settings screen returns.
                        updater.pendingInstallResult = result;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                && !activity.getPackageManager().canRequestPackageInstalls()) {
                            // The user has to allow installs from this app first
                            activity.startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                    Uri.parse("package:" + activity.getPackageName())), updater.installRequestCode);
                            return;
                        }
                        // The installer is launched right away when no extra install permission is
                        // needed.
                        updater.launchInstaller();
                        return;
                    }
                    // Reported as invalid_update when any install requirement fails.
                    throw new IllegalArgumentException("Failed requirement.");
                }
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception e) {
            // Clears the pending install only if it belongs to this call, so a later install is
            // not blocked by a result that was already answered.
            if (updater.pendingInstallResult == result) {
                updater.pendingInstallResult = null;
            }
            // The same generic error is sent for every failure, so the cause is not given to the
            // caller.
            result.error("invalid_update", "The update could not be opened or verified.", null);
        }
    }
}
