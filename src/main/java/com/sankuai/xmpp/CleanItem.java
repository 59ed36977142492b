/*
 * A cleanable category holding a sort priority, a title, a total byte size and the directory paths
 * it covers; compareTo sorts items by ascending priority.
 */
package com.sankuai.xmpp;

import java.util.Set;

class CleanItem implements Comparable {

        final SpaceCleanActivity activity;

	public int priority;
	
	public String title;
	
	public long size;
	
	public Set<String> paths;

        CleanItem(SpaceCleanActivity activity){
                this.activity = activity;
        }
	
	@Override
	public int compareTo(Object another) {
		return compareByPriority((CleanItem) another);
	}
	
	public int compareByPriority(CleanItem another) {
                // Returns -1, 0 or 1 from direct comparison rather than subtraction, so no int
                // overflow can occur; for example, priorities 2 and 5 give -1.
                return priority < another.priority ? -1 : (priority == another.priority ? 0 : 1);
	}
}
