/*
 * Holds the user, pid, parent pid and name parsed from one ps output row, all kept as strings.
 */
package com.sankuai.xmpp.log;

class ProcessInfo {
    public String user;
    public String pid;
    public String ppid;
    public String processName;

    @Override
    public String toString() {
        return "user : " + user + ", pid : " + pid + ", ppid : " + ppid + ", name : " + processName;
    }
}
