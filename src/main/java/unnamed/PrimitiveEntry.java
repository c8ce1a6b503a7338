/*
 * Builds a primitive of a fixed class from a serialized key of a fixed key type. createPrimitive
 * wraps the bytes as a RAW proto serialization, parses it into a Key through the global
 * serialization registry, then asks the global primitive registry for that key's primitive.
 */
package unnamed;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.ProtoKeySerialization;
import com.google.crypto.tink.ProtoKeySerialization.KeyMaterialType;
import com.google.crypto.tink.internal.MutablePrimitiveRegistry;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.protobuf.ByteString;

import java.security.GeneralSecurityException;

public final class PrimitiveEntry {
	public final String keyType;
	public final Class<?> primitiveClass;
	public final KeyMaterialType keyFormat;

	public PrimitiveEntry(String keyType, Class<?> primitiveClass, KeyMaterialType keyFormat) {
		this.keyType = keyType;
		this.primitiveClass = primitiveClass;
		this.keyFormat = keyFormat;
	}

	public final Object createPrimitive(ByteString serializedKey) throws GeneralSecurityException {
		// RAW output prefix and a null id requirement, so the parsed key carries no id prefix.
		ProtoKeySerialization serialization = ProtoKeySerialization.create(keyType, serializedKey, keyFormat,
				ProtoKeySerialization.OutputPrefixType.RAW, null);
		// Parsing grants secret key access, and it throws GeneralSecurityException if no parser
		// matches the key type or format.
		Key key = MutableSerializationRegistry.globalInstance().parseKey(serialization, InsecureSecretKeyAccess.get());
		return MutablePrimitiveRegistry.globalInstance().getPrimitive(key, primitiveClass);
	}
}
