/*
 * A tag with a map of named parameters.
 */
package unnamed;

import java.util.Map;

public class Payload {
    /**
     * 族类
     */
    public String tag;

    /**
     * 参数
     */
    public Map<String, Object> params;
}
