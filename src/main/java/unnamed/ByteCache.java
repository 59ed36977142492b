/*
 * LRU cache of byte arrays keyed by string, weighing each entry by its array length, with null
 * counting as zero.
 */
package unnamed;

class ByteCache extends ClearableLruCache<String, byte[]> {
    final SendCache owner;

    public ByteCache(SendCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int bodySize(String key, byte[] value) {
        return value == null ? 0 : value.length;
    }
}
