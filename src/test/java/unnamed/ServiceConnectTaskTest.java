package unnamed;

import android.os.Binder;
import android.os.IInterface;

import com.google.android.gms.common.internal.a;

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

    private a client() {
        a client = new a("test.IService", 2);
        client.t = "connecting";
        client.n = new ConnectionCallbacksHolder(() -> events.add("connected"));
        client.o = new FailedListenerHolder(status -> events.add("failed " + status.code));
        return client;
    }

    private static Binder binder(String descriptor) {
        Binder binder = new Binder();
        IInterface service = () -> binder;
        binder.attachInterface(service, descriptor);
        return binder;
    }

    @Test
    public void boundServiceConnectsTheClient() {
        a client = client();

        new ServiceConnectTask(client, 0, binder("test.IService"), null).run();

        assertEquals(List.of("connected"), events);
        assertEquals(4, client.state);
        assertNull(client.t);
    }

    @Test
    public void mismatchAndFailureStatusReachTheFailureListener() {
        a client = client();

        new ServiceConnectTask(client, 0, binder("other.IService"), null).run();
        new ServiceConnectTask(client, 7, null, null).run();

        assertEquals(List.of("failed 8", "failed 7"), events);
        assertEquals(2, client.state);
    }
}
