// Stands in for the helper of Meituan's push SDK (com.sankuai.mtmp), which no registry serves:
// reset stops the push client of this process, as when the account is cleared.
package com.sankuai.mtmp;

import android.content.Context;

public class MtmpHelper {

    public static void reset(Context context) {
        MtmpClient.stop();
    }
}
