/*
 * Builds and parses binary packets with a 10-byte header, followed by fields that push methods
 * write and pop methods read back in the same order. Writes go into a 64 KiB buffer owned by the
 * calling thread and started past the header. marshall fills in the header, copies the bytes out
 * and switches the packet to reading that copy. Reads use the buffer field set by unmarshall, and
 * pop methods return 0, false, empty or null instead of throwing when data runs short. Nested
 * packets, maps and arrays are built from the same primitives, mostly with 16-bit counts.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProtoPacket implements Packable {
    /**
     * Layout, big-endian as ByteBuffer defaults: int total length including the header, int uri,
     * short appid. The first two fields sit where ProtoLink reads its length and type.
     */
    private static final int PACKET_HEAD_LENGTH = 10;//包头长度
    private int len;//包长度
    private int uri;// 包类型
    private short appid;
    /**
     * Trace id; like ctid it is never written by marshall or read by unmarshall, only set directly
     * or copied by inheritTrace.
     */
    private long uuid;
    private int ctid;

    private volatile boolean marshalled;
    private ByteBuffer buffer;

    /**
     * Each thread writing to this packet gets its own write buffer, so pushes made on one thread
     * are invisible to marshall on another.
     */
    private ThreadLocal<ByteBuffer> localBuffer = new ThreadLocal<ByteBuffer>();
    /**
     * Marks that the calling thread's write buffer exists; setMarshalled clears it, so the next
     * push starts a fresh buffer.
     */
    private ThreadLocal<Boolean> bufferInited = new ThreadLocal<Boolean>();

    public ProtoPacket() {
    }

    public ProtoPacket(int uri) {
        this.uri = uri;
    }

    /**
     * 重新初始化缓冲区
     */
    private boolean reinitBuffer() {
        // Writing past 65536 bytes raises BufferOverflowException; the position starts after the
        // header, which marshall fills in later.
        ByteBuffer buf = ByteBuffer.wrap(new byte[65536]);
        buf.position(PACKET_HEAD_LENGTH);
        localBuffer.set(buf);

        return true;
    }

    /**
     * 检测缓冲区是否已经初始化
     */
    private void checkBuffer() {
        if (bufferInited.get() == null) {
            bufferInited.set(reinitBuffer());
        }
    }

    /**
     * @param uri
     *            the uri to set
     */
    public void setUriOnly(int uri) {
        this.uri = uri;
    }

    public void release() {
        buffer = null;
        localBuffer.remove();
    }

    protected void alloc() {
        checkBuffer();

        clear();
    }

    // 分配新的数据，原有数据清掉
    protected void setUri(int uri) {
        checkBuffer();

        // Discards anything already pushed on this thread, so call it before the push calls, not
        // after.
        clear();

        this.uri = uri;
    }

    public int getUri() {
        return uri;
    }

    /**
     * @param appId
     *            the appid to set
     */
    public void setAppId(short appId) {
        this.appid = appId;
    }

    public short getAppid() {
        return appid;
    }

    /**
     * @param marshalled
     *            the marshalled to set
     */
    private void setMarshalled(byte[] marshalled) {
        // Drops this thread's write buffer and makes the marshalled copy the read buffer.
        localBuffer.remove();
        this.buffer = ByteBuffer.wrap(marshalled);
        setMarshalled();
    }

    private void setMarshalled() {
        marshalled = true;
        bufferInited.remove();
    }

    @Override
    public byte[] marshall() {
        checkBuffer();

        // The write position equals the total length, header included; an int and a short pushed
        // after the header give 10+4+2 = 16.
        this.len = localBuffer.get().position();
        localBuffer.get().putInt(0, len);
        localBuffer.get().putInt(4, uri);
        localBuffer.get().putShort(8, appid);

        byte[] packetBytes = new byte[len];
        localBuffer.get().position(0);
        localBuffer.get().get(packetBytes);
        // This ends the thread's write state, so a second marshall without new pushes produces a
        // 10-byte header-only packet with the same uri and appid.
        setMarshalled(packetBytes);

        return packetBytes;
    }

    public void marshall(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void unmarshall(byte[] data) {
        // Reads the header fields off the front, leaving the buffer positioned at the first body
        // field.
        buffer = ByteBuffer.wrap(data);
        setMarshalled();
        len = popInt();
        uri = popInt();
        appid = popShort();
    }

    @Override
    public void unmarshall(ByteBuffer buffer) {
        // Only swaps in the buffer at its current position; no header is read here.
        this.buffer = buffer;
    }

    public void clear() {
        checkBuffer();

        localBuffer.get().clear();
        localBuffer.get().position(PACKET_HEAD_LENGTH);
    }

    public Packable copy() {
        try {
            // Needs a public no-argument constructor; the copy is built by unmarshalling whatever
            // marshall produces from this thread's pushes.
            Packable p = (Packable) getClass().newInstance();
            p.unmarshall(this.getPacketBytes());
            return p;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Deprecated
    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Deprecated
    public byte[] getPacketBytes() {
        return marshall();
    }

    /**
     * 得到一个数组或者队列长度<br>
     * 此方法将负数长度按无符号短整型处理
     */
    public int popLengthInShort() {
        // Example: a stored 0xFFFF reads as -1 and is returned as 65535, so counts up to 65535
        // round-trip.
        int len = popShort();
        if (len < 0)
            len = len & 0xFFFF;
        return len;
    }

    public void pushBool(Boolean arg) {
        checkBuffer();

        byte boolVal = (byte) (arg ? 1 : 0);
        localBuffer.get().put(boolVal);
    }

    public Boolean popBool() {
        // Only a stored 1 reads as true; an exhausted buffer gives false.
        if (buffer.remaining() == 0) {
            return false;
        } else {
            return buffer.get() == 1;
        }
    }

    public void pushByte(byte arg) {
        checkBuffer();

        localBuffer.get().put(arg);
    }

    public byte popByte() {
        if (buffer.remaining() == 0) {
            return 0;
        } else {
            return buffer.get();
        }
    }

    public void pushBytes(byte[] arg) {
        checkBuffer();

        // A null array is written as length 0, and popBytes reads it back as null, not an empty
        // array.
        if (arg == null) {
            localBuffer.get().putShort((short) 0);
        } else {
            localBuffer.get().putShort((short) arg.length);
            localBuffer.get().put(arg);
        }
    }

    public void pushBytes(byte[] arg, int len) {
        checkBuffer();

        if (arg == null || len == 0) {
            localBuffer.get().putShort((short) 0);
        } else {
            localBuffer.get().putShort((short) len);
            localBuffer.get().put(arg, 0, len);
        }
    }

    public void pushBytes(byte[] arg, int offset, int len) {
        checkBuffer();
        if (arg == null || len == 0) {
            localBuffer.get().putShort((short) 0);
        } else {
            localBuffer.get().putShort((short) len);
            localBuffer.get().put(arg, offset, len);
        }
    }

    public byte[] popBytes() {
        int len = popLengthInShort();
        // Returns null for zero length or when fewer bytes remain than declared; the 2-byte prefix
        // has been consumed either way.
        if (len > 0 && len <= buffer.remaining()) {
            byte[] bytes = new byte[len];
            buffer.get(bytes);
            return bytes;
        } else {
            return null;
        }
    }

    public void pushBytes32(byte[] arg) {
        checkBuffer();

        // Uses a 4-byte length prefix, unlike pushBytes, so read it back only with popBytes32.
        localBuffer.get().putInt(arg.length);
        localBuffer.get().put(arg);
    }

    public byte[] popBytes32() {
        int len = popInt();
        if (len != 0 && len > 0 && len <= buffer.remaining()) {
            byte[] bytes = new byte[len];
            buffer.get(bytes);
            return bytes;
        } else {
            return null;
        }
    }

    public byte[] popAll() {
        // Takes everything after the current position, for a trailing field that has no length.
        int len = buffer.remaining();
        if (len == 0) {
            return null;
        } else {
            byte[] bytes = new byte[len];
            buffer.get(bytes);
            return bytes;
        }
    }

    public void pushShort(short arg) {
        checkBuffer();

        localBuffer.get().putShort(arg);
    }

    /**
     * A short read returns 0 without consuming anything, so later pops still see the leftover
     * bytes; the other primitive pops work the same way.
     */
    public short popShort() {
        if (buffer.remaining() < 2) {
            return 0;
        } else {
            return buffer.getShort();
        }
    }

    public void pushInt(int arg) {
        checkBuffer();

        localBuffer.get().putInt(arg);
    }

    public int popInt() {
        if (buffer.remaining() < 4) {
            return 0;
        } else {
            return buffer.getInt();
        }
    }

    public void pushInt64(long arg) {
        checkBuffer();

        localBuffer.get().putLong(arg);
    }

    public long popInt64() {
        if (buffer.remaining() < 8) {
            return 0;
        } else {
            return buffer.getLong();
        }
    }

    public void pushString16(String arg) {
        checkBuffer();

        if (arg == null) {
            localBuffer.get().putShort((short) 0);
        } else {
            byte[] utf8Bytes;
            try {
                // The prefix is the UTF-8 byte count, not the character count: three two-byte
                // characters write a prefix of 6.
                utf8Bytes = arg.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            int byteLen = utf8Bytes.length;
            short shortLen = (short) byteLen;
            localBuffer.get().putShort(shortLen);
            if (byteLen > 0) {
                localBuffer.get().put(utf8Bytes);
            }
        }
    }

    public String popString16() {
        // A missing or truncated string comes back as an empty string, never null.
        int len = popLengthInShort();
        if (len > 0 && len <= buffer.remaining()) {
            byte[] bytes = new byte[len];
            buffer.get(bytes);
            return new String(bytes, Charset.forName("UTF-8"));
        } else {
            return "";
        }
    }

    public void pushIntArray(int[] arg) {
        checkBuffer();

        // A null array and an empty one both write a count of 0, and popIntArray returns null for
        // either.
        if (arg == null) {
            pushShort((short) 0);
        } else {
            int size = arg.length;
            pushShort((short) size);
            for (int i = 0; i < size; i++) {
                pushInt(arg[i]);
            }
        }
    }

    public int[] popIntArray() {
        int size = popLengthInShort();
        if (size == 0) {
            return null;
        } else {
            int[] ret = new int[size];
            for (int i = 0; i < size; i++) {
                ret[i] = popInt();
            }
            return ret;
        }
    }

    public void pushShortArray(short[] arg) {
        checkBuffer();
        // Uses a 4-byte count, unlike the other arrays; null writes 0.
        if (arg == null) {
            pushInt(0);
        } else {
            int size = arg.length;
            pushInt(size);
            for (int i = 0; i < size; i++) {
                pushShort(arg[i]);
            }
        }
    }

    public short[] popShortArray() {
        int size = popInt();
        // The count is checked against the bytes left, two per element, before allocating; a bad
        // count yields an empty array and leaves the remaining bytes unread.
        if (size < 0 || size > buffer.remaining() / 2) {
            return new short[0];
        }
        short[] ret = new short[size];
        for (int i = 0; i < size; i++) {
            ret[i] = popShort();
        }
        return ret;
    }

    public void pushInt64Array(List<Long> arg) {
        checkBuffer();

        if (arg == null) {
            pushShort((short) 0);
        } else {
            // Unboxes each element, so a null element throws NullPointerException before anything
            // for this list is written.
            long[] values = new long[arg.size()];
            for (int i = 0; i < arg.size(); i++) {
                values[i] = arg.get(i);
            }
            pushInt64Array(values);
        }
    }

    public void pushInt64Array(long[] arg) {
        checkBuffer();

        if (arg == null) {
            pushShort((short) 0);
        } else {
            int size = arg.length;
            pushShort((short) size);
            for (int i = 0; i < size; i++) {
                pushInt64(arg[i]);
            }
        }
    }

    public long[] popInt64Array() {
        int size = popLengthInShort();
        if (size == 0) {
            return null;
        } else {
            long[] ret = new long[size];
            for (int i = 0; i < size; i++) {
                ret[i] = popInt64();
            }
            return ret;
        }
    }

    public void pushString16Array(List<String> arg) {
        checkBuffer();

        if (arg == null) {
            pushShort((short) 0);
        } else {
            // Null elements go through pushString16 as length 0 and are read back as empty
            // strings.
            String[] values = arg.toArray(new String[arg.size()]);
            pushString16Array(values);
        }
    }

    public void pushString16Array(String[] arg) {
        checkBuffer();

        if (arg == null) {
            pushShort((short) 0);
        } else {
            int size = arg.length;
            pushShort((short) size);
            for (int i = 0; i < size; i++) {
                pushString16(arg[i]);
            }
        }
    }

    public String[] popString16Array() {
        int size = popLengthInShort();
        if (size == 0) {
            return null;
        } else {
            String[] ret = new String[size];
            for (int i = 0; i < size; i++) {
                ret[i] = popString16();
            }
            return ret;
        }
    }

    /**
     * Picks the writer by runtime type; null or any other type throws RuntimeException, so map
     * keys and values can't be null.
     */
    private <T> void push(T arg) {
        if (arg instanceof Short) {
            pushShort((Short) arg);
        } else if (arg instanceof Integer) {
            pushInt((Integer) arg);
        } else if (arg instanceof Long) {
            pushInt64((Long) arg);
        } else if (arg instanceof String) {
            pushString16((String) arg);
        } else if (arg instanceof Boolean) {
            pushBool((Boolean) arg);
        } else if (arg instanceof Byte) {
            pushByte((Byte) arg);
        } else if (arg instanceof Packable) {
            pushPacket((Packable) arg);
        } else {
            throw new RuntimeException("Unsupported Object");
        }
    }

    public <K, V> void pushMap(Map<K, V> arg) {
        checkBuffer();

        if (arg == null) {
            pushShort((short) 0);
        } else {
            // The count comes from size(), then key and value alternate for each entry in the
            // map's iteration order.
            pushShort((short) arg.size());
            Iterator<Map.Entry<K, V>> iter = arg.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<K, V> entry = iter.next();
                K key = entry.getKey();
                V val = entry.getValue();

                push(key);
                push(val);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Object pop(Object sample) {
        if (sample instanceof Short) {
            return popShort();
        } else if (sample instanceof Integer) {
            return popInt();
        } else if (sample instanceof Long) {
            return popInt64();
        } else if (sample instanceof String) {
            return popString16();
        } else if (sample instanceof Packable) {
            return popPacket((Class<? extends Packable>) sample.getClass());
        } else if (sample instanceof Boolean) {
            return popBool();
        } else if (sample instanceof Byte) {
            return popByte();
        }
        throw new RuntimeException("Unsupported Object");
    }

    /**
     * Example: popMap(0L, "") reads int64 keys and string values. A count of 0 gives null, so an
     * empty map written by pushMap comes back as null, and a repeated key keeps its last value.
     */
    public <K, V> Map<K, V> popMap(K k, V v) {
        Map<K, V> ret;
        int size = popLengthInShort();
        if (size == 0) {
            ret = null;
        } else {
            ret = new HashMap<K, V>();
            for (int i = 0; i < size; i++) {
                K key = (K) pop(k);
                V val = (V) pop(v);
                ret.put(key, val);
            }
        }
        return ret;
    }

    public void pushPacket(Packable arg) {
        checkBuffer();

        // A null packet is written as a bare header whose length is 10, which popPacket turns back
        // into null.
        if (arg == null) {
            // 写入一个空包头
            Packable p = new ProtoPacket();
            localBuffer.get().put(p.marshall());
        } else {
            localBuffer.get().put(arg.marshall());
        }
    }

    private void popHeader(ByteBuffer responsePacketBuffer){
        unmarshall(responsePacketBuffer);
        len = popInt();
        uri = popInt();
        appid = popShort();
    }

    @SuppressWarnings("unchecked")
    public Packable popPacket(@SuppressWarnings("rawtypes") Class type) {
        try {
            ProtoPacket helper = new ProtoPacket();
            // The helper shares this packet's buffer object, so reading the header moves this
            // buffer past it and the new instance reads the body from there.
            helper.popHeader(buffer);

            if (helper.len == PACKET_HEAD_LENGTH) {
                // 空包

                return null;
            }
            // Requires a public no-argument constructor on type.
            Packable p = (Packable) type.newInstance();
            p.unmarshall(buffer);
            return p;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void pushPacketArray(Packable[] arg) {
        checkBuffer();

        if (arg == null) {
            pushShort((short) 0);
        } else {
            int size = arg.length;
            pushShort((short) size);
            for (int i = 0; i < size; i++) {
                pushPacket(arg[i]);
            }
        }
    }

    public Packable[] popPacketArray(Class type) {
        int size = popLengthInShort();
        Packable[] ret;
        if (size == 0) {
            ret = null;
        } else {
            ret = new Packable[size];
            for (int i = 0; i < size; i++) {
                // Each element goes through popPacket, so null elements written by pushPacketArray
                // come back as null.
                ret[i] = popPacket(type);
            }
        }
        return ret;
    }

    public void pushMarshall(Packable arg) {
        checkBuffer();

        if (arg != null) {
            // Writes only the body of arg and skips its 10-byte header, so nothing marks where the
            // body ends; the reading side must consume exactly the fields arg wrote.
            byte[] bytes = arg.marshall();
            localBuffer.get().put(bytes, PACKET_HEAD_LENGTH, bytes.length - PACKET_HEAD_LENGTH);
        }
    }

    public Packable popMarshall(Class type) {
        try {
            // Counterpart of pushMarshall: no header is read, and the new instance reads from the
            // current position.
            Packable p = (Packable) type.newInstance();
            p.unmarshall(buffer);
            return p;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void pushMarshallArray(Packable[] arg) {
        checkBuffer();
        if (arg == null) {
            pushShort((short) 0);
        } else {
            int size = arg.length;
            pushShort((short) size);
            for (int i = 0; i < size; i++) {
                pushMarshall(arg[i]);
            }
        }
    }

    public Packable[] popMarshallArray(Class type) {
        int size = popLengthInShort();
        Packable[] ret;
        if (size == 0) {
            ret = null;
        } else {
            ret = new Packable[size];
            for (int i = 0; i < size; i++) {
                ret[i] = popMarshall(type);
            }
        }
        return ret;
    }

    /**
     * 将二维字节数组写入缓冲区
     */
    public void pushBytesArray(byte[][] arg) {
        checkBuffer();
        if (arg == null) {
            pushShort((short) 0);
        } else {
            int size = arg.length;
            pushShort((short) size);
            for (int i = 0; i < size; i++) {
                // Null rows are written with length 0 and come back from popBytesArray as null.
                pushBytes(arg[i]);
            }
        }
    }

    public byte[][] popBytesArray() {
        int size = popLengthInShort();
        byte[][] ret;
        if (size == 0) {
            ret = null;
        } else {
            ret = new byte[size][];
            for (int i = 0; i < size; i++) {
                ret[i] = popBytes();
            }
        }
        return ret;
    }
    
    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public int getCtid() {
        return ctid;
    }

    public void setCtid(int ctid) {
        this.ctid = ctid;
    }

    /**
     * Fluent setters that return this for chaining.
     */
    public ProtoPacket uuid(long uuid) {
        this.uuid = uuid;
        return this;
    }

    public ProtoPacket ctid(int ctid) {
        this.ctid = ctid;
        return this;
    }

    public ProtoPacket inheritTrace(ProtoPacket packet) {
        // Copies uuid and ctid from packet, which must not be null.
        this.setUuid(packet.getUuid());
        this.setCtid(packet.getCtid());

        return this;
    }
}
