/*
 * Stores each pub's menu as a JSON string in pub_menu, and keeps a parsed list of PubPayload from
 * MessageCodec.parseMenuItems in a HashMap keyed by pubUid. loadMenus fills the map from the
 * table, addMenu writes the string and refreshes the parsed list, and getMenu reads only the map.
 * Content that is empty, or that parses to null, stays in the database but is never cached.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PubMenuTable {
    final PubDBService dbHelper;
    // in-memory cache of parsed menus keyed by pubUid
    private HashMap<Long, ArrayList<PubPayload>> menus;

    public PubMenuTable(PubDBService mDBService){
        dbHelper = mDBService;
        menus = new HashMap<>();
    }

    /**
     * Each list is emptied before the map is cleared, so callers still holding a list from getMenu
     * see it become empty.
     */
    public synchronized void clearCache() {
        for (Map.Entry<Long, ArrayList<PubPayload>> entry : menus.entrySet()) {
            ArrayList<PubPayload> list = entry.getValue();
            if (list != null) {
                list.clear();
            }
        }

        menus.clear();
    }

    public synchronized void loadMenus() {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {

            return;
        }
        Cursor cursor = dbHelper.database.query("pub_menu", null, null, null, null, null, null);
        if (cursor == null) {
            PubLog.debug("DBService.loadMenus, cursor == null for table pub_menu");
            return;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        cursor.moveToFirst();

        int col_pubid = cursor.getColumnIndex("pubUid");
        int col_msg = cursor.getColumnIndex("json");

        // Without a pubUid column nothing can be keyed, so no menus are cached.
        if (col_pubid < 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        do {
            long pubId = cursor.getLong(col_pubid);
            String content = cursor.getString(col_msg);

            // continue inside a do-while jumps to the while condition, so moveToNext still runs
            // and the loop moves on.
            if (content == null || TextUtils.isEmpty(content) ) {
                continue;
            }

            ArrayList<PubPayload> items = MessageCodec.parseMenuItems(content);
            if (items != null) {
                menus.put(pubId, items);
            }
        } while(cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
        }
        PubLog.info("DBService.loadMenus.loadPubInfos, size=" + menus.size());
    }

    public synchronized void addMenu(long pubId, String content) {
        if (dbHelper.database == null || !dbHelper.database.isOpen()) {
            return;
        }

        ArrayList<PubPayload> mInfo = menus.get(pubId);
        // The branch is chosen from the cache; replace also covers a row that exists in the table
        // but was never cached.
        if (mInfo == null) {
            ContentValues cv = new ContentValues();
            cv.put("pubUid", pubId);
            cv.put("json", content);

            try {
                // The row is written before parsing, so unparseable content is stored but leaves
                // the cache without an entry for this pub.
                dbHelper.database.replace("pub_menu", null, cv);

                ArrayList<PubPayload> items = MessageCodec.parseMenuItems(content);
                if (items != null) {
                    menus.put(pubId, items);
                }
            } catch (Exception ex) {
                PubLog.info("DBService.addMenu, ex=" + ex.toString());
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("pubUid", pubId);
            cv.put("json", content);

            try {
                String whereClause = "pubUid=?";
                dbHelper.database.update("pub_menu", cv, whereClause, new String[]{Long.toString(pubId)});

                // If parsing returns null, the old cached menu is kept even though the table now
                // holds the new content.
                ArrayList<PubPayload> items = MessageCodec.parseMenuItems(content);
                if (items != null) {
                    ArrayList<PubPayload> oldItems = menus.get(pubId);
                    // The previous list is cleared, not just replaced, so anyone holding it sees
                    // it emptied.
                    if (oldItems != null) {
                        oldItems.clear();
                    }
                    menus.remove(pubId);
                    menus.put(pubId, items);
                }
            } catch (Exception ex) {
                PubLog.info("DBService.addMenu, ex=" + ex.toString());
            }
        }
    }

    /**
     * Not synchronized; reads only the map and returns null for pubs with no cached menu.
     */
    public ArrayList<PubPayload> getMenu(long pubId) {
        if (menus.containsKey(pubId)) {
            return menus.get(pubId);
        }

        return null;
    }

}
