package unnamed;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

/** Writes one value through a JsonObjectWriter. */
public interface ObjectEncoder {
    void encode(Object value, JsonObjectWriter writer) throws IOException, EncodingException;
}
