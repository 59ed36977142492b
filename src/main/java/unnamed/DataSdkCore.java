/*
 * Entry object of the data SDK. It builds the DataManager, registers it with the login core for
 * the URIs in HandledUris, and checks calls before passing them on.
 */
package unnamed;

import android.content.Context;

public class DataSdkCore {
    private LoginSDK imCore = null;
    private DataManager dataManager = null;
    private Context context = null;

    public DataSdkCore(LoginSDK imCore) {
        this.imCore = imCore;
        this.context = this.imCore.getContext();
        this.dataManager = new DataManager(this);
        this.imCore.addProtoListener(dataManager, HandledUris.uriSet);
    }

    public void addListener(DataListener dataListener) {
        this.dataManager.addListener(dataListener);
    }

    public int setUid(long uid) {
        int res = 0;
        // A zero uid is rejected with 100 and leaves the stored uid untouched.
        if (0 == uid) {
            res = 100;
        } else {
            dataManager.setUid(uid);
        }

        return res;
    }

    public int sendMessage(DataMessage msg) {
        int res = 0;
        if (msg == null || msg.data == null) {
            res = 7;
        } else if (msg.data.length >= 32768) {
            res = 8;
        } else {
            res = dataManager.sendMessageSync(msg);
        }

        return res;
    }

    public LoginSDK getImCore() {
        return this.imCore;
    }
}
