package unnamed;

/** Holds the event store that the database tasks work on. */
public final class EventStoreOwner {
    public final Object eventStore;

    public EventStoreOwner(LocalEventStore eventStore) {
        this.eventStore = eventStore;
    }
}
