/*
 * Encrypts and decrypts byte arrays with DES, taking the key from the bytes of a password string.
 * Both directions build the key and cipher the same way, and the bare "DES" name leaves mode and
 * padding to the provider's defaults. Data round-trips only with the same password, encoded in the
 * same default charset.
 */
package com.sankuai.xmpp.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

    /**
     * Returns null when any step throws, so callers must check the result.
     */
    public static byte[] encrypt(byte[] datasource, String password) {
        byte[] cipherByte = null;
        // DESKeySpec needs at least eight key bytes and uses only the first eight, so a shorter
        // password throws here and ends in null.
        try {
            // 生成一个可信任的随机数源
            SecureRandom sr = new SecureRandom();

            // 从原始密钥数据创建 DESKeySpec 对象
            DESKeySpec dks = new DESKeySpec(password.getBytes());

            // 创建一个密钥工厂，然后用它把 DESKeySpec 转换成 SecretKey 对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);

            // Cipher 对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");

            // 用密钥初始化 Cipher 对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

            // 正式执行加密操作
            cipherByte = cipher.doFinal(datasource);

        } catch (Exception e) {

        }

        return cipherByte;
    }

    /**
     * Unlike encrypt, failures here propagate as the declared exceptions instead of yielding null.
     */
    public static byte[] decrypt(byte[] src, String password) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DES算法要求有一个可信任的随机数源
        SecureRandom random = new SecureRandom();

        // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(password.getBytes());

        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);

        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES");

        // 用密钥初始化 Cipher 对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);

        // 真正开始解密操作
        return cipher.doFinal(src);
    }

}
