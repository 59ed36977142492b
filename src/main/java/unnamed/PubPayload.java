package unnamed;

/**
 * 描述： 复杂消息类型的payload
 */
public class PubPayload {
    /** 消息id */
    public String id = null;

    /**
     * Starts null like id; data may hold any object type.
     */
    public String label = null;
    /** 数据对象 */
    public Object data = null;
}
