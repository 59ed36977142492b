/*
 * Finds a login server for the LoginManager by trying address sources in a fixed order, and times
 * the search under "lss" keyed by the domain. run resolves the domain to one address, or to the
 * environment's backup host. findFastestLoginServer then asks that address for a server list over
 * TCP or UDP. If that fails it fetches a list over HTTP, and last it uses the environment's own IP
 * list. Each list that arrives is loaded into the shared IpPool, and pickBestServer takes an
 * address from it and sets it on the connection. A found server ends the timing through
 * applyServer, and no server cancels it through reportNoServer.
 */
package unnamed;

import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DnsTestTask extends TimedTask {
	private LoginManager connection = null; 
	private String domain = null;
	private short port = 0;
	private String lbsIp = null;
	private boolean useTcp = true;
	public DnsTestTask(LoginManager connection, String domain, short port, boolean useTcp) {
		super("DnsTestTask");
		this.connection = connection;
		this.domain = domain;
		this.port = port;
		this.useTcp = useTcp;
	}

	@Override
	public void run() {
		// Records the current network name as an "lst" event before the search begins.
		HashMap<String, Object> extra = new HashMap<String, Object>();
		String apn = NetworkMonitor.getNetworkName(connection.getContext().getContext());
		extra.put("apn", apn);
		TimingTracker.recordEvent("lst", extra);
		
		// Starts the timing that applyServer later ends or reportNoServer cancels, so exactly one
		// of them must run per search.
		TimingTracker.startTiming("lss", domain);
		
		super.run();
		lbsIp = this.resolveLbsIp();
		this.findFastestLoginServer();
	}
	/**
	 * Runs a DnsResolver on a new thread and picks one of its addresses, or falls back to the
	 * environment's backup host when none came back.
	 */
	private String resolveLbsIp() {
		DnsResolver resolver = new DnsResolver(domain);
		Thread resolveThread = new Thread(resolver);
		resolveThread.start();
		try {
			// Waits at most 8 seconds; if no addresses have been stored by then, the null result
			// below selects the backup host.
			resolveThread.join(8000L);
		} catch (InterruptedException e) {
			ProtoLog.info("DnsTestTask.run, exception=" + e.getMessage());
		}
		InetAddress[] addrs = resolver.getAddresses();
		String  lbsIp = null;
		if (addrs == null || addrs.length == 0) {
			ProtoLog.info("DnsTestTask.pingLbsDns, addrs=" + addrs
					+ "LVS_IP_FALLBACK=" + EnvFactory.getEnv().getBackupHost());
			lbsIp = EnvFactory.getEnv().getBackupHost();
		} else {//随机从地址列表里挑选一个地址使用
			// Picks an index from a number in 0..99, e.g. with 3 addresses and random 47 the index
			// is 47 % 3 = 2.
			int random = (int)(Math.random() * 100);
			int idx = random % addrs.length;
			if (idx >= addrs.length)
				idx = 0;
			lbsIp = addrs[idx].getHostAddress();
		}
		return lbsIp;
	}

	private void findFastestLoginServer() {
		ProtoLog.info("findFatestLoginServer, mLbsIP=" + lbsIp);
		// do/while(false) lets each successful branch break out, skipping the later sources and
		// the final reportNoServer.
		do {
			if (lbsIp == null) {
				reportNoServer();
				break;
			}
			
			boolean succeeded = false;
			
			try {
				// An exception from either probe is logged and counts as a failed probe, so the
				// HTTP source is tried next.
				succeeded = useTcp ? tryTcpLogin() : tryUdpLogin();
			} catch (Exception e) {
				ProtoLog.error("findFatestLoginServer, exception=" + e.getMessage());
			}
			
			//http lvs
			if (!succeeded) {
				// Second source: the HTTP LVS service, whose fetcher returns an empty list rather
				// than null on errors.
				List<LoginAddrEntry> addrs = fetchLvsServers();

				if (addrs != null && addrs.size() > 0)	{
					
					// The second argument is false for lists from the network and true only for
					// the environment's own list below.
					IpPool.getInstance().setIps(addrs, false);
					Pair<String, Short> result = pickBestServer();

					if (result != null) {
						ProtoLog.info("DnsTestTask.findFatestLoginServer.HttpLvsTask, ip/port=" + result.first + ":" + result.second);
						succeeded = true;
						
						this.applyServer(result.first, result.second);
						
						break;
					}
				}
			}

			//fallback IP
			if (!succeeded) {
				// Last source: the IP list supplied by the environment.
				ArrayList<LoginAddrEntry> addrs = EnvFactory.getEnv().getIpList();

				if (addrs != null && addrs.size() > 0)	{					
					IpPool.getInstance().setIps(addrs, true);		
					Pair<String, Short> ip = this.pickBestServer();

					if (ip != null) {
						succeeded = true;
						ProtoLog.info("DnsTestTask.findFatestLoginServer.useFallBackIP, ip/port=" + ip.first + ":" + ip.second);		
						
						applyServer(ip.first, ip.second);
						
						break;
					}
				}
			}

			// Reached only when neither the HTTP list nor the environment list yielded an address.
			if (!succeeded) {
				reportNoServer();
			}
		} while (false);
	}
	
	/**
	 * Request parameters: the session uid, the session port passed as appId, a device type of 1,
	 * the carrier type, and a request for 3 addresses.
	 */
	private List<LoginAddrEntry> fetchLvsServers() {
		long	uid			= LoginSession.getInstance().getUid();
		short	appId		= LoginSession.getInstance().getPort();
		int		deviceType	= 1;
		int		pv			= CarrierUtils.getCarrierType(connection.getContext().getContext());
		int		count		= 3;
		
		LvsServerFetcher fetcher = new LvsServerFetcher(uid, appId, deviceType, pv, count);
		
		return fetcher.fetchServers();
	}
	
	/**
	 * Sends one marshalled StatReport datagram to lbsIp:port and parses one reply of up to 1024
	 * bytes as a LoginAddrList. Returns true only when resultCode is 0 and the pool then yields an
	 * address, which is also applied. Exceptions are logged and rethrown.
	 */
	private boolean tryUdpLogin() throws IOException {
		ProtoLog.info("DnsTestTask.findFatestLoginServer.useUdpGetLoginIP,ip/port ="+ domain+ ":" + port + ",mLbsIP="+lbsIp);
		boolean gotIP = false;
		DatagramSocket sock = null;
		try{								
			sock = new DatagramSocket();
			// Without a timeout, receive would block forever on a lost datagram; after 3 seconds
			// it throws SocketTimeoutException instead.
			sock.setSoTimeout(3000);
			SocketAddress lvsAddr = new InetSocketAddress(lbsIp, port);
			sock.connect(lvsAddr);
			StatReport report = new StatReport();
			report.setAppId(LoginSession.getInstance().getPort());
			report.appId = 2;
			report.eventType = 1;
			report.eventTime = LoginSession.getInstance().getUid();
			report.value = CarrierUtils.getCarrierType(connection.getContext().getContext());
			byte[] reportData = report.marshall();
			
			byte[] recvData = new byte[1024];
			DatagramPacket dp = new DatagramPacket(reportData, reportData.length);
			DatagramPacket rcvdp = new DatagramPacket(recvData,recvData.length);
			sock.send(dp);					
			sock.receive(rcvdp);
			LoginAddrList addrList = new LoginAddrList();
			addrList.unmarshall(recvData);
			if (addrList.resultCode == 0) {
				IpPool.getInstance().setIps(addrList.addrs, false);
				Pair<String, Short> result = pickBestServer();
				if (result != null) {
					ProtoLog.info("DnsTestTask.findFatestLoginServer.useUdpGetLoginIP, ip/port=" + result.first + ":" + result.second);
					gotIP = true;
					applyServer(result.first, result.second);
				}
			}
		}catch(Exception e){
			ProtoLog.error("DnsTestTask.findFatestLoginServer.useUdpGetLoginIP, exception=" + e.getMessage());
			throw e;
		}finally{
			if (sock != null) {
				sock.close();
			}
		}
		return gotIP;
	}
	
	/**
	 * Same exchange as tryUdpLogin but over TCP, with 3-second connect and read timeouts; a single
	 * read takes at most 1024 bytes of the reply.
	 */
	private boolean tryTcpLogin() throws IOException {
		ProtoLog.info("DnsTestTask.findFatestLoginServer.useTcpGetLoginIP,ip/port ="+ domain+ ":" + port + ",mLbsIP="+lbsIp);
		boolean gotIP = false;
		try{								
			Socket sock = new Socket();
			sock.connect(new InetSocketAddress(lbsIp, port), 3000);
			sock.setSoTimeout(3000);
			StatReport report = new StatReport();
			report.setAppId(LoginSession.getInstance().getPort());
			report.appId = 2;
			report.eventType = 1;
			report.eventTime = LoginSession.getInstance().getUid();
			report.value = CarrierUtils.getCarrierType(connection.getContext().getContext());
			byte[] reportData = report.marshall();
			
			byte[] recvData = new byte[1024];
			
			OutputStream output = sock.getOutputStream();
			output.write(reportData, 0, reportData.length);
			output.flush();
			sock.getInputStream().read(recvData);
			LoginAddrList addrList = new LoginAddrList();
			addrList.unmarshall(recvData);
			sock.close();
			if (addrList.resultCode == 0) {
				
				IpPool.getInstance().setIps(addrList.addrs, false);
				Pair<String, Short> result = pickBestServer();
				
				if (result != null) {
					ProtoLog.info("findFatestLoginServer.useTcpGetLoginIP, ip/port=" + result.first + ":" + result.second);
					gotIP = true;
					applyServer(result.first, result.second);
						
				}
			}
		}catch(Exception e){
			ProtoLog.error("DnsTestTask.findFatestLoginServer.useTcpGetLoginIP, exception=" + e.getMessage());
			throw e;
		}
		return gotIP;
	}
	
	/**
	 * Takes an address from the shared IpPool and, when there is one, sets it as the connection's
	 * server address; returns null when the pool yields none.
	 */
	private Pair<String, Short> pickBestServer() {

		Pair<String, Short> result = IpPool.getInstance().getAddr();
		if (result != null) {
			connection.setServerAddress(result.first, result.second);
		}
		return result;
	}
	// 将IP地址整数形式转换成字符串形式
    public static String ipToString(int ipInt) {
       StringBuilder sb = new StringBuilder();  
       sb.append(ipInt & 0xFF).append(".");  
       sb.append((ipInt >> 8) & 0xFF).append(".");  
       sb.append((ipInt >> 16) & 0xFF).append(".");  
       sb.append((ipInt >> 24) & 0xFF);  
       return sb.toString();  
    }
    
/**
 * Ends the "lss" timing for this domain with the chosen host, port and network type attached.
 */
private void applyServer(String host, short port) {
		
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("host", host);
		extra.put("port", port);
		extra.put("net", NetworkMonitor.getNetworkType(connection.getContext().getContext()));
		
		TimingTracker.endTiming("lss", domain, extra);
	}

    /**
     * Records an "ler" event with the network type and cancels the "lss" timing, so no duration is
     * logged when no server was found.
     */
    private void reportNoServer() {
		TimingTracker.recordEvent("ler", "net", NetworkMonitor.getNetworkType(connection.getContext().getContext()));
		TimingTracker.cancelTiming("lss", domain);
	}
}
