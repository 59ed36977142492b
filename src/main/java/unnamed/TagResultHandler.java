package unnamed;

import android.content.Context;
import android.content.Intent;

public class TagResultHandler implements PacketHandler {
    private Context context;

    public TagResultHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Packet packet) {
        TagResult response = (TagResult) packet;
        Intent i = new Intent("com.sankuai.mtmp.tag.result");
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        i.putExtra("tags", response.getTags());
        i.setPackage(response.getTargetPackage());
        context.sendBroadcast(i);
    }
}
