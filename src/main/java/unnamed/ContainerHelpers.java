package unnamed;

/**
 * Array sizing and searching for SparseArrayCompat.
 */
class ContainerHelpers {
  static final int[] EMPTY_INTS = new int[0];
  static final Object[] EMPTY_OBJECTS = new Object[0];

  /**
   * A capacity for at least need ints that fills an allocation of a power of two bytes, less the
   * array header (12 bytes).
   */
  static int idealIntArraySize(int need) {
    int bytes = need * 4;
    for (int i = 4; i < 32; i++) {
      if (bytes <= (1 << i) - 12) {
        return ((1 << i) - 12) / 4;
      }
    }
    return need;
  }

  /**
   * Binary search in the first size entries of a sorted array: the key's index, or the bitwise
   * complement of the index where it would be inserted.
   */
  static int binarySearch(int[] array, int size, int value) {
    int lo = 0;
    int hi = size - 1;
    while (lo <= hi) {
      int mid = (lo + hi) >>> 1;
      int midVal = array[mid];
      if (midVal < value) {
        lo = mid + 1;
      } else if (midVal > value) {
        hi = mid - 1;
      } else {
        return mid;
      }
    }
    return ~lo;
  }
}
