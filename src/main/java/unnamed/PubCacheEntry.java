/*
 * Plain holder for one cached value with its key, kind, size and timestamp.
 */
package unnamed;

/** 缓存数据 */
public class PubCacheEntry {

	public long timestamp = 0;
	public String key = null;
	public int kind = 0;
	public String value = null;
	public int size = 0;
}
