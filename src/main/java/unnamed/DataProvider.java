package unnamed;

import android.content.Context;

/**
 * The form of the dynamic password: a new one of 6 digits every 30 seconds.
 */
public class DataProvider {

    public DataProvider(Context context) {
    }

    public int getPeriodSeconds() {
        return 30;
    }

    public int getDigits() {
        return 6;
    }
}
