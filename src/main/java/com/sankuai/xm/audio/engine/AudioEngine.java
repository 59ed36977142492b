package com.sankuai.xm.audio.engine;

/**
 * Voice codec of the audio SDK: 16-bit little-endian mono PCM to G.711 mu-law, one byte a sample,
 * and back.
 */
public class AudioEngine {
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    /**
     * Encodes len bytes of PCM from pcm into out. Returns the encoded size, or -1 when out is too
     * small.
     */
    public int encode(byte[] pcm, int len, byte[] out, int outLen) {
        int samples = len / 2;
        if (samples > outLen) {
            return -1;
        }
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            out[i] = linearToUlaw(sample);
        }
        return samples;
    }

    /**
     * Decodes len mu-law bytes into 16-bit little-endian PCM. Returns the PCM size in bytes, or -1
     * when out is too small.
     */
    public int decode(byte[] data, int len, byte[] out, int outLen) {
        if (len * 2 > outLen) {
            return -1;
        }
        for (int i = 0; i < len; i++) {
            int sample = ulawToLinear(data[i]);
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
        return len * 2;
    }

    static byte linearToUlaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        if (sample > CLIP) {
            sample = CLIP;
        }
        sample += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    static int ulawToLinear(byte ulaw) {
        int u = ~ulaw & 0xff;
        int sign = u & 0x80;
        int exponent = (u >> 4) & 0x07;
        int mantissa = u & 0x0f;
        int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
        return sign != 0 ? -sample : sample;
    }
}
