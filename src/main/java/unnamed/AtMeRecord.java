/*
 * Serializable record of content, account, uid, name and a sort time, ordered by sort time
 * ascending through Comparable.
 */
package unnamed;

import java.io.Serializable;

public class AtMeRecord implements Serializable,Comparable {
	private String content;
	private String account;
	public String getContent() {
		return content;
	}
	private long uid;
	private String name;
	private long sortTime;
	public void setContent(String content) {
		this.content = content;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getSortTime(){
		return sortTime;
	}
	public void setSortTime(long sortTime){
		this.sortTime = sortTime;
	}
	public void setAccount(String account){
		this.account = account;
	}
	public String getAccount(){
		return account;
	}

	public long getUid() {
		return uid;
	}
	public String getName() {
		return name;
	}
	/**
	 * Returns -1, 0 or 1 by comparing the two sortTime values directly, so no long subtraction can
	 * overflow; e.g. 5 against 9 gives -1.
	 */
	public int compareBySortTime(AtMeRecord diff){
		return getSortTime() < diff.getSortTime() ? -1: (getSortTime() == diff.getSortTime() ? 0 : 1);
	}

	@Override
	public int compareTo(Object another) {
		return compareBySortTime((AtMeRecord)another);
	}
}
