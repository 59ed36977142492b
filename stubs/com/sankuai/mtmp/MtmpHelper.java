// Stands in for the helper of the push SDK com.sankuai.mtmp, which no registry serves:
// reset stops the push service and so the push client of this process, as when the account is
// cleared.
package com.sankuai.mtmp;

import android.content.Context;
import android.content.Intent;

public class MtmpHelper {

    public static void reset(Context context) {
        MtmpClient.stop();
        context.stopService(new Intent(context, com.sankuai.mtmp.service.MtmpService.class));
    }
}
