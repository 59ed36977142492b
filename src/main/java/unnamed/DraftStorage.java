package unnamed;

/**
 * Key-value contract for persisting drafts of type T by string key.
 */
public interface DraftStorage<T> {
    void put(String key, T value);
    T get(String key);
    boolean remove(String key);
    boolean contains(String key);
}
