package za.co.immedia.pinnedheaderlistview;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a SectionedBaseAdapter: its header title and its rows.
 */
public class Section {
    final String title;
    public final List<Object> items;

    public Section(String title, int size) {
        this.title = title;
        this.items = new ArrayList<Object>(Math.max(size, 0));
    }
}
