package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listener that UInfoManager notifies of user-info, roster and config results; the int argument is
 * the result code of the request.
 */
public interface UInfoCallback {

    void onStringValues(int code, String attr, String detail, String value);

    void onKeyList(int code, ArrayList<UConfigItem> items);

    void onKeyListResult(int code, ArrayList<UConfigItem> items);

    void onRosterList(int code, ArrayList<RosterItem> items);

    void onLongValue(int code, long uid);

    void onLongUpdate(int code, long uid);

    void onUInfoMap(int code, HashMap<Long, UInfoItem> infos);

    void onUInfoUpdated(int code, long uid, UInfoItem info);

    void onCode(int code);

    void onRosterItem(int code, RosterItem item);

    void onParamMap(int code, Map<String, Object> params);

    void onUInfoList(String key, List<UInfoItem> items);
}
