package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>连接加密。密钥交换后每条连接的收发两个方向各用一个实例，以 RC4 流加密，
 * 状态随数据前进，所以收到的数据可按任意分段解密。</p>
 */
public class PacketCipher {
    private Cipher cipher = null;

    /**
     * The same key on both sides (the link's UUID bytes, sent to the server under RSA in the key
     * exchange).
     */
    public void init(byte[] key) throws Exception {
        cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
    }

    public byte[] encrypt(byte[] data) {
        byte[] out = cipher.update(data);
        return out == null ? new byte[0] : out;
    }

    public byte[] decrypt(byte[] data) {
        // RC4 is symmetric: decrypting is the same keystream xor.
        return encrypt(data);
    }
}
