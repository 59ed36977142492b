package unnamed;

/**
 * Which way a call goes: incoming or outgoing.
 */
public enum CallDirection{
    DIRECTION_IN,//呼入
    DIRECTION_OUT//呼出
}
