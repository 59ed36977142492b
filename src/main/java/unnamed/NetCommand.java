package unnamed;

/**
 * <p>网络命令，由业务线程放入 PacketQueue，NetWorker 线程取出后交给 NetEngine 执行。</p>
 * type: 4 connect, 5 send, 6 bind callback, 7 close, 8 add timer, 9 remove timer, 10 shutdown.
 */
public class NetCommand {
    public int type = 0;
    public int linkId = 0;

    public String ip = null;
    public int port = 0;

    public byte[] data = null;
    public int length = 0;
    public int index = 0;

    public boolean isVoip = false;
    public NetCallback callback = null;

    public int timerId = 0;
    public int timerInterval = 0;

    public NetCommand(int type, int linkId) {
        this.type = type;
        this.linkId = linkId;
    }
}
