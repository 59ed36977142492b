package unnamed;

import android.content.Context;
import android.content.Intent;

public class AliasResultHandler implements PacketHandler {
    private Context context;

    public AliasResultHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Packet packet) {
        AliasResult response = (AliasResult) packet;
        String result = response.getResult();
        if (result != null) {
            Intent i = new Intent("com.sankuai.mtmp.alias.result");
            i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            i.putExtra("result", response.getResult());
            i.setPackage(response.getTargetPackage());
            context.sendBroadcast(i);
        }
    }
}
