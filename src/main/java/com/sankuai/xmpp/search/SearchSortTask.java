/*
 * Sorts a copy of a search list in the background and writes the new order back into the live list
 * only if it is still current. The query, its pinyin form and two regex patterns are static,
 * shared by every task and set by updateQuery, so that call must come before a task runs.
 * sortItems first caches pinyin and match points on the shared item objects. It then orders type 5
 * lists by member summary and name, and all other types by name, with ties going to the newest
 * cts. applyResults drops the result if the list size changed or a newer task of the same type was
 * started.
 */
package com.sankuai.xmpp.search;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileSizeFormatter;
import com.sankuai.xmpp.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import roboguice.util.SafeAsyncTask;

/**
 * 搜索结果异步排序
 *
 */
class SearchSortTask extends SafeAsyncTask {
    //最后一次提交任务的时间
    private static final HashMap<Integer, Long> taskTimes = new HashMap<Integer, Long>();
    /**
     * Stored in lower case by updateQuery; the name comparisons check it against the item names.
     */
    private static String query;
    private static String pinyinQuery;
    /**
     * Built from the query followed by a word boundary, so a name or member summary matches only
     * where the query ends at a word edge.
     */
    private static Pattern queryPattern;
    private static Pattern pinyinPattern;
    /**
     * 待排序的数据列表
     */
    private final List<SearchItem> items;
    /**
     * Picks the matching and comparison branches (2, 5, 11 and 14 are handled specially) and keys
     * the per-type entry in taskTimes.
     */
    final Integer type;
    /**
     * 任务开始时间
     */
    private final long startTime;
    /**
     * 待处理的数据列表
     */
    private final List<SearchItem> snapshot;
    /**
     * Receives notifyDataSetChanged once the sorted order is copied back.
     */
    private BaseAdapter adapter;


    @Override
    public Object call() {
        // SafeAsyncTask runs call in the background and hands its return value to onSuccess.
        return sortItems();
    }

    @Override
    protected void onSuccess(Object t) {
        applyResults((List) t);
    }

    public SearchSortTask(List<SearchItem> items, int type, BaseAdapter adapter) {
        this.items = items;
        this.adapter = adapter;
        this.type = type;
        // Storing this start time overwrites the entry of any earlier task of the same type, which
        // marks that older task as stale.
        startTime = System.currentTimeMillis();
        taskTimes.put(type, startTime);
        // The sort reorders this copy, not the list the adapter shows; the item objects are
        // shared, so pinyin and match points are written onto the live items.
        snapshot = new ArrayList<SearchItem>(items);
    }

    /**
     * 预处理，计算节省时间
     */
    private void computeMatchPoints() {
        for (SearchItem item : snapshot) {
            // Pinyin is computed once per item and cached on it; the short form is kept only for
            // types 2 and 11.
            if (item.namePinyin == null) {
                String[] pinyinPair = PinyinUtils.getPinyinPair(item.name);
                if (pinyinPair != null) {
                    item.namePinyin = pinyinPair[0];
                    if (type == 2 || type == 11) {
                        item.namePinyinShorts = pinyinPair[1];
                    }
                }
            }

            //群成员排列
            if (type == 5 && item.memberPinyin == null) {
                item.memberPinyin = PinyinUtils.toPinyin(item.getMemberSummary());
            }

            // For type 5, match points are recomputed on every run, against the member summary
            // when the room has members and against the name otherwise.
            if (type == 5) {
                if (!item.roomMembers.isEmpty()) {
                    item.matchPoints = FileSizeFormatter.getMatchPoints(query, item.getMemberSummary(), true);
                } else {
                    item.matchPoints = FileSizeFormatter.getMatchPoints(query, item.name, true);
                }
            }
            else if (type == 14 || type == 11) {
                // For types 14 and 11, an item that already has match points keeps them, so each
                // item is scored once.
                if (item.matchPoints != null) {
                    continue;
                }
                item.matchPoints = FileSizeFormatter.getMatchPoints(query, item.name, true);
            }
        }
    }

    /**
     * 对快照列表进行排列
     *
     * @return 快照列表
     */
    public List sortItems() {
        long start = System.currentTimeMillis();
        computeMatchPoints();
        long end = System.currentTimeMillis();
        DxLog.logForObject(this, "SortTask.preProcessData, type:" + type + ",size:" + snapshot.size() +
                ",time:" + (end - start));
        // Collections.sort is stable, so items the comparator ranks equal keep their snapshot
        // order.
        Collections.sort(snapshot, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((SearchItem) lhs, (SearchItem) rhs);
            }

            private int compareItems(SearchItem lhs, SearchItem rhs) {
                return type == 5 ? compareByMember(lhs, rhs)
                        : compareByName(lhs, rhs);
            }


        });
        return snapshot;
    }

    /**
     * 任务执行完毕，采用排序后的快照列表，更新ui
     *
     * @param sortedList 排序过的列表
     */
    protected void applyResults(List sortedList) {
        //排序过程数据没有改变
        boolean unChanged = items.size() == sortedList.size();
        //没有新的同类型任务
        boolean noNewTask = taskTimes.get(type) == startTime;

        // Both checks must pass. For example, if task A of a type starts at 100 and task B of the
        // same type at 150, taskTimes holds 150, so A's result is discarded and only B updates the
        // list.
        if (unChanged && noNewTask) {
            items.clear();
            items.addAll(sortedList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * by name
     *
     * @param lhs lhs
     * @param rhs rhs
     * @return -1,0,1
     */
    final int compareByName(SearchItem lhs, SearchItem rhs) {
        // Tiers are tried in order: exact name match with the query, then substring match, then
        // full pinyin equal to the pinyin query, then short pinyin equal to the raw query. Ties at
        // any tier fall back to time. For query "li", "li" beats "lily", while "lily" and "ali"
        // both contain it and are ordered by cts.
        int ret = -1;
        // 两个都为原始匹配的消息
        if (FileSizeFormatter.textEquals(lhs.name, rhs.name)) ret = compareByTime(lhs, rhs);
        else if (FileSizeFormatter.textEquals(lhs.name, query)) ret = -1;
        else if (FileSizeFormatter.textEquals(rhs.name, query)) ret = 1;
            // 两个都为半字匹配的消息
        else if (FileSizeFormatter.containsText(lhs.name, query) && FileSizeFormatter.containsText(rhs.name, query))
            ret = compareByTime(lhs, rhs);
            // lhs.name子字符为query时优先
        else if (FileSizeFormatter.containsText(lhs.name, query)) ret = -1;
        else if (FileSizeFormatter.containsText(rhs.name, query)) ret = 1;
            // 两个都为原始匹配拼音
        else if (FileSizeFormatter.textEquals(lhs.namePinyin, rhs.namePinyin)) ret = compareByTime(lhs, rhs);
        else if (FileSizeFormatter.textEquals(lhs.namePinyin, pinyinQuery)) ret = -1;
        else if (FileSizeFormatter.textEquals(rhs.namePinyin, pinyinQuery)) ret = 1;
            // 两个都为简拼匹配，且拼音相同
        else if (FileSizeFormatter.textEquals(lhs.namePinyinShorts, rhs.namePinyinShorts))
            ret = compareByTime(lhs, rhs);
        else if (FileSizeFormatter.textEquals(lhs.namePinyinShorts, query)) ret = -1;
        else if (FileSizeFormatter.textEquals(rhs.namePinyinShorts, query)) ret = 1;
            // 其余情况按时间排列
        else ret = compareByTime(lhs, rhs);
        return ret;
    }

    /**
     * by member
     *
     * @param lhs
     * @param rhs
     * @return -1,0,1
     */
    final int compareByMember(SearchItem lhs, SearchItem rhs) {

        // Four tiers in order: full query match, partial match, full pinyin match, partial pinyin
        // match. Each tier leaves ties to compareByTime, and items matching no tier are also
        // ordered by time.
        final String lhs_member_nick = lhs.getMemberSummary();
        final String rhs_member_nick = rhs.getMemberSummary();
        final String lhs_name = lhs.name != null ? lhs.name.toLowerCase() : null;
        final String rhs_name = rhs.name != null ? rhs.name.toLowerCase() : null;
        final String query_str = query;

        // 匹配查询query
        final boolean lhs_isQueryChar = (lhs_member_nick != null ? queryPattern.matcher(lhs_member_nick).find() : false)
                | (lhs_name != null ? queryPattern.matcher(lhs_name).matches() : false);
        // A member summary matches if the pattern is found anywhere in it, but the lowercased name
        // must match the pattern as a whole.
        final boolean rhs_isQueryChar = (rhs_member_nick != null ? queryPattern.matcher(rhs_member_nick).find() : false)
                | (rhs_name != null ? queryPattern.matcher(rhs_name).matches() : false);
        // When both sides hit, or when only one side does, this tier decides without looking
        // further.
        if (lhs_isQueryChar && rhs_isQueryChar) return compareByTime(lhs, rhs);
        else if (lhs_isQueryChar && !rhs_isQueryChar) return -1;
        else if (!lhs_isQueryChar && rhs_isQueryChar) return 1;

        // 半字匹配查询query优先
        final boolean lhs_isPartQueryChar = FileSizeFormatter.partialMatches(lhs_member_nick, query_str) | FileSizeFormatter.partialMatches(lhs_name, query_str);
        // Partial matching is left to FileSizeFormatter.partialMatches, checked against both the
        // member summary and the name.
        final boolean rhs_isPartQueryChar = FileSizeFormatter.partialMatches(rhs_member_nick, query_str) | FileSizeFormatter.partialMatches(rhs_name, query_str);
        if (lhs_isPartQueryChar && rhs_isPartQueryChar) return compareByTime(lhs, rhs);
        else if (lhs_isPartQueryChar && !rhs_isPartQueryChar) return -1;
        else if (!lhs_isPartQueryChar && rhs_isPartQueryChar) return 1;

        // 拼音优先
        final String lhs_member_nick_pinyin = lhs_member_nick != null ? PinyinUtils.toPinyin(lhs_member_nick) : null;
        // Member-summary pinyin is converted again on every comparison rather than read from
        // memberPinyin.
        final String rhs_member_nick_pinyin = rhs_member_nick != null ? PinyinUtils.toPinyin(rhs_member_nick) : null;
        // Name pinyin comes from the cache filled in computeMatchPoints and is null when the name
        // is null.
        final String lhs_name_pinyin = lhs.name != null ? lhs.namePinyin : null;
        final String rhs_name_pinyin = rhs.name != null ? rhs.namePinyin : null;

        final String pinyin_query_str = pinyinQuery;
        final boolean lhs_isQueryCharPinyin = (lhs_member_nick_pinyin != null ?
                pinyinPattern.matcher(lhs_member_nick_pinyin).find() : false)
                |
                (lhs_name_pinyin != null ?
                        pinyinPattern.matcher(lhs_name_pinyin).matches() : false);
        final boolean rhs_isQueryCharPinyin = (rhs_member_nick_pinyin != null ?
                pinyinPattern.matcher(rhs_member_nick_pinyin).find() : false)
                |
                (rhs_name_pinyin != null ?
                        pinyinPattern.matcher(rhs_name_pinyin).matches() : false);
        if (lhs_isQueryCharPinyin && rhs_isQueryCharPinyin) return compareByTime(lhs, rhs);
        else if (lhs_isQueryCharPinyin && !rhs_isQueryCharPinyin) return -1;
        else if (!lhs_isQueryCharPinyin && rhs_isQueryCharPinyin) return 1;

        final boolean lhs_isPartQueryCharPinyin = FileSizeFormatter.partialMatches(lhs_member_nick_pinyin, pinyin_query_str)
                | FileSizeFormatter.partialMatches(lhs_name_pinyin, pinyin_query_str);
        final boolean rhs_isPartQueryCharPinyin = FileSizeFormatter.partialMatches(rhs_member_nick_pinyin, pinyin_query_str)
                | FileSizeFormatter.partialMatches(rhs_name_pinyin, pinyin_query_str);
        // Last chance before plain time order: a partial pinyin match on either the summary or the
        // name.
        if (lhs_isPartQueryCharPinyin && rhs_isPartQueryCharPinyin) return compareByTime(lhs, rhs);
        else if (lhs_isPartQueryCharPinyin && !rhs_isPartQueryCharPinyin) return -1;
        else if (!lhs_isPartQueryCharPinyin && rhs_isPartQueryCharPinyin) return 1;
            // 其余情况按时间排列
        else return compareByTime(lhs, rhs);

    }

    /**
     * Newer cts first: 500 against 300 gives -1, so the item with cts 500 sorts ahead.
     */
    private int compareByTime(SearchItem lhs, SearchItem rhs) {
        return lhs.cts > rhs.cts ? -1
                : (lhs.cts < rhs.cts ? 1 : 0);
    }

    /**
     * 更新查询词
     */
    public static void updateQuery(String newQuery) {
        // Lower-casing keeps the query in the same case as the lowercased names; a null query
        // stays null.
        if (newQuery != null) {
            newQuery = newQuery.toLowerCase();
        }
        query = newQuery;
        pinyinQuery = PinyinUtils.toPinyin(query);
        // Both patterns are rebuilt on every call, so they always follow the latest query.
        queryPattern = Pattern.compile(FileSizeFormatter.escapeRegex(query) + "\\b");
        pinyinPattern = Pattern.compile(FileSizeFormatter.escapeRegex(pinyinQuery) + "\\b");
        if (!TextUtils.equals(newQuery, query)) {
            taskTimes.clear();
        }
    }

}
