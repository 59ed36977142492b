package unnamed;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Entry, key and value views over a map whose entries are addressed by index, such as ArrayMap.
 * The views read and write through the col* methods, so a change on either side shows on the other.
 */
abstract class MapCollections<K, V> {
    private Set<Map.Entry<K, V>> entrySet;
    private Set<K> keySet;
    private Collection<V> values;

    protected abstract int colSize();

    /**
     * offset 0 gives the key of entry index, offset 1 its value.
     */
    protected abstract Object colGetEntry(int index, int offset);

    protected abstract int colIndexOfKey(Object key);

    protected abstract int colIndexOfValue(Object value);

    protected abstract Map<K, V> colGetMap();

    protected abstract void colPut(K key, V value);

    protected abstract V colSetValue(int index, V value);

    protected abstract void colRemoveAt(int index);

    protected abstract void colClear();

    public static boolean containsAll(Map<?, ?> map, Collection<?> items) {
        for (Object item : items) {
            if (!map.containsKey(item)) {
                return false;
            }
        }
        return true;
    }

    public Set<Map.Entry<K, V>> getEntrySet() {
        if (entrySet == null) {
            entrySet = new AbstractSet<Map.Entry<K, V>>() {
                @Override
                public Iterator<Map.Entry<K, V>> iterator() {
                    return new IndexIterator<Map.Entry<K, V>>() {
                        @Override
                        Map.Entry<K, V> get(int index) {
                            return new IndexEntry(index);
                        }
                    };
                }

                @Override
                public int size() {
                    return colSize();
                }

                @Override
                public boolean contains(Object o) {
                    if (!(o instanceof Map.Entry)) {
                        return false;
                    }
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
                    int index = colIndexOfKey(entry.getKey());
                    return index >= 0 && equal(colGetEntry(index, 1), entry.getValue());
                }

                @Override
                public void clear() {
                    colClear();
                }
            };
        }
        return entrySet;
    }

    public Set<K> getKeySet() {
        if (keySet == null) {
            keySet = new AbstractSet<K>() {
                @Override
                public Iterator<K> iterator() {
                    return new IndexIterator<K>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        K get(int index) {
                            return (K) colGetEntry(index, 0);
                        }
                    };
                }

                @Override
                public int size() {
                    return colSize();
                }

                @Override
                public boolean contains(Object o) {
                    return colIndexOfKey(o) >= 0;
                }

                @Override
                public boolean containsAll(Collection<?> items) {
                    return MapCollections.containsAll(colGetMap(), items);
                }

                @Override
                public boolean remove(Object o) {
                    int index = colIndexOfKey(o);
                    if (index >= 0) {
                        colRemoveAt(index);
                        return true;
                    }
                    return false;
                }

                @Override
                public void clear() {
                    colClear();
                }
            };
        }
        return keySet;
    }

    public Collection<V> getValues() {
        if (values == null) {
            values = new AbstractCollection<V>() {
                @Override
                public Iterator<V> iterator() {
                    return new IndexIterator<V>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        V get(int index) {
                            return (V) colGetEntry(index, 1);
                        }
                    };
                }

                @Override
                public int size() {
                    return colSize();
                }

                @Override
                public boolean contains(Object o) {
                    return colIndexOfValue(o) >= 0;
                }

                @Override
                public boolean remove(Object o) {
                    int index = colIndexOfValue(o);
                    if (index >= 0) {
                        colRemoveAt(index);
                        return true;
                    }
                    return false;
                }

                @Override
                public void clear() {
                    colClear();
                }
            };
        }
        return values;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Walks the entries by index; remove() takes out the entry last returned.
     */
    private abstract class IndexIterator<T> implements Iterator<T> {
        private int size = colSize();
        private int index;
        private boolean canRemove;

        abstract T get(int index);

        @Override
        public boolean hasNext() {
            return index < size;
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            canRemove = true;
            return get(index++);
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            colRemoveAt(--index);
            size--;
            canRemove = false;
        }
    }

    /**
     * The entry at one index; setValue writes into the map.
     */
    private final class IndexEntry implements Map.Entry<K, V> {
        private final int index;

        IndexEntry(int index) {
            this.index = index;
        }

        @SuppressWarnings("unchecked")
        @Override
        public K getKey() {
            return (K) colGetEntry(index, 0);
        }

        @SuppressWarnings("unchecked")
        @Override
        public V getValue() {
            return (V) colGetEntry(index, 1);
        }

        @Override
        public V setValue(V value) {
            return colSetValue(index, value);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> other = (Map.Entry<?, ?>) o;
            return equal(getKey(), other.getKey()) && equal(getValue(), other.getValue());
        }

        @Override
        public int hashCode() {
            Object key = getKey();
            Object value = getValue();
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }

        @Override
        public String toString() {
            return getKey() + "=" + getValue();
        }
    }
}
