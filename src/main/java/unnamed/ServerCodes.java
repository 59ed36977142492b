/*
 * Holds one shared set of fixed integer codes. The instance initializer of an anonymous HashSet
 * subclass fills it once, when the class loads, and it is then looked up by value.
 */
package unnamed;

import java.util.HashSet;

public class ServerCodes {
    public static final HashSet<Integer> codes = new HashSet<Integer>() {
        {
            this.add(Integer.valueOf(26279937));
            this.add(Integer.valueOf(26279938));
            this.add(Integer.valueOf(26279939));
            this.add(Integer.valueOf(26279940));
            this.add(Integer.valueOf(26279960));
            this.add(Integer.valueOf(26279964));
            this.add(Integer.valueOf(26280239));
            this.add(Integer.valueOf(26280240));
            this.add(Integer.valueOf(26280237));
            this.add(Integer.valueOf(26280238));
        }
    };
}
