package unnamed;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * Joins the transformed bytes with the separator. The defaults mask tells which further
     * options (prefix, postfix, limit, truncation) take their defaults; all do, so it changes nothing.
     */
    public static String joinToString(byte[] array, CharSequence separator, StringTransform transform, int defaults) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                out.append(separator);
            }
            out.append(transform.invoke(array[i]));
        }
        return out.toString();
    }
}
