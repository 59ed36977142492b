/*
 * Adapts SimpleArrayMap to java.util.Map by supplying the hooks that MapCollections uses to build
 * the key, value and entry views. One anonymous MapCollections instance is built on the first view
 * request and then reused. Each of its hooks calls straight back into this map's index-based
 * methods, so changes made through a view land in the same arrays.
 */
package unnamed;

import android.support.v4.util.SimpleArrayMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A Map backed by SimpleArrayMap's flat array; the collection views all write back into this map.
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    /**
     * Shared by entrySet, keySet and values, and stays null until one of them is first called.
     */
    MapCollections<K, V> collectionView;

    private MapCollections<K, V> getCollectionView() {
        if (collectionView == null) {
            // Collection views are created lazily on first use
            collectionView = new MapCollections<K, V>() {
                @Override
                protected int colSize() {
                    return size();
                }

                @Override
                protected Object colGetEntry(int index, int offset) {
                    // Keys and values alternate in one array: entry 3 has its key at index 6 and
                    // its value at index 7, so offset 0 is the key and offset 1 the value.
                    return offset == 0 ? keyAt(index) : valueAt(index);
                }

                @Override
                protected int colIndexOfKey(Object key) {
                    return indexOfKey(key);
                }

                // Values are not indexed, so this scans in index order and returns the first
                // match. It compares with equals, or checks for null when the value is null, and
                // returns -1 when nothing matches.
                @Override
                protected int colIndexOfValue(Object value) {
                    for (int i = 0; i < size(); i++) {
                        if (value == null ? valueAt(i) == null : value.equals(valueAt(i))) {
                            return i;
                        }
                    }
                    return -1;
                }

                // Hands MapCollections the outer map rather than the anonymous helper.
                @Override
                protected Map colGetMap() {
                    return ArrayMap.this;
                }

                @Override
                protected void colPut(K key, V value) {
                    put(key, value);
                }

                @Override
                protected V colSetValue(int index, V value) {
                    return setValueAt(index, value);
                }

                @Override
                protected void colRemoveAt(int index) {
                    removeAt(index);
                }

                @Override
                protected void colClear() {
                    clear();
                }

            };
        }
        return collectionView;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Growing once to the combined size avoids repeated array reallocation while entries are
        // put one by one. Duplicate keys simply overwrite, so the reserved room can exceed the
        // final size.
        ensureCapacity(size() + map.size());
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Delegates to MapCollections' static containsAll with this map as the target.
     */
    public boolean containsAllItems(Collection<?> items) {
        return MapCollections.containsAll(this, items);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollectionView().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollectionView().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollectionView().getValues();
    }

}
