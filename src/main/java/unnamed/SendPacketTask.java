/*
 * Sends one marshalled payload on a worker. A route with status 1 goes through sendKfPubMsg, and
 * any other through sendPubMsg. The payload is copied at construction.
 */
package unnamed;

import java.util.Arrays;

public class SendPacketTask implements Runnable {
	private PubMgr messageService = null;
	private PubInfo route = null;
	private byte[] payload = null;
	
	public SendPacketTask(PubMgr messageService, PubInfo route, byte[] payload) {
		this.messageService = messageService;
		this.route = route;
		this.payload = Arrays.copyOf(payload, payload.length);
	}

	@Override
	public void run() {
		if (route.status == 1) {
			this.messageService.sendKfPubMsg(route, payload);
		} else {
			this.messageService.sendPubMsg(route, payload);
		}
	}
}
