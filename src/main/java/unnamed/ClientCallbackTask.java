package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ServiceClient;

/** The answer of a service to a client's connection request, run as a callback. */
public abstract class ClientCallbackTask implements Runnable {
    public final ServiceClient gmsClient;
    public final int statusCode;
    public final Bundle bundle;

    protected ClientCallbackTask(ServiceClient client, int statusCode, Bundle bundle) {
        this.gmsClient = client;
        this.statusCode = statusCode;
        this.bundle = bundle;
    }

    /** Takes the bound service; false when it cannot be used. */
    public abstract boolean onServiceBound();

    public abstract void onFailure(ConnectionResult status);

    @Override
    public final void run() {
        if (statusCode != 0) {
            onFailure(new ConnectionResult(statusCode));
        } else if (!onServiceBound()) {
            onFailure(new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
        }
    }
}
