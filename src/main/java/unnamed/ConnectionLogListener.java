/*
 * Logs each connection-layer event and forwards it to connectionListener on the shared SdkManager,
 * narrowing the arguments on the way. Login is the one event with a side effect: on code 0 the uid
 * and join token are stored in the SessionInfo singleton before the listener is called, so a
 * listener that reads SessionInfo inside onLoginResult already sees the new values.
 */
package unnamed;

import android.util.Log;

import com.sankuai.xmpp.utils.DxLog;

public class ConnectionLogListener implements ConnectionListener {
    private SdkManager callbacks;
    /**
     * Public and mutable; every Log and DxLog call in this class uses it as the tag.
     */
    public String tag = ConnectionLogListener.class.getSimpleName();

    public ConnectionLogListener(SdkManager callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Connecting is forwarded as onConnecting with the same log text, so listeners receive the same
     * call as in onConnected below.
     */
    @Override
    public void onConnecting() {
        Log.d(tag, "onConnected___");
        if (callbacks.connectionListener != null) {
            callbacks.connectionListener.onConnecting();
        }

    }

    @Override
    public void onConnected() {
        Log.d(tag, "onConnected___");
        if (callbacks.connectionListener != null) {
            callbacks.connectionListener.onConnecting();
        }

    }

    @Override
    public void onDisconnected() {
        Log.d(tag, "onDisconnected_____");
        if (callbacks.connectionListener != null) {
            callbacks.connectionListener.onDisconnected();
        }

    }

    @Override
    public void onLoginRes(int code, long uid, int cid, String joinToken, String abnMessage) {
        Log.d(tag, "onLoginRes__" + joinToken + "__" + uid + "__" + cid + "__" + code);
        // Only a successful login updates SessionInfo; a failed login leaves the previous user id
        // and channel in place.
        if (code == 0) {
            SessionInfo.getInstance().setUserId(uid);
            SessionInfo.getInstance().setChannel(joinToken);
        }

        if (callbacks.connectionListener != null) {
            callbacks.connectionListener.onLoginResult(code, cid);
        }

    }

    @Override
    public void onKickoff(long newUid, int newCid) {
        Log.d(tag, "onKickoff___" + newUid + "__" + newCid);
        if (callbacks.connectionListener != null) {
            // Only the new cid reaches the listener; newUid appears in the log alone.
            callbacks.connectionListener.onKickoff(newCid);
        }

    }

    @Override
    public void onLogoff(boolean complete) {
        Log.d(tag, "onLogoff___");
        if (callbacks.connectionListener != null) {
            callbacks.connectionListener.onLogoff(complete);
        }

    }

    @Override
    public void onCidChange(long l, int i, int i1) {

    }

    @Override
    public void onProto(int verShort, byte[] proto) {
        // Logged at error level with the version only; the payload bytes are neither logged nor
        // forwarded.
        Log.e(tag, "onProto__" + verShort);
    }

    @Override
    public void onBoundCorp(long uid, int cid, String cname) {
        DxLog.logForObject(this.tag, "onBoundCorp___uid=" + uid + ",cid=" + cid);
        if (callbacks.connectionListener != null) {
            // The uid goes only to the log; the listener receives the cid and cname.
            callbacks.connectionListener.onBoundCorp(cid, cname);
        }

    }

    @Override
    public void onUnboundCorp(long uid, int cid, String cname) {
        DxLog.logForObject(this.tag, "onUnboundCorp___uid=" + uid + ",cid=" + cid);
        if (callbacks.connectionListener != null) {
            callbacks.connectionListener.onUnboundCorp(cid, cname);
        }

    }
}
