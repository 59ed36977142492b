/*
 * Mirrors the glist table (gid, jts, type and name per group) in a HashMap that serves all reads.
 * loadGList fills the map from rows of type 1. Each write method changes the table and the map
 * together, so getAllItems and getGListItem never query the database. Every method except the
 * constructor is synchronized on the table, so a write reaches both stores before another call
 * sees either.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GListTable {
	
	final ImDBService dbHelper;
	/**
	 * Changed only by loadGList and the write methods below. clear() empties it without touching
	 * the database.
	 */
	private HashMap<Long, GroupListItem> gListMap = null;
	
	public GListTable(ImDBService dbHelper) {
		this.dbHelper = dbHelper;
		gListMap = new HashMap<Long, GroupListItem>();
	}
	
	public synchronized void clear() {
		if (gListMap!=null) {
			gListMap.clear();
		}
	}
	
	/**
	 * Returns false only when the database is closed or no cursor comes back; an empty table or a
	 * missing gid column still counts as loaded. Rows are merged into the map without clearing it
	 * first.
	 */
	public synchronized boolean loadGList() {
		boolean result = false;
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			return result;
		}
		Cursor c = dbHelper.db.query("glist", null,
				"type=?", new String[] { Integer.toString(1) }
				,
				null, null, null, null);
		if (c == null) {
			ImLog.error("DBService.loadGList, cursor == null for table msg_info");
			return result;
		}
		if (c.getCount() == 0) {
			ImLog.error("DBService.loadGList, rows==0");
			c.close();
			result = true;
			return result;
		}
		c.moveToFirst();
		int col_gid = c.getColumnIndex("gid");
		int col_jts = c.getColumnIndex("jts");
		int col_type = c.getColumnIndex("type");
		int col_name = c.getColumnIndex("name");
		if (col_gid<0) {
			ImLog.error("DBService.loadGList, col_gid<0, return");
			c.close();
			result = true;
			return result;
		}
		do
		{
			GroupListItem item = new GroupListItem();
			item.gid = c.getLong(col_gid);
			item.jts = c.getLong(col_jts);
			item.type = c.getShort(col_type);
			item.name = c.getString(col_name);
			gListMap.put(item.gid, item);
		} while (c.moveToNext());
		if (c!=null) {
			c.close();
		}
		result = true;
		return result;
	}

	/**
	 * The map, not the database, decides between insert and update, so a gid that is stored but
	 * not loaded into the map is inserted again. Type 0 for a gid not in the map is only logged. A
	 * non-zero type caches the caller's object, even if the insert failed.
	 */
	public synchronized void addGListItem(GroupListItem item) {
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			return;
		}
		GroupListItem inMem = gListMap.get(item.gid);
		if (inMem == null) {
			if (item.type == 0) {
				ImLog.error("DBService.GListTable.addGListItem, no need add this group (type = 0) to glist db");
			} else {
				ContentValues values = new ContentValues();
				values.put("gid", item.gid);
				values.put("jts", item.jts);
				values.put("type", item.type);
				values.put("name", item.name);
				try
				{
					dbHelper.db.insert("glist",null,values);	
				}catch (Exception e) {
					ImLog.error("DBService.GListTable.addGListItem, ex=" + e.getMessage());
				}
				gListMap.put(item.gid, item);
			}
		} else {
			if (item.type != 0) {
				ContentValues values = new ContentValues();
				values.put("gid", item.gid);
				values.put("jts", item.jts);
				values.put("type", item.type);
				values.put("name", item.name);
				try
				{
					dbHelper.db.update("glist", values, "gid=?", 
							new String[] { Long.toString(item.gid)} );	
				}catch (Exception e) {
					ImLog.error("DBService.GListTable.addGListItem, ex=" + e.getMessage());
				}
				// The row and the cached entry both get the new name.
				inMem.jts = item.jts;
				inMem.type = item.type;
				inMem.name = item.name;
			} else {
				// type 0 means the group is no longer in the list
				try
				{
					dbHelper.db.delete("glist", "gid=?", new String[] { Long.toString(item.gid)});
				}catch (Exception e) {
					ImLog.error("DBService.GListTable.addGListItem, ex=" + e.getMessage());
				}
				gListMap.remove(item.gid);
			}
		}
	}
	
	/**
	 * The map entry is removed even when the database is closed, so map and table can differ
	 * afterwards.
	 */
	public synchronized void deleteGListItem(long gid) {
		if (gListMap.containsKey(gid)) {
			gListMap.remove(gid);			
		}
		if (dbHelper.db == null||!dbHelper.db.isOpen()) return;
		try
		{
			dbHelper.db.delete("glist", "gid=?", new String[]
					{ Long.toString(gid)});
		}catch (Exception e) {
			ImLog.error("DBService.GListTable.deleteGListItem, ex=" + e.getMessage());
		}
	}

	/**
	 * Builds a new list in HashMap iteration order, which is unspecified. The elements are the
	 * cached objects themselves.
	 */
	public synchronized ArrayList<GroupListItem> getAllItems()
	{
		ArrayList<GroupListItem> result = new ArrayList<GroupListItem>();

		for (Map.Entry<Long, GroupListItem> entry : gListMap
				.entrySet()) {
			result.add(entry.getValue());
		}

		return result;
	}

	public synchronized GroupListItem getGListItem(long gid) {
		GroupListItem groupListItem = null;
		if (gListMap.containsKey(gid)) 
			groupListItem = gListMap.get(gid);
		return groupListItem;
	}

	/**
	 * Null or empty input leaves both the table and the map as they were, so emptying the list
	 * needs clearGList.
	 */
	public synchronized void replaceGList(ArrayList<GroupListItem> glist) {
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			return;
		}
		if (glist==null||glist.isEmpty()) {
			return;
		}
		
		try
		{
			dbHelper.db.delete("glist", null, null);
		}catch (Exception e) {
			ImLog.error("DBService.GListTable.replaceGList, ex=" + e.getMessage());
		}		
		gListMap.clear();
		for (GroupListItem groupListItem : glist) {
			// When a gid appears more than once in glist, only its first occurrence is stored.
			if (!gListMap.containsKey(groupListItem.gid)) {
				try
				{
					ContentValues values = new ContentValues();
					values.put("gid", groupListItem.gid);
					values.put("jts", groupListItem.jts);
					values.put("type", groupListItem.type);
					values.put("name", groupListItem.name);
					dbHelper.db.insert("glist", null, values);
				}catch (Exception e) {
					ImLog.error("DBService.GListTable.replaceGList, ex=" + e.getMessage());
				}
				gListMap.put(groupListItem.gid, groupListItem);
			}
		}
	}
	
	/**
	 * The map is emptied even if the delete threw.
	 */
	public synchronized void clearGList() {
		if (dbHelper.db == null||!dbHelper.db.isOpen()) {
			return;
		}
		try{
			dbHelper.db.delete("glist", null, null);
		}catch (Exception e) {
			ImLog.error("DBService.GListTable.clearGList, ex=" + e.getMessage());
		}
		gListMap.clear();
	}

}
