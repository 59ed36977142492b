package com.sankuai.xmpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Fresco's native memory library (libmemchunk, a device .so that can't load on this
 * host): the image pipeline keeps every fetched or read picture in NativeMemoryChunks, and without
 * the library the class fails to load and no picture request completes. Here a chunk's memory is a
 * Java byte array at a made-up address, and the chunk's native calls (allocate, free, copy in and
 * out, memcpy between chunks, read a byte) do the same copying on those arrays, addresses with an
 * offset included, so the pipeline decodes and shows pictures as on a device.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
public class ImageMemoryShadow {
    private static final TreeMap<Long, byte[]> MEMORY = new TreeMap<Long, byte[]>();
    private static long next = 0x10000;

    @Implementation
    protected static void __staticInitializer__() {
        // the library load: nothing to load here
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        MEMORY.put(address, new byte[size]);
        next += size + 16;
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        MEMORY.remove(address);
    }

    /** The chunk that holds address, and where in it. */
    private static synchronized Map.Entry<Long, byte[]> chunk(long address) {
        Map.Entry<Long, byte[]> e = MEMORY.floorEntry(address);
        if (e == null || address - e.getKey() > e.getValue().length) {
            throw new IllegalStateException("no memory at " + Long.toHexString(address));
        }
        return e;
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> e = chunk(address);
        System.arraycopy(e.getValue(), (int) (address - e.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> e = chunk(address);
        System.arraycopy(array, offset, e.getValue(), (int) (address - e.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> t = chunk(to);
        Map.Entry<Long, byte[]> f = chunk(from);
        System.arraycopy(f.getValue(), (int) (from - f.getKey()), t.getValue(), (int) (to - t.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> e = chunk(address);
        return e.getValue()[(int) (address - e.getKey())];
    }
}
