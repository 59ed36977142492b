/*
 * Serializable description of one room with its settings and timestamps, ordered by creation time
 * cts and considered equal when roomId matches.
 */
package unnamed;

import java.io.Serializable;

public class RoomInfo2 implements Serializable, Comparable {

    public String bulletin; //当前群公告
    public long cts; //Java时间截 create
    public String json_ext; //json数据格式
    public String name;
    public long owner;
    public int roomId;
    public RoomType type; //会议模式
    public RoomStyle style; //会议风格
    public RoomLockMode limitmode;//会议锁定模式

    public long lastQryTs; //最后查询时始
    public long lastAssessTs; //最后访问时间
    public String thumbnail; // 缩略图
    public String logourl; // logo地址
    public long logo_uts;

    public String tag;// 标签


    /**
     * The argument must be a RoomInfo2, or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByCts((RoomInfo2) another);
    }


    /**
     * Compares explicitly instead of subtracting, so large long timestamps cannot overflow the int
     * result.
     */
    public int compareByCts(RoomInfo2 another) {
        if (cts > another.cts) {
            return 1;
        } else if (cts == another.cts) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Equality rests on roomId alone, so two rooms with different names but the same roomId are
     * equal; obj must be a RoomInfo2 for the cast.
     */
    @Override
    public boolean equals(Object obj) {
        return roomId == ((RoomInfo2) obj).roomId;
    }
}
