/*
 * Lazily created single instance that maps four screen type labels to integer codes. getCode looks
 * up a code by label. getName scans the entries for a matching code.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 屏幕类型映射
 *
 */

public class ScreenTypeMap {

    public static ScreenTypeMap instance;
    private HashMap<String, Integer> typeMap;

    private ScreenTypeMap() {
        typeMap = new HashMap<String, Integer>();
        typeMap.put("不限", 0);
        typeMap.put("电视", 1);
        typeMap.put("投影", 2);
        typeMap.put("投影或电视", 12);
    }

    /**
     * The instance is built on the first call and reused by all later calls.
     */
    public static ScreenTypeMap getInstance() {
        if (instance == null) {
            instance = new ScreenTypeMap();
        }

        return instance;
    }

    public Integer getCode(String name) {
        // Returns null for a label that is not among the four.
        return typeMap.get(name);
    }

    public String getName(Integer code) {
        String name = null;
        // getName returns the key of the first matching entry in HashMap iteration order, or null
        // when none matches.
        Iterator iterator = typeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() == code) {
                name = (String) entry.getKey();
                break;
            }
        }
        return name;
    }
}
