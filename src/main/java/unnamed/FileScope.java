package unnamed;

import java.io.Closeable;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** A file that can be written until the scope is closed. */
public class FileScope implements Closeable {
    public final File file;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public FileScope(File file) {
        this.file = file;
    }

    @Override
    public void close() {
        closed.set(true);
    }
}
