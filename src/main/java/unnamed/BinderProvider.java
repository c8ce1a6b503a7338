package unnamed;

import android.os.IBinder;

/** Gives the binder of a service. */
public interface BinderProvider {
    IBinder getBinder();
}
