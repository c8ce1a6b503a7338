package unnamed;

import android.os.Bundle;

/** The answer of a service to a client's connection request, run as a callback. */
public abstract class ClientCallbackTask implements Runnable {
    /** The status code of a service that was bound but could not be used. */
    public static final int INTERNAL_ERROR = 8;

    public final com.google.android.gms.common.internal.a gmsClient;
    public final int statusCode;
    public final Bundle bundle;

    protected ClientCallbackTask(com.google.android.gms.common.internal.a client, int statusCode, Bundle bundle) {
        this.gmsClient = client;
        this.statusCode = statusCode;
        this.bundle = bundle;
    }

    /** Takes the bound service; false when it cannot be used. */
    public abstract boolean onServiceBound();

    public abstract void onFailure(ConnectionStatus status);

    @Override
    public final void run() {
        if (statusCode != 0) {
            onFailure(new ConnectionStatus(statusCode));
        } else if (!onServiceBound()) {
            onFailure(new ConnectionStatus(INTERNAL_ERROR));
        }
    }
}
