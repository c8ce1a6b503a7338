package unnamed;

public final class MapSizes {
    private MapSizes() {
    }

    /** The initial capacity at which a hash map holds this many entries without growing. */
    public static int capacity(int expectedSize) {
        return expectedSize < 3 ? expectedSize + 1 : (int) Math.ceil(expectedSize / 0.75);
    }
}
