/*
 * Keeps the details of the current meeting session in one shared instance: two ids, TCP and UDP
 * addresses with a port, the role, the meeting key and the password. getInstance creates the
 * instance on first use and checks again inside a lock on the class, so concurrent first calls get
 * the same object. clear resets every field; most accessors are synchronized on that instance.
 */
package com.sankuai.xm.meetingsdk;

public class Current
{
    private static Current sInstance = null;

    private Current()
    {
    }

    public static Current getInstance()
    {
        if (sInstance == null)
        {
            synchronized (Current.class)
            {
                if (sInstance == null)
                {
                    sInstance = new Current();
                }
            }
        }
        return sInstance;
    }

    private int vlid = 0;
    private int sid = 0;
    private String tcpIP = null;
    private String udpIP = null;
    /**
     * A short holds at most 32767, so a larger port must be cast by the caller and then reads back
     * negative.
     */
    private short port = 0;
    private short role = -1;
    private String meetingKey = null;
    private String password = null;


    /**
     * 清除缓存
     */
    public synchronized void clear()
    {
        vlid = 0;
        sid = 0;
        tcpIP = null;
        udpIP = null;
        port = 0;
        role = 0;
        meetingKey = null;
        password = null;
    }

    public synchronized int getVlid()
    {
        return vlid;
    }

    public void setVlid(int vlid)
    {
        this.vlid = vlid;
    }

    public synchronized int getSid()
    {
        return sid;
    }

    public synchronized void setSid(int sid)
    {
        this.sid = sid;
    }

    public synchronized String getTcpIP()
    {
        return tcpIP;
    }

    public synchronized void setTcpIP(String tcpIP)
    {
        this.tcpIP = tcpIP;
    }

    public synchronized String getUdpIP()
    {
        return udpIP;
    }

    public synchronized void setUdpIP(String udpIP)
    {
        this.udpIP = udpIP;
    }

    public synchronized short getPort()
    {
        return port;
    }

    public synchronized void setPort(short port)
    {
        this.port = port;
    }

    public synchronized short getRole()
    {
        return role;
    }

    public synchronized void setRole(short role)
    {
        this.role = role;
    }

    public String getMeetingKey() {
        return meetingKey;
    }

    public void setMeetingKey(String meetingKey) {
        this.meetingKey = meetingKey;
    }

    public synchronized void setPassword(String password)
    {
        this.password = password;
    }

    public synchronized String getPassword()
    {
        return password;
    }
}
