package unnamed;

/**
 * Maps int keys to values in parallel arrays sorted by key and searched by binary search. Deletion
 * only marks a slot, and gc() compacts later, so an index from keyAt or valueAt may change after
 * any put or delete.
 */
@SuppressWarnings("unchecked")
public class SparseArrayCompat<E> implements Cloneable {

  /**
   * Sentinel compared by identity; it is never returned to callers.
   */
  private static final Object deletedMarker = new Object();

  private boolean garbage = false;

  private int[] keys;
  private Object[] values;
  private int size;


  /**
   * Creates a new SparseArrayCompat mapping integers to Objects. By default, it
   * holds up to 10 mappings before having to increase its internal
   * capacity.   *
   */
  public SparseArrayCompat() {
    this(10);
  }

  /**
   * Creates a new SparseArrayCompat mapping integers to Objects.   *
   *
   *
   * @param initialCapacity
   *            the number of mappings that this SparseArrayCompat should hold
   *            before having to increase its internal capacity.
   */
  public SparseArrayCompat(int initialCapacity) {
    // Capacity 0 shares the empty arrays; the first put grows them.
    if (initialCapacity == 0) {
      this.keys = ContainerHelpers.EMPTY_INTS;
      this.values = ContainerHelpers.EMPTY_OBJECTS;
    } else {
      initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
      this.keys = new int[initialCapacity];
      this.values = new Object[initialCapacity];
    }
    this.size = 0;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#clone()
   */
  @SuppressWarnings("all")
  @Override
  public SparseArrayCompat<E> clone() {
    SparseArrayCompat<E> clone = null;
    try {
      // Copies both arrays so the clone's layout is independent; the stored values are shared.
      clone = (SparseArrayCompat<E>) super.clone();
      // Field keys is a new int[] returned from clone. At runtime the
      // type of the array will be the same as keys.
      clone.keys = this.keys.clone();
      // Field values is a new Object[] returned from clone. At runtime
      // the type of the array will be the same as values.
      clone.values = this.values.clone();
    } catch (CloneNotSupportedException cnse) {
      /* ignore */
    }
    return clone;
  }

  /**
   * Gets the Object mapped from the specified key, or <code>null</code> if no
   * such mapping has been made.   *
   *
   *
   * @param key
   */
  public E get(int key) {
    return getOrDefault(key, null);
  }

  /**
   * Gets the Object mapped from the specified key, or the specified Object if
   * no such mapping has been made.   *
   *
   *
   * @param key
   * @param valueIfKeyNotFound
   */
  public E getOrDefault(int key, E valueIfKeyNotFound) {
    int i = ContainerHelpers.binarySearch(keys, size, key);
    // A marked slot keeps its key in the sorted array, so the search can land on it.
    if (i < 0 || values[i] == deletedMarker) {
      return valueIfKeyNotFound;
    } else {
      return (E) values[i];
    }
  }

  /**
   * Removes the mapping from the specified key, if there was any.   *
   *
   *
   * @param key
   */
  public void delete(int key) {
    int i = ContainerHelpers.binarySearch(keys, size, key);
    if (i >= 0 && values[i] != deletedMarker) {
      values[i] = deletedMarker;
      garbage = true;
    }
  }

  /**
   * Alias for {@link #delete(int)}.   *
   *
   *
   * @param key
   */
  public void remove(int key) {
    delete(key);
  }

  /**
   * Removes the specified key and value at given index in array, if there was any. *
   * @param index
   */
  public void removeAtIndex(int index) {
    if (values[index] != deletedMarker) {
      values[index] = deletedMarker;
      garbage = true;
    }
  }

  /**
   * Moves live entries down in order, which keeps keys sorted, and nulls vacated values. For
   * example, keys [1,3,5] with 3 deleted become [1,5] with size 2.
   */
  private void gc() {
    int n = size;
    int o = 0;
    int[] keys = this.keys;
    Object[] values = this.values;

    for (int i = 0; i < n; i++) {
      Object val = values[i];
      if (val != deletedMarker) {
        if (i != o) {
          keys[o] = keys[i];
          values[o] = val;
          values[i] = null;
        }
        o++;
      }
    }

    garbage = false;
    size = o;
  }

  /**
   * Adds a mapping from the specified key to the specified value, replacing the
   * previous mapping from the specified key if there was one.   *
   *
   *
   * @param key
   * @param value
   */
  public void put(int key, E value) {
    int i = ContainerHelpers.binarySearch(keys, size, key);
    if (i >= 0) {
      values[i] = value;
    } else {
      i = ~i;
      // The new key falls exactly at a deleted slot, so reusing it keeps the order with no
      // shifting.
      if (i < size && values[i] == deletedMarker) {
        keys[i] = key;
        values[i] = value;
        return;
      }
      // Compacting only when full reclaims marked slots before the arrays grow.
      if (garbage && size >= keys.length) {
        gc();
        // Search again because indices may have changed.
        i = ~ContainerHelpers.binarySearch(keys, size, key);
      }
      if (size >= keys.length) {
        int n = ContainerHelpers.idealIntArraySize(size + 1);
        int[] nkeys = new int[n];
        Object[] nvalues = new Object[n];
        System.arraycopy(keys, 0, nkeys, 0, keys.length);
        System.arraycopy(values, 0, nvalues, 0, values.length);
        keys = nkeys;
        values = nvalues;
      }
      // Shifts the tail right by one to open slot i.
      if (size - i != 0) {
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
      }
      keys[i] = key;
      values[i] = value;
      size++;
    }
  }

  /**
   * Returns the number of key-value mappings that this SparseArrayCompat currently stores.   *
   *
   *
   */
  public int size() {
    if (garbage) {
      gc();
    }

    return size;
  }

  /**
   * Given an index in the range {@code 0...size()-1}, returns the key from the
   * {@code index}th key-value mapping that this SparseArrayCompat stores.   *
   *
   * @param index
   */
  public int keyAt(int index) {
    if (garbage) {
      gc();
    }
    return keys[index];
  }

  /**
   * Given an index in the range {@code 0...size()-1}, returns the value from the
   * {@code index}th key-value mapping that this SparseArrayCompat stores.   *
   *
   * @param index
   */
  public E valueAt(int index) {
    if (garbage) {
      gc();
    }
    return (E) values[index];
  }

  /**
   * Returns the index for which {@link #keyAt} would return the specified key,
   * or a negative number if the specified key is not mapped.   *
   *
   * @param key
   */
  public int indexOfKey(int key) {
    if (garbage) {
      gc();
    }
    return ContainerHelpers.binarySearch(keys, size, key);
  }

  /**
   * Removes all key-value mappings from this SparseArrayCompat.   *
   */
  public void clear() {
    // Only values are nulled; stale keys remain, but size bounds every search.
    int n = size;
    Object[] values = this.values;
    for (int i = 0; i < n; i++) {
      values[i] = null;
    }
    size = 0;
    garbage = false;
  }

  @Override
  public String toString() {
    if (size() <= 0) {
      return ("{}");
    }
    StringBuilder buffer = new StringBuilder(size * 28);
    buffer.append('{');
    // size() above has already compacted, so keyAt and valueAt here do no more gc.
    for (int i = 0; i < size; i++) {
      if (i > 0) {
        buffer.append(", ");
      }
      int key = keyAt(i);
      buffer.append(key);
      buffer.append('=');
      Object value = valueAt(i);
      if (value != this) {
        buffer.append(value);
      } else {
        buffer.append("(this Map)");
      }
    }
    buffer.append('}');
    return buffer.toString();
  }

}
