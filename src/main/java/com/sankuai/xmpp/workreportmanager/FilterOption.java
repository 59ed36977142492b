/*
 * Holds one choice in a filter grid: its label, group type, position, and checked and enabled
 * flags.
 */
package com.sankuai.xmpp.workreportmanager;

class FilterOption {
    String label;
    boolean checked;
    String type;
    int index;
    boolean enabled;

    final WorkReportListActivity owner;

    FilterOption(WorkReportListActivity workReportListActivity) {
        owner = workReportListActivity;
    }
}
