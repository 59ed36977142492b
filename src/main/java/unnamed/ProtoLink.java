/*
 * Frames a byte stream from NetEngine into length-prefixed packets and hands each one to a
 * ProtoCallback, optionally encrypting outgoing and decrypting incoming data with PacketCipher.
 * The constructor registers the object with NetEngine as the NetCallback for a new link id.
 * connect then arms a connect timer, and the engine's onConnect, onDisconnect and onProgress calls
 * decide whether that timer ends in an error. Received bytes collect in recvBuffer until a whole
 * packet can be cut out; its first int is the total length and its second the type. close undoes
 * the engine registration and, when asked, the engine retain.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

public class ProtoLink implements NetCallback {
    /**
     * Timer id for the connect timeout; onProgress compares the timer value with it to tell the
     * connect timer from other progress events.
     */
    public static int connectTimerId = 0xfff0;// 连接标志

    /**
     * Random UUID text as bytes, made once per link and used to initialise both the encoder and
     * the decoder.
     */
    private byte[] uuidBytes = null;

    private int linkId = 0;

    private ProtoCallback listener = null;
    private boolean releaseOnClose = false;
    private ByteBuffer recvBuffer = null;
    /**
     * Unread bytes occupy recvBuffer from readPos for readLen bytes, and every new chunk is
     * appended at readPos+readLen.
     */
    private int readPos = 0;
    private int readLen = 0;
    /**
     * Set by onConnect or onDisconnect and reset by connect; the connect timer checks it to see
     * whether the engine answered in time.
     */
    private boolean responded = false;
    private boolean connected = false;
    /**
     * Tracks the recvBuffer capacity after each resize, so later compaction keeps at least that
     * size.
     */
    private int bufferSize = 0;
    private long lastReceiveTime = 0;

    private long sentBytes = 0;
    private long receivedBytes = 0;

    // 是否需要加密
    private boolean encrypted = false;
    private PacketCipher encoder = null;
    private PacketCipher decoder = null;

    /**
     * The buffer starts at 256 KiB for large links and 128 KiB otherwise. With releaseOnClose the
     * engine is retained here and released in close, so those two calls stay paired.
     */
    public ProtoLink(boolean isLargeSize, ProtoCallback listener, boolean releaseOnClose ) {
        this.listener = listener;
        this.releaseOnClose = releaseOnClose;
        this.linkId = NetEngine.getInstance().createLink(isLargeSize, this);

        if (isLargeSize) {
            bufferSize = 256 * 1024;
        } else {
            bufferSize = 128 * 1024;
        }
        recvBuffer = ByteBuffer.allocate(bufferSize);
        
        if (releaseOnClose) {
            NetEngine.getInstance().retain();
        }

        uuidBytes = UUID.randomUUID().toString().getBytes();
    }

    public byte[] getUuidBytes() {
        return uuidBytes;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void connect(String ip, int port) {
        ProtoLog.info("ProtoLink.connect, linkid/ip/port=" + this.linkId + "," + ip + "," + port);
        // Reset before connecting: the engine may report the connection before connect returns.
        responded = false;
        NetEngine.getInstance().connect(this.linkId, ip, port);
        // Arms the connect timeout with 10000 passed to the engine; if neither connect nor
        // disconnect is reported before it fires, onProgress closes the link and reports an error.
        NetEngine.getInstance().setTimer(this.linkId, connectTimerId, 10000);
    }

    public void close() {
        // Disconnects before removing the link, then drops the engine reference taken in the
        // constructor when releaseOnClose is set.
        NetEngine.getInstance().disconnect(this.linkId);
        NetEngine.getInstance().removeLink(this.linkId);
        connected = false;

        if (releaseOnClose) {
            NetEngine.getInstance().release();
        }
    }

    public void send(byte[] pktData, int offset, int len) {

        // The encoder is built on first use; any failure is logged and the packet dropped, and
        // sentBytes counts the encrypted length.
        if (encrypted) {
                try {
                    if (encoder == null) {
                        encoder = new PacketCipher();
                        encoder.init(getUuidBytes());
                    }

                    byte[] newData = encoder.encrypt(pktData);

                    sentBytes += newData.length;
                    NetEngine.getInstance().send(linkId, newData, 0, newData.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    ProtoLog.error("ProtoLink3.send2, catch exception=" + e.toString());
                }
        } else {
            sentBytes += len;
            NetEngine.getInstance().send(linkId, pktData, offset, len);
        }
    }

    public void setOption(int option, int value) {
        NetEngine.getInstance().setTimer(linkId, option, value);
    }

    public void startTimer(int timeout) {
        NetEngine.getInstance().killTimer(linkId, timeout);
    }

    public int getLinkId() { return linkId; }

    public boolean isConnected() {
        return (connected);
    }

    @Override
    public void onConnect() {
        connected = true;
        responded = true;
        listener.onCode(linkId);
    }

    @Override
    public void onData(ByteBuffer buf) {

        if (encrypted) {
            try {
                if (decoder == null) {
                    decoder = new PacketCipher();
                    decoder.init(getUuidBytes());
                }

                // Copies the remaining bytes out and restores the position, then replaces buf with
                // a new buffer holding the decrypted bytes; a decryption failure drops the whole
                // chunk.
                int position = buf.position();
                byte[] tempBytes = new byte[buf.remaining()];
                buf.get(tempBytes);
                buf.position(position);

                byte[] sourceBytes = decoder.decrypt(tempBytes);

                buf = ByteBuffer.allocate(sourceBytes.length);
                buf.position(0);
                buf.put(sourceBytes);
                buf.position(0);
            } catch (Exception e) {
                ProtoLog.error("ProtoLink3.onData, ex=" + e.getMessage());
                return;
            }
        }

        lastReceiveTime = System.currentTimeMillis();
        // With encryption on this counts the length after decryption.
        receivedBytes += buf.limit();
        int recvLen = buf.remaining();
        // When the free tail can't hold the chunk, the buffer is doubled and unread bytes are
        // moved to the start.
        if ((recvBuffer.capacity() - readPos - readLen) < buf.limit()) {
            resizeBuffer(recvBuffer.capacity() * 2);
        }

        // Appends after the unread data, then rewinds to readPos so the header reads below start
        // at the oldest unread byte.
        recvBuffer.position(readPos + readLen);
        recvBuffer.put(buf);
        recvBuffer.position(readPos);
        readLen += recvLen;

        // 包头8字节
        do {
            // A length can only be read once more than the 8 header bytes are buffered.
            if (readLen <= 8)
                break;

            // 包长度和包类型
            int packetLen = recvBuffer.getInt();
            int packetType = recvBuffer.getInt();

            // A length that is zero, negative or above 8 MiB can't be framed, so the whole backing
            // array goes to onBytes and all buffered data is dropped.
            if(packetLen > 8 * 1024 * 1024 || packetLen < 0 || packetLen == 0) {
                ProtoLog.info("ProtoLink.onData, len>8M!!!, mLinkId/len=" + linkId + "," + packetLen);
                listener.onBytes(recvBuffer.array().clone());
                recvBuffer.clear();
                readLen = 0;
                readPos = 0;
                break;
            }  else if (packetLen > readLen) {
                // Incomplete packet: rewinds past the header, compacts unread data to the front
                // and waits for more.
                recvBuffer.position(readPos);
                resizeBuffer(bufferSize);
                break;
            } else {
                // Example: readPos 0, readLen 20 and packetLen 12 deliver bytes 0 to 11 and leave
                // readPos 12 and readLen 8, which ends the loop until more data arrives.
                recvBuffer.position(readPos);
                byte[] packetBufferView = new byte[packetLen];
                recvBuffer.get(packetBufferView);
                listener.onData(packetType, packetBufferView);
                readPos = readPos + packetLen;
                readLen = readLen - packetLen;
            }

            if (readLen == 0) {
                recvBuffer.clear();
                readPos = 0;
            } else if (readPos > 8192) {
                resizeBuffer(Math.max(readLen, bufferSize));
            }

        } while (true);
    }

    @Override
    public void onDisconnect() {
        connected = false;
        responded = true;
        listener.onError(linkId);
    }

    @Override
    public void onProgress(int event, int val) {
        // Connect timeout: without a response the link is closed and the listener gets onError;
        // after a response only the timer is cancelled.
        if (val == connectTimerId) {
            if (!responded) {
                ProtoLog.error("ProtoLink.onTimer, TIMER_CONNECT, no response.");
                this.close();
                listener.onError(linkId);
            }

            else {
                NetEngine.getInstance().killTimer(linkId, connectTimerId);
            }
        } else {
            listener.onProgress(event, val);
        }
    }

    /**
     * Copies the unread region to offset 0 of a new buffer, so size must be at least readLen. The
     * new position 0 matches the reset readPos, letting the caller read headers straight away.
     */
    private void resizeBuffer(int size) {
        ByteBuffer newBuf = ByteBuffer.allocate(size);
        newBuf.put(recvBuffer.array(), readPos, readLen);
        recvBuffer = null;
        newBuf.position(0);

        readPos = 0;
        recvBuffer = newBuf;
        bufferSize = size;
    }
}
