/*
 * Runs 5 s after the first network change of a window: it reopens LoginManager's debounce flag and
 * reports the latest network type to LogReporter. Once login is ready, and unless status is 6, 7
 * or 8, it closes the link and sets status 5 when there is no network, or reconnects when there
 * is.
 */
package unnamed;

class NetChangeNotifyTask implements Runnable  {

    final LoginManager manager;

    NetChangeNotifyTask(LoginManager manager){
        this.manager = manager;
    }


    public void run() {
        this.notifyNetChange();
    }

    private void notifyNetChange() {
        int stat = this.manager.status.get();
        synchronized(LoginManager.netChangeLock) {
            // Set under the same lock onNetChange uses, so a change arriving after this point
            // queues a new task.
            this.manager.netNotifyReady = true;
            ProtoLog.info("LoginMgr.NetChangeNotifyTask.notifyNetChange, old_net\uff1a=" + this.manager.netType + ", mStatus=" + stat);
        }

        LogReporter.getInstance().onNetChange(this.manager.netType);
        if (!this.manager.loginReady) {
            ProtoLog.error("LoginMgr.NetChangeNotifyTask.notifyNetChange, login have not ready, mLoginReady=" + this.manager.loginReady);
        } else if (stat != 7 && stat != 8 && stat != 6) {
            if (this.manager.netType == 0) {
                this.manager.connection.close();
                this.manager.setStatus(5);
            } else {
                ProtoLog.info("LoginMgr.NetChangeNotifyTask.notifyNetChange, reconnect!!!");
                this.manager.connection.reconnect(true);
            }
        } else {
            ProtoLog.info("LoginMgr.NetChangeNotifyTask.notifyNetChange, status==" + "KICK/LOGOFF/LOGIN_FAILED" + " do nothing. uid/status=" + LoginSession.getInstance().getUid() + "/" + stat);
        }

    }



}
