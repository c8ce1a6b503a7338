package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/** Keeps the device awake from the start of the work for an intent until it is complete. */
public final class WakefulIntents {
    private static final String EXTRA_ID = "unnamed.wakelock_id";
    private static final Map<Integer, PowerManager.WakeLock> LOCKS = new HashMap<>();
    private static int nextId = 1;

    private WakefulIntents() {
    }

    /** Takes a wake lock for the work of this intent and marks the intent with it. */
    public static synchronized void start(Context context, Intent intent) {
        int id = nextId++;
        intent.putExtra(EXTRA_ID, id);
        PowerManager.WakeLock lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "unnamed:wakeful");
        lock.acquire();
        LOCKS.put(id, lock);
    }

    /** Releases the wake lock taken for this intent, if it still holds one. */
    public static synchronized void complete(Intent intent) {
        PowerManager.WakeLock lock = LOCKS.remove(intent.getIntExtra(EXTRA_ID, 0));
        if (lock != null) {
            lock.release();
        }
    }
}
