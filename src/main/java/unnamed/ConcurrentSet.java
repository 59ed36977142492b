/*
 * A thread-safe set kept as the keys of a ConcurrentHashMap, each mapped to the shared PRESENT
 * marker; add and remove get their result from the map's previous value.
 */
package unnamed;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentSet<E> {
    private static final Object PRESENT = new Object();
    private ConcurrentHashMap<E, Object> map = new ConcurrentHashMap<>();

    public Enumeration<E> elements() {
        return this.map.keys();
    }

    public int size() {
        return this.map.size();
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    public boolean add(E e) {
        // put returns null only when the key was absent, so adding a duplicate leaves the set
        // unchanged and returns false.
        return this.map.put(e, PRESENT) == null;
    }

    public boolean remove(Object o) {
        return this.map.remove(o) == PRESENT;
    }

    public void clear() {
        this.map.clear();
    }
}
