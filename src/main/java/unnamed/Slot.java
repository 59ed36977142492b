/*
 * Holder with get and a put that reports success as a boolean.
 */
package unnamed;

public interface Slot<T> {
    T get();
    boolean put(T t);
}
