package unnamed;

/** Argument checks. */
public final class CryptoKey {
    private CryptoKey() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
