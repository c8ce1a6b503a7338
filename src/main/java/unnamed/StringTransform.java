package unnamed;

/** Writes a byte as lowercase hex with the given number of digits. */
public final class StringTransform {
    public final int width;

    public StringTransform(int width) {
        this.width = width;
    }

    public String invoke(byte value) {
        return String.format("%0" + width + "x", value & 0xff);
    }
}
