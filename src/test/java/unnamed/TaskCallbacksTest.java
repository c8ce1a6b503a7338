/*
 * Checks, under Robolectric, how ChannelHandler reacts to a finished Task or a message reply,
 * depending on the integer passed with its target. With 2 it resumes a coroutine continuation, and
 * with 14 it completes a TaskRequest. With 13 it releases the wake lock started for an intent, and
 * with 3 it cancels a scheduled future. A 0 handler wrapping another 0 handler forwards a key
 * event's handled flag. The last test checks that an UpdateDownloader run with error values hands
 * them to a stream's sink. Each test builds its own objects, so the tests share no state.
 */
package unnamed;

import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class TaskCallbacksTest {
    /**
     * Gives the failure tests an already failed task whose exception is the given instance.
     */
    private static Task<Object> failed(Exception exception) {
        return Tasks.forException(exception);
    }

    /** Keeps what the continuation is resumed with. */
    private static final class Resumed implements Continuation<Object> {
        /**
         * Holds the raw resumeWith argument: the bare value on success, or a Result.Failure
         * wrapper on failure, following Kotlin's Result encoding.
         */
        Object result;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }

        /**
         * The cast throws ClassCastException if the continuation was resumed with a plain value,
         * so call this only in the failure cases.
         */
        Throwable failure() {
            return ((Result.Failure) result).exception;
        }
    }

    @Test
    public void continuationGetsTheTaskOutcome() {
        Resumed continuation = new Resumed();
        // A successful task resumes the continuation with the bare result "abc", not a wrapped
        // one.
        new ChannelHandler(2, continuation).onComplete(Tasks.forResult("abc"));
        assertEquals("abc", continuation.result);

        Exception error = new IllegalStateException("boom");
        Resumed failedContinuation = new Resumed();
        // A failed task resumes with the very same exception instance, which assertSame checks by
        // identity.
        new ChannelHandler(2, failedContinuation).onComplete(failed(error));
        assertSame(error, failedContinuation.failure());

        Resumed unknown = new Resumed();
        // A canceled task carries no exception, so the handler reports a failure with the message
        // "Unknown error" instead.
        new ChannelHandler(2, unknown).onComplete(Tasks.forCanceled());
        assertEquals("Unknown error", unknown.failure().getMessage());
    }

    @Test
    public void requestIsCompletedWithNullEvenWhenTheTaskFailed() {
        TaskRequest request = new TaskRequest();
        new ChannelHandler(14, request).onComplete(failed(new Exception("x")));

        // Even with a failed task, the request's completion source ends successful with a null
        // result, so anyone waiting on it never sees the error.
        assertTrue(request.completionSource.getTask().isSuccessful());
        assertNull(request.completionSource.getTask().getResult());
    }

    @Test
    public void wakeLockIsReleasedWhenTheIntentIsComplete() {
        Intent intent = new Intent("work");
        // Starting the intent through WakefulIntents acquires a wake lock, which
        // ShadowPowerManager records as the latest one.
        WakefulIntents.start(RuntimeEnvironment.getApplication(), intent);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // The task here never completes, yet the lock is still released, so the release does not
        // depend on the task's outcome.
        new ChannelHandler(13, intent).onComplete(new TaskCompletionSource<>().getTask());

        assertFalse(lock.isHeld());
    }

    @Test
    public void otherKindsCancelTheScheduledFuture() {
        // The job would fail the test if it ever ran, and the one-hour delay keeps it pending so
        // its cancellation can be seen.
        ScheduledFuture<?> future = Executors.newSingleThreadScheduledExecutor().schedule(() -> fail(), 1, TimeUnit.HOURS);

        new ChannelHandler(3, future).onComplete(new TaskCompletionSource<>().getTask());

        assertTrue(future.isCancelled());
    }

    @Test
    public void keyEventRepliesPassTheHandledFlag() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // The inner handler wraps the KeyEventCallback, which here appends each flag it receives
        // to the list.
        ChannelHandler reply = new ChannelHandler(0, new ChannelHandler(0, (KeyEventCallback) handled::add));

        reply.onMessageReply(new JSONObject("{\"handled\":true}"));
        reply.onMessageReply(new JSONObject("{\"handled\":false}"));
        // A non-JSON reply and a null reply are not skipped; each still reaches the callback as
        // false.
        reply.onMessageReply("oops");
        reply.onMessageReply(null);

        assertEquals(List.of(true, false, false, false), handled);
    }

    @Test
    public void streamErrorGoesToTheSink() {
        StreamHandler stream = new StreamHandler();
        Answer sink = new Answer();
        stream.sink = sink;

        // Running with an error code, message and details passes the code and details to the sink
        // attached to the stream just before.
        new UpdateDownloader(stream, "geolocation_failed", "No position", "details", 0).run();

        assertEquals("geolocation_failed", sink.error);
        assertEquals("details", sink.details);
    }
}
