/*
 * Null-tolerant helpers for collections and arrays: null counts as empty and as length zero, and
 * checkArrayLength turns a wrong array size into an IllegalStateException.
 */
package unnamed;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null ? true : collection.isEmpty();
    }

    public static <T> Collection<T> replaceAll(Collection<T> data1, Collection<T> data2) {
        // When data1 exists it is emptied, refilled in place and returned; only when data1 is null
        // is data2 itself returned, possibly null.
        if (data1 != null) {
            data1.clear();
            if (!isNullOrEmpty(data2)) {
                data1.addAll(data2);
            }
            return data1;
        }
        return data2;
    }

    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> int arrayLength(T[] array) {
        return array == null ? 0 : array.length;
    }

    public static <T> void checkArrayLength(T[] array, int expected) {
        int length = arrayLength(array);
        // An expected length of 0 can never pass, since a zero length throws first.
        if (length == 0 || length != expected) {
            throw new IllegalStateException("The array's length is 0 or not " + expected);
        }
    }

}
