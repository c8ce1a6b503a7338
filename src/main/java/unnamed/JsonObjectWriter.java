/*
 * Streams values to a Writer through Android's JsonWriter, recursing through collections and maps
 * and handing any other type to an encoder looked up by exact class. Object encoders call back
 * into add(name, value) to write fields inside an object that this writer opens and closes. Value
 * encoders write a single value themselves. finish flushes the JsonWriter and the underlying
 * Writer so the written text reaches the destination.
 */
package unnamed;

import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/** Writes values as JSON: JSON's own types as they are, any other type through its encoder. */
public final class JsonObjectWriter {
    public final Writer writer;
    private final JsonWriter json;
    private final Map<Class<?>, ObjectEncoder> objectEncoders;
    private final Map<Class<?>, ObjectEncoder> valueEncoders;
    private final ObjectEncoder fallbackEncoder;
    private final boolean ignoreNullValues;

    public JsonObjectWriter(Writer writer, Map<Class<?>, ObjectEncoder> objectEncoders,
            Map<Class<?>, ObjectEncoder> valueEncoders, ObjectEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.writer = writer;
        this.json = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * JSON types are tested before the encoder maps, so an encoder registered for a Map or
     * Collection class is never reached. Lookup uses getClass, so a subclass of an encoded type
     * does not match. Example: a RequestPayload reaches the last branch, which opens an object;
     * its encoder adds "logRequest" with the list written as an array, and the object is closed.
     */
    public JsonObjectWriter add(Object value) throws IOException, EncodingException {
        if (value == null) {
            json.nullValue();
        } else if (value instanceof Boolean) {
            json.value((Boolean) value);
        } else if (value instanceof Number) {
            json.value((Number) value);
        } else if (value instanceof CharSequence) {
            json.value(value.toString());
        } else if (value instanceof Collection) {
            json.beginArray();
            for (Object item : (Collection<?>) value) {
                add(item);
            }
            json.endArray();
        } else if (value instanceof Map) {
            json.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                add(String.valueOf(entry.getKey()), entry.getValue());
            }
            json.endObject();
        } else if (valueEncoders.containsKey(value.getClass())) {
            valueEncoders.get(value.getClass()).encode(value, this);
        } else {
            json.beginObject();
            // With no object encoder for the class, the fallback throws EncodingException naming
            // that class.
            objectEncoders.getOrDefault(value.getClass(), fallbackEncoder).encode(value, this);
            json.endObject();
        }
        return this;
    }

    /** Writes a field of the object being written; a null value is left out when nulls are ignored. */
    public JsonObjectWriter add(String name, Object value) throws IOException, EncodingException {
        // The name is skipped as well, so the field is left out entirely; with ignoreNullValues
        // false, the field is written with a JSON null.
        if (value == null && ignoreNullValues) {
            return this;
        }
        json.name(name);
        return add(value);
    }

    public void finish() throws IOException {
        json.flush();
    }
}
