package unnamed;

/** Work that the event store runs against its database. */
public interface GuardedTask {
    Object runDatabaseTask();
}
