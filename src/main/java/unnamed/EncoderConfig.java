package unnamed;

import com.google.firebase.encoders.EncodingException;

import java.util.HashMap;
import java.util.Map;

/** The app's encoders for the upload payload, by type. */
public final class EncoderConfig {
    /** Encoders that write a value as a JSON object, through its named fields. */
    public final Map<Class<?>, ObjectEncoder> objectEncoders = new HashMap<>();
    /** Encoders that write a value in place, as a plain JSON value. */
    public final Map<Class<?>, ObjectEncoder> valueEncoders = new HashMap<>();
    /** Used for a type with no encoder: it refuses the value. */
    public final ObjectEncoder fallbackEncoder = (value, writer) -> {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getName());
    };
    public final boolean ignoreNullValues;

    public EncoderConfig(boolean ignoreNullValues) {
        this.ignoreNullValues = ignoreNullValues;
        objectEncoders.put(RequestPayload.class,
                (value, writer) -> writer.add("logRequest", ((RequestPayload) value).logRequests));
    }
}
