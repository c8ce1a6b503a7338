/*
 * Runs ServiceConnectTask against a ServiceClient that expects the "test.IService" descriptor and
 * whose connection and failure callbacks append to events. The tests check which callback fires
 * for a matching binder, a binder with another descriptor and a failure status, along with the
 * client's state afterwards.
 */
package unnamed;

import android.os.Binder;
import android.os.IInterface;

import com.google.android.gms.common.internal.ServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectTaskTest {
    private final List<String> events = new ArrayList<>();

    private ServiceClient client() {
        ServiceClient client = new ServiceClient("test.IService", 2);
        // A pending connection is set so the test can see the task clear it.
        client.pendingConnection = "connecting";
        client.connectionCallbacks = new ConnectionCallbacksHolder(() -> events.add("connected"));
        client.failedListener = new FailedListenerHolder(status -> events.add("failed " + status.getErrorCode()));
        return client;
    }

    private static Binder binder(String descriptor) {
        Binder binder = new Binder();
        // attachInterface makes queryLocalInterface return this service for the given descriptor
        // only.
        IInterface service = () -> binder;
        binder.attachInterface(service, descriptor);
        return binder;
    }

    @Test
    public void boundServiceConnectsTheClient() {
        ServiceClient client = client();

        new ServiceConnectTask(client, 0, binder("test.IService"), null).run();

        assertEquals(List.of("connected"), events);
        assertEquals(4, client.state);
        assertNull(client.pendingConnection);
    }

    @Test
    public void mismatchAndFailureStatusReachTheFailureListener() {
        ServiceClient client = client();

        new ServiceConnectTask(client, 0, binder("other.IService"), null).run();
        // With no binder and status 7, the failure listener is expected to receive 7.
        new ServiceConnectTask(client, 7, null, null).run();

        // The descriptor mismatch is expected to reach the failure listener with code 8, before
        // the status-7 failure.
        assertEquals(List.of("failed 8", "failed 7"), events);
        assertEquals(2, client.state);
    }
}
