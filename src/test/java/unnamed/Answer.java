package unnamed;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import online.qridify.twces.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/** Records what a handler answers, as the host would receive it. */
final class Answer implements ChannelResult {
    final List<Object> values = new ArrayList<>();
    String error;
    Object details;
    boolean notImplemented;
    int count;

    @Override
    public void success(Object value) {
        values.add(value);
        count++;
    }

    @Override
    public void error(String code, String message, Object details) {
        error = code;
        this.details = details;
        count++;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        count++;
    }

    Object value() {
        return values.get(values.size() - 1);
    }

    /** Calls a channel of the activity as the host does. */
    static Answer call(MainActivity activity, String channel, String method, Object arguments) {
        Answer answer = new Answer();
        activity.handlers.get(channel).onMethodCall(new ChannelCall(method, arguments), answer);
        return answer;
    }

    /** Runs the main looper until this has that many answers. */
    void await(int answers) throws InterruptedException {
        for (int i = 0; i < 1000 && count < answers; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
