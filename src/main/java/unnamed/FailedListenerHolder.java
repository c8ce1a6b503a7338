package unnamed;

import com.google.android.gms.common.internal.BaseGmsClient.BaseOnConnectionFailedListener;

/** Holds the listener that a client tells when it fails to connect. */
public final class FailedListenerHolder {
    public final Object listener;

    public FailedListenerHolder(BaseOnConnectionFailedListener listener) {
        this.listener = listener;
    }
}
