package unnamed;

/** Keeps a channel result until the task that answers it completes. */
public final class ResultHolder {
    public final Object result;

    public ResultHolder(ChannelResult result) {
        this.result = result;
    }
}
