package unnamed;

/** Four values handed together to a handler; what each slot holds depends on the handler. */
public final class ValueHolder {
    public final Object first;
    public final Object second;
    public final Object third;
    public Object fourth;

    public ValueHolder(Object first, Object second, Object third, Object fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
