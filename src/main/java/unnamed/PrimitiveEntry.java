package unnamed;

import java.security.GeneralSecurityException;

public final class PrimitiveEntry {
	public final String keyType;
	public final Class primitiveClass;
	public final MaterialType keyFormat;

	public PrimitiveEntry(String keyType, Class primitiveClass, MaterialType keyFormat) {
		this.keyType = keyType;
		this.primitiveClass = primitiveClass;
		this.keyFormat = keyFormat;
	}

	public final Object createPrimitive(KeyBytes keyManager) throws GeneralSecurityException {
		PrefixMode prefix = PrefixMode.RAW;
		String type = keyType;
		MaterialType format = keyFormat;
		KeySerialization serialization = KeySerialization.create(type, keyManager, format, prefix, null);
		CryptoKey key = SerializationRegistry.GLOBAL.parseKey(serialization);
		return PrimitiveRegistry.GLOBAL.getPrimitive(key, primitiveClass);
	}
}
