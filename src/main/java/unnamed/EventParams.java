package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that go with a tracked event.
 */
public class EventParams {
    final Map<String, Object> values = new HashMap<String, Object>();

    public static EventParams of(String key, Object value) {
        EventParams params = new EventParams();
        params.values.put(key, value);
        return params;
    }
}
