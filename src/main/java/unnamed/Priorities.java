package unnamed;

/** How urgently the events of a context are uploaded; stored as the ordinal. */
public enum Priorities {
    DEFAULT, VERY_LOW, HIGHEST;

    public static Priorities fromValue(int value) {
        return values()[value];
    }
}
