package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Writes values to a stream as text. */
public final class TextSerializer {
    private TextSerializer() {
    }

    /** Writes the value as UTF-8 text, then closes the stream. */
    public static void writeValue(Object value, OutputStream out) throws IOException {
        try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            writer.write(String.valueOf(value));
        }
    }
}
