package unnamed;

import kotlin.jvm.functions.Function1;

/** Writes a byte as lowercase hex with the given number of digits. */
public final class StringTransform implements Function1<Byte, CharSequence> {
    public final int width;

    public StringTransform(int width) {
        this.width = width;
    }

    @Override
    public CharSequence invoke(Byte value) {
        return String.format("%0" + width + "x", value & 0xff);
    }
}
