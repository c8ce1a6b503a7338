/*
 * Abstract list of int values backed by a public array, with random access.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class IntArrayList extends BaseList implements RandomAccess {
   public int[] elements;

   public abstract void ensureCapacity(int minCapacity);

   public abstract int valueAt(int index);
}
