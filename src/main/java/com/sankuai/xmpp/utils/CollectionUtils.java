/*
 * Small null-tolerant helpers for creating, sizing, converting and refilling collections.
 */
package com.sankuai.xmpp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class CollectionUtils {

    public static <K, V> ConcurrentHashMap<K, V> newConcurrentMap() {
        return new ConcurrentHashMap<K, V>();
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    /**
     * Returns a new mutable ArrayList holding the arguments in order; no arguments give an empty
     * list.
     */
    public static <E> ArrayList<E> listOf(E... elements) {
        ArrayList<E> result = newArrayList();
        Collections.addAll(result, elements);
        return result;
    }

    /**
     * Unboxes each element in the collection's iteration order; a null element throws
     * NullPointerException.
     */
    public static long[] toLongArray(Collection<Long> collection) {
        Object[] tmp = collection.toArray();
        long[] ids = new long[tmp.length];
        for (int i = 0, length = ids.length; i < length; i++) {
            ids[i] = (Long) tmp[i];
        }
        return ids;
    }

    public static boolean isEmpty(Collection<?> collection) {
        if (collection == null) {
            return true;
        }
        return collection.isEmpty();
    }

    public static int sizeOf(Collection<?> collection) {
        if (collection == null) {
            return 0;
        }
        return collection.size();
    }

    /**
     * Clears dest and refills it from source, returning dest, so a null or empty source leaves
     * dest empty. A null dest returns source itself rather than a copy, so the result may be null.
     */
    public static <T> Collection<T> replaceContents(Collection<T> dest, Collection<T> source) {
        if (dest != null) {
            dest.clear();
            if (!isEmpty(source)) {
                dest.addAll(source);
            }
            return dest;
        } else {
            return source;
        }
    }
}
