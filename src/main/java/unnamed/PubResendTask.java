/*
 * Runs the message cache's check, then reposts itself on LowPriorityWorker with a 10000 delay. One
 * posting therefore keeps repeating while stopped stays false.
 */
package unnamed;

public class PubResendTask implements Runnable {
	private PubMgr messageService = null;
	private boolean stopped = false;

	public PubResendTask(PubMgr messageService) {
		this.messageService = messageService;
	}

	@Override
	public void run() {
		if (!stopped) {
			MessageCache heartbeatManager = this.messageService.getMsgStore();
			heartbeatManager.check();
			
			LowPriorityWorker.getInstance().postDelayed(this, 10000);
		}
	}
}
