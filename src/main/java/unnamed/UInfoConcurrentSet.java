/*
 * Thread-safe set made from the keys of a ConcurrentHashMap, each mapped to the one shared PRESENT
 * marker; elements enumerates the keys without locking.
 */
package unnamed;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class UInfoConcurrentSet<E> {
    private ConcurrentHashMap<E, Object> map;
    private static final Object PRESENT = new Object();

    public UInfoConcurrentSet() {
        map = new ConcurrentHashMap<E, Object>();
    }

    public Enumeration<E> elements() {
        return map.keys();
    }

    public boolean isEmpty() {
        return (map.isEmpty() == true);
    }

    public boolean add(E e) {
        // put returns null only for a new key, so a duplicate returns false; a null element throws
        // NullPointerException.
        return map.put(e, PRESENT) == null;
    }

    public void addAll(UInfoConcurrentSet<E> cs) {
        if (cs != null) {
            map.putAll(cs.map);
        }
    }

    public void clear() {
        map.clear();
    }
}
