/*
 * Saves a message through the message DAO. If a host is set and flag bit 2 or 4 is on, it then
 * reports the message to the download listener: as read when forceResume is true, otherwise as
 * sent.
 */
package unnamed;

public class ReportRunnable implements Runnable {
	private PubMsgInfo msg ;
	private boolean forceResume = false;

	private PubMgr host = null;

	public ReportRunnable(PubMsgInfo msg){
		this.msg = msg ;
		
	}

	public void run() {
		PubDBService.getInstance().getMsgDao().updateMsg(msg);
		if (host != null && ((msg.flag & 2) != 0 || (msg.flag & 4) != 0)){
			if(forceResume){
				host.getClient().getDownloadListener().onReportRead(msg.msgUuid, msg.msgStatus, msg.fileStatus);
			}else{
				host.getClient().getDownloadListener().onReportSent(msg.msgUuid, msg.msgStatus, msg.fileStatus);
			}
		}
	}

}
