package unnamed;

import android.util.LruCache;

/**
 * A least-recently-used cache capped at maxSize. Entries count one each unless a subclass sizes
 * them through bodySize.
 */
public class ClearableLruCache<K, V> extends LruCache<K, V> {

    public ClearableLruCache(int maxSize) {
        super(maxSize);
    }

    protected int bodySize(K key, V value) {
        return 1;
    }

    @Override
    protected int sizeOf(K key, V value) {
        return bodySize(key, value);
    }

    public void clear() {
        evictAll();
    }
}
