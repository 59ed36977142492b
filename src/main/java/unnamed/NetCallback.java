package unnamed;

import java.nio.ByteBuffer;

/**
 * <p>通用回调接口。</p>
 */
public interface NetCallback {
    /**
     * <p>连接建立事件通知</p>
     */
    void onConnect();

    /**
     * <p>进度事件通知，如发送进度等</p>
     *
     * @param current 已完成
     * @param total   总量
     */
    void onProgress(int current, int total);

    /**
     * <p>接收数据事件通知</p>
     *
     * @param response 收到的数据
     */
    void onData(ByteBuffer response);

    /**
     * <p>连接断开事件通知</p>
     */
    void onDisconnect();
}
