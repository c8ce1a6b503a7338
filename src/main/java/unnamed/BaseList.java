package unnamed;

import java.util.AbstractList;

/** The base of the primitive lists. */
public abstract class BaseList extends AbstractList<Integer> {
}
