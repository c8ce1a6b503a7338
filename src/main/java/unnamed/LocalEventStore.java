/*
 * Opens events.db at schema version 1. On first creation it builds tables for transport contexts,
 * events and dropped events, plus a single-row global state seeded with the current wall-clock
 * time from its clock. getDatabase returns the writable database, which creates or opens the file
 * on first use.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.datatransport.runtime.time.Clock;

/** The app's database of events waiting for upload, with the clock that stamps them. */
public final class LocalEventStore extends SQLiteOpenHelper {
    public final Clock clock = System::currentTimeMillis;

    public LocalEventStore(Context context) {
        super(context, "events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY,"
                + " context_id INTEGER NOT NULL REFERENCES transport_contexts(_id))");
        db.execSQL("CREATE TABLE log_event_dropped (_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)");
        // Seeds the only row of global_log_event_state, so the last metrics upload time starts at
        // the database's creation time.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[] {clock.getTime()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }
}
