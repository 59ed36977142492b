package unnamed;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passwords (RFC 6238): HMAC-SHA1 of the seed over the number of periods
 * since 1970, cut to the digits of the data provider.
 */
public class DefaultPasswordManager implements PasswordManager {
    private final DataProvider dataProvider;
    private final TimeProvider timeProvider = new TimeProvider();
    private byte[] seed;

    public DefaultPasswordManager(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void setPassword(String seed) {
        this.seed = seed.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String getPassword() {
        long counter = timeProvider.currentTimeMillis() / 1000L / dataProvider.getPeriodSeconds();
        byte[] message = new byte[8];
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) (counter & 0xff);
            counter >>= 8;
        }
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed, "HmacSHA1"));
            hash = mac.doFinal(message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        int digits = dataProvider.getDigits();
        int modulo = 1;
        for (int i = 0; i < digits; i++) {
            modulo *= 10;
        }
        StringBuilder password = new StringBuilder(Integer.toString(binary % modulo));
        while (password.length() < digits) {
            password.insert(0, '0');
        }
        return password.toString();
    }

    @Override
    public TimeProvider getTimeProvider() {
        return timeProvider;
    }
}
