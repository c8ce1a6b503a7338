package unnamed;

/** Receives the reply to a message sent to the host. */
public interface MessageReply {
    void onMessageReply(Object message);
}
