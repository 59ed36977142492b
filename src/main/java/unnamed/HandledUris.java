/*
 * URIs that DataSdkCore registers DataManager for; DataProtoHandler's switch handles the same two.
 */
package unnamed;

import java.util.HashSet;

public class HandledUris {
    public static final HashSet<Integer> uriSet = new HashSet<Integer>() {
        {
            // DataSendReq
            add(0x044D0001);
            // DataSendClientRes
            add(0x044D000B);
        }
    };
}
