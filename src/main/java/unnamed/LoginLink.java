/*
 * Owns one ProtoLink to the server and drives it through connect, key exchange, login, heartbeats
 * and logoff, recording timing events along the way. The link calls back through ProtoCallback:
 * onCode after connecting, onError on failure, onProgress for numbered timers, and onData and
 * onBytes for packets. Most callbacks hand their work to HighPriorityWorker tasks such as
 * ExchangeKeyTask, DisconnectedTask and ProtoDataTask. Callbacks from a replaced link are dropped
 * by comparing their id with mLinkId. The task classes read and write mLink, mLinkId,
 * mReconnTaskPosted and the ping fields directly.
 */
package unnamed;

import android.util.Base64;

import java.util.Calendar;
import java.util.HashMap;

/**
 * MLINK和服务器底层通信类
 * 负责与服务器进行网络包交互
 */
public class LoginLink implements ProtoCallback {

	/**
	 * Base reconnect delays in ms, indexed by mRetryCount; counts past the last index reuse the
	 * final 300000, and getRetryDelay adds random jitter on top.
	 */
	static final int[] retryDelays = { 500, 1500, 3000, 4000, 5000, 10000, 10000, 15000, 30000, 60000, 120000, 120000, 300000 };

	LoginManager host = null;

	ProtoLink mLink = null;

	/**
	 * Id of the only link whose callbacks are accepted; -1 while no link is held, set by connect
	 * and reset by close.
	 */
	int mLinkId = -1;

	private String mIp = null;

	private int mPort = 0;

	/**
	 * True from startLogin until resetLogin; only then does the type 1 timer resend the login.
	 */
	private boolean mLogging = false;

	/**
	 * Reconnect attempts since the last reset; it selects the delay, every even value triggers the
	 * IP-cache retry, and going past 30 gives up.
	 */
	private int mRetryCount = 0;

	/**
	 * Login resends made by the type 1 timer; cleared only by resetLogin.
	 */
	private int mRetry = 0;

	private ReconnectTask mReconnectTask = null;

	/**
	 * Keeps at most one ReconnectTask waiting on the worker; ReconnectTask clears it as soon as it
	 * runs.
	 */
	boolean mReconnTaskPosted = false;

	/**
	 * Consecutive type 4 checks that found 5000 ms or more since lastPingTime; reaching 3 calls
	 * onError.
	 */
	int pingMissCount = 0;
	/**
	 * Time in ms stamped on the last ping built by sendPing; 0 means none, which disables the type
	 * 4 check.
	 */
	long lastPingTime = 0;

	public LoginLink(LoginManager host) {
		this.host = host;
	}

	/**
	 * 连接失败后触发重新连接任务
	 * 
	 * @param reset
	 *            重置
	 */
	synchronized public void reconnect(boolean reset) {

		// The counter is bumped before the reset check, so reset=true leaves it at 0, not 1, which
		// picks the 500 ms first delay.
		mRetryCount++;
		ProtoLog.info("LoginLink.reconnect, retry=" + mRetryCount);
		if (reset) {
			mRetryCount = 0;
		}

		// Giving up calls resetLogin, which zeroes mRetryCount, so the next reconnect call starts
		// the delay schedule over.
		if (mRetryCount > 30) {
			ProtoLog.info("LoginLink.reconect, retry too much, stop login");
			resetLogin();

			HighPriorityWorker.getInstance().post(new Runnable() {
				@Override
				public void run() {
					host.onDisconnected();
				}
			});

			return;
		}

		// Every second attempt (2, 4, 6 and so on) also uploads logs and calls
		// host.retryWithIpCache before the delay is scheduled.
		if (mRetryCount % 2 == 0 && mRetryCount >0) {
			try {
				LogReporter.getInstance().reportLog(true);
			} catch(BizException e) {
				e.printStackTrace();
			}
			
			ProtoLog.info("LoginLink.reconnect, testLbs for retry=" + mRetryCount);
			host.retryWithIpCache();
		}

		// Extra calls while a task is pending still bump mRetryCount but schedule nothing new.
		if (mReconnTaskPosted) {
			ProtoLog.error("LoginLink.reconnect, mReconnTaskPosted==true, do nothing.");
		} else {
			// 分配ip与端口
			mIp = this.host.getServerInfo().providerName;
			mPort = this.host.getServerInfo().providerType;

			// Example: with mRetryCount 3 the base is retryDelays[3] = 4000 and mRand is 3, so the
			// delay lands between 2500 and 5500 ms.
			int delay = getRetryDelay();
			ProtoLog.info("LoginLink.reconnect, ip/port/delay=" + mIp + "/" + mPort + "/" + delay);

			// The task is created once and the same instance is reposted on later attempts.
			if (null == mReconnectTask) {
				mReconnectTask = new ReconnectTask(this, host);
			}

			HighPriorityWorker.getInstance().postDelayed(mReconnectTask, delay);
			mReconnTaskPosted = true;
		}
	}

	public void connect(String ip, int port) {
		ProtoLog.info("LoginLink.connect, ip/port=" + ip + ":" + port);

		// Reconnecting to the same address while the link is up opens no new socket; it replays
		// the connected callback, which reruns the key exchange.
		if (mLink != null && mLink.isConnected() && mIp.equals(ip) && mPort == port) {
			ProtoLog.info("MSessLink.connect, already connected.");
			onCode(mLinkId);
			return;
		}

		reportConnect(ip, (short) port);
		// 开始连接
		mIp = ip;
		mPort = port;
		mLink = new ProtoLink(true, this, false);
		// The new link has its own id. Storing it before connecting makes onCode and onError drop
		// callbacks from the link it replaces, and accept this link's, which may come at once.
		mLinkId = mLink.getLinkId();
		mLink.connect(ip, port);
	}

	private void reportConnect(String ip, short port) {
		// Records the attempt (network name, host, port, session id) as an sst event, then starts
		// sss, which onCode ends or onError cancels, and lgsess, which onError cancels.
		TimingTracker.init();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("apn", NetworkMonitor.getNetworkName(host.getContext().getContext()));
		dataMap.put("host", ip);
		dataMap.put("port", port);
		dataMap.put("sessionId", TimingTracker.getUserId());
		TimingTracker.recordEvent("sst", dataMap);

		TimingTracker.startTiming("sss", TimingTracker.getUserId());
		TimingTracker.startTiming("lgsess", TimingTracker.getUserId());
	}

	/**
	 * 交换秘钥
	 */
	public boolean exchangeKey() {
		// Returns true once the exchange packet has been handed to send; false when no connected
		// link exists or building the packet throws. ExchangeKeyTask then falls back to a
		// connected or disconnected task.
		boolean result = false;

		if (mLink != null && mLink.isConnected()) {
			try {
				// 秘钥交换
				PimExchangeKey pimInit = new PimExchangeKey();
				pimInit.flag = 3;
				// data1 carries the link's UUID bytes encrypted with the public key parsed from
				// the constant; data2 is left null.
				pimInit.data1 = CryptoUtil.encrypt(mLink.getUuidBytes(), CryptoUtil.parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCkDUifT/SK+x6eeutgOrOzaKnG3GnAog74NSkKsm8smkZXhOSzZa7E7irOxcwB60WawGAQR8BHbO7kosYlz6SJyR8ZIGfVa+jV3uBfylP+uIl/6JvdK8h7yhbLbMSsQkCnMIEWCP9YEtHxjo1cxyUlQL2yIly9eY015EiYp1Z8swIDAQAB"));
				pimInit.data2 = null;
				send(pimInit.marshall());

				ProtoLog.info("LoginLink.exchangeKey");
				result = true;
			} catch (Exception e) {
				ProtoLog.error("LoginLink.exchangeKey, ex=" + e.getMessage());
			}
		} else {
			ProtoLog.error("LoginLink.exchangeKey, mLink==null.");
		}

		return result;
	}

	/**
	 * 设置连接状态
	 * 
	 * @param enabled
	 */
	public void setLinkEnabled(boolean enabled) {
		if (mLink != null) {
			mLink.setEncrypted(enabled);
		}
	}

	/**
	 * 开始登录操作
	 * 
	 * @return 是否已发起登录
	 */
	public boolean startLogin() {
		// Returns false without sending anything when the link is missing or down.
		ProtoLog.info("LoginLink.startLogin");
		boolean res = false;

		// 开始登录
		if (mLink != null && mLink.isConnected()) {
			// 先进行登录操作
			login();

			// 设置超时等待登录
			mLink.setOption(1, 8000);
			// Arms the resend path in onProgress type 1; it stays true until resetLogin.
			mLogging = true;

			res = true;
		} else {
			ProtoLog.error("LoginLink.startLogin, mLink==null.");
		}

		return res;
	}

	/**
	 * 重置登录
	 */
	public void resetLogin() {
		// Also zeroes both retry counters, so the login resend budget and the reconnect delay
		// schedule both start over.
		if (mLink != null) {
			mLink.startTimer(1);
		}

		mLogging = false;
		mRetryCount = 0;
		mRetry = 0;
	}

	/**
	 * 发起登录请求
	 */
	private void login() {
		ProtoLog.info("LoginLink.login. sdk version=1006007");

		if (mLink != null && mLink.isConnected()) {
			// A zero uid sends the full credential request; any other uid sends the uid login
			// request.
			long uid = LoginSession.getInstance().getUid();
			if (uid == 0) {
				LoginRequest my = new LoginRequest();

				my.setAppId(LoginSession.getInstance().getPort());
				my.account = LoginSession.getInstance().getToken();
				my.password = LoginSession.getInstance().getChannel();
				my.deviceId = LoginSession.getInstance().getDeviceId();
				my.token = LoginSession.getInstance().getOs();
				my.clientType = 1;
				my.clientVersion = 1006007;
				my.channel = 1;
				my.extra1 = LoginSession.getInstance().getAndroidId();
				my.extra2 = LoginSession.getInstance().toDeviceJson();

				// Without an account or device id nothing is sent, and the host gets login result
				// 21 at once.
				if (my.account == null || my.account.length() == 0 || my.deviceId == null || my.deviceId.length() == 0) {
					ProtoLog.error("LoginLink.login.PLoginByPassport, passport or device==null");
					this.host.onLoginRes(21, 0L, null, null, null);
				} else {
					// reportLogin starts the lgss timing, which onError cancels if the link drops.
					reportLogin(LoginSession.getInstance().getToken());
					send(my.marshall());
				}

			} else {
				// UID Login
				UidLoginRequest pluid = new UidLoginRequest();

				pluid.setAppId(LoginSession.getInstance().getPort());
				pluid.userId = uid;
				pluid.platform = 1;
				pluid.timestamp = 1006007;
				pluid.osVersion = LoginSession.getInstance().getDeviceId();
				pluid.deviceModel = LoginSession.getInstance().getImei();
				pluid.appVersion = LoginSession.getInstance().getOs();
				pluid.networkType = 1;
				pluid.sdkVersion = LoginSession.getInstance().getAndroidId();
				pluid.extra = LoginSession.getInstance().toDeviceJson();
				ProtoLog.info("LoginLink.login.PLoginByUid, device = " + pluid.osVersion + ",deviceData = " + pluid.extra);
				// Uid login records an empty passport in the lgst event.
				reportLogin("");
				send(pluid.marshall());

			}
		} else {
			ProtoLog.error("LoginLink.login, not connected.");
		}
	}

	/**
	 * 上报数据用户登录日志事件
	 * 
	 * @param passport
	 */
	private void reportLogin(String passport) {
		String sessionId = TimingTracker.getUserId();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("passpt", passport);
		dataMap.put("cid", LoginSession.getInstance().getCorpId());
		dataMap.put("uid", LoginSession.getInstance().getUid());
		dataMap.put("sessionId", sessionId);
		TimingTracker.recordEvent("lgst", dataMap);

		TimingTracker.startTiming("lgss", sessionId);
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		ProtoLog.info("LoginLink.close.");

		if (mLink != null) {
			// Ping state is cleared so the next connection starts with no misses.
			pingMissCount = 0;
			lastPingTime = 0;

			mLink.close();

			// 取消心跳超时定时器, 延迟至下次连接定时器在启动
			mLink.startTimer(0);
			mLink.startTimer(1);
			mLink.startTimer(3);
			mLink.startTimer(4);
			mLink.startTimer(5);

			// Nulling the link and setting the id to -1 makes later callbacks carrying the old id
			// fail the checks in onCode and onError, and makes send and isConnected report no
			// link.
			mLink = null;
			mLinkId = -1;
		}
	}

	/**
	 * 发送数据 byte数组
	 * 
	 * @param bytes
	 *            数据
	 * @return 发送是否成功
	 */
	public boolean send(byte[] bytes) {
		// A null array throws here before sendBytes can check the link.
		return sendBytes(bytes, 0, bytes.length);
	}

	/**
	 * 发送数据 byte指定范围数组
	 * 
	 * @param bytes
	 *            byte数组
	 * @param start
	 *            开始
	 * @param count
	 *            长度
	 * @return 是否发送成功
	 */
	public boolean sendBytes(byte[] bytes, int start, int count) {
		// Logs and returns false when there is no link or it is disconnected; otherwise the range
		// goes to the link and true is returned.
		boolean result = false;

		if (mLink == null) {
			ProtoLog.error("LoginLink.send, mLink==null, len=" + count);
		} else if (!mLink.isConnected()) {
			ProtoLog.error("LoginLink.send, mLink disconnected");
		} else {
			mLink.send(bytes, start, count);
			result = true;
		}

		return result;
	}

	/**
	 * ProtoLink是否可用
	 */
	public boolean isConnected() {
		return (mLink == null ? false : mLink.isConnected());
	}

	/**
	 * 开始连接开始任务线程
	 */
	public void startConnectedTask() {
		// Needs a non-null mLink; timer 2 is started here and again when ConnectedTask runs.
		mLink.startTimer(2);
		ConnectedTask task = new ConnectedTask(this, host);
		HighPriorityWorker.getInstance().post(task);
	}

	/**
	 * 连接结果回调
	 */
	@Override
	public void onCode(int linkId) {
		ProtoLog.info("LoginLink.onConnected. linkId=" + linkId + ", mLinkId=" + mLinkId);

		// Drops callbacks from any link other than the current one, including any after close set
		// mLinkId to -1.
		if (linkId != mLinkId) {
			return;
		}

		String sessionId = TimingTracker.getUserId();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("sessionId", sessionId);
		dataMap.put("net", NetworkMonitor.getNetworkType(host.getContext().getContext()));
		// Ending sss here means a later onError for this link will not record an ser event.
		TimingTracker.endTiming("sss", sessionId, dataMap);

		// 使用任务
		ExchangeKeyTask task = new ExchangeKeyTask(this, host);
		HighPriorityWorker.getInstance().post(task);
	}

	/**
	 * 断开连接
	 */
	@Override
	public void onError(int linkId) {
		ProtoLog.info("LoginLink.onDisconnected. linkId=" + linkId + ", mLinkId=" + mLinkId);

		// Same stale-link check as onCode.
		if (linkId != mLinkId) {
			return;
		}

		// 使用任务
		DisconnectedTask task = new DisconnectedTask(this, host);
		HighPriorityWorker.getInstance().post(task);

		String sessionId = TimingTracker.getUserId();
		TimingTracker.cancelTiming("lgss", sessionId);
		TimingTracker.cancelTiming("lgsess", sessionId);
		// sss still running means onCode never fired for this link, so the attempt is recorded as
		// an ser event with the network type.
		if (TimingTracker.isTiming("sss", sessionId)) {
			TimingTracker.cancelTiming("sss", sessionId);
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("sessionId", sessionId);
			dataMap.put("net", NetworkMonitor.getNetworkType(host.getContext().getContext()));
			TimingTracker.recordEvent("ser", dataMap);
		}
	}

	/**
	 * 定时器回调
	 */
	@Override
	public void onProgress(int linkId, int type) {
		// type selects the branch, using the same numbers this class passes to startTimer and
		// setOption; linkId is passed on to onError, so its stale-link check still applies.
		switch (type) {
		case 0: {
			// Type 0 sends a normal ping, but only once a uid is known.
			if (LoginSession.getInstance().getUid() != 0) {
				ProtoLog.info("LoginLink.onTimer, normal ping!!!!");
				sendNormalPing();
			}
			break;
		}

		case 1: {
			// Resends happen only while a login is pending.
			if (!mLogging) {
				break;
			}
			ProtoLog.info("LoginLink.onTimer. login retry, mRetry=" + mRetry);

			// 登录失败后超过三次后切换到新的连接等待状态
			mRetry++;
			// Example: the first three firings resend the login (mRetry 1 to 3); the fourth calls
			// startTimer for types 0 to 5, closes the link and reports the error.
			if (mRetry <= 3) {
				// 重试可恢复就直接重试
				ProtoLog.info("LoginLink.onTimer, login retry, mRetry=" + mRetry);
				login();
			} else {
				// mLinkId is not changed here, so onError still accepts this linkId and posts
				// DisconnectedTask.
				if (mLink != null) {
					pingMissCount = 0;
					lastPingTime = 0;
					mLink.startTimer(0);
					mLink.startTimer(1);
					mLink.startTimer(2);
					mLink.startTimer(3);
					mLink.startTimer(4);
					mLink.startTimer(5);
					mLink.close();
				}
				onError(linkId);
			}
			break;
		}
		// Type 2 always closes the link the same way and reports the error.
		case 2: {
			if (mLink != null) {
				pingMissCount = 0;
				lastPingTime = 0;
				mLink.startTimer(0);
				mLink.startTimer(1);
				mLink.startTimer(2);
				mLink.startTimer(3);
				mLink.startTimer(4);
				mLink.startTimer(5);
				mLink.close();
			}
			onError(linkId);

			break;
		}
		case 3: {
			if (LoginSession.getInstance().getUid() > 0) {
				long cur = System.currentTimeMillis();
				long last = this.host.getLastPingTime();
				// Example: host last ping at t and a check at t + 16000 gives 16000 >= 15000, so
				// onError runs; a last ping time of 0 never triggers it.
				if ((cur - last) >= 15000L && last != 0) {
					ProtoLog.info("LoginLink.onTimer, TIMER_FAST_PING on Ping from server, reconnect.");
					onError(linkId);
				} else {
					ProtoLog.info("LoginLink.onTimer, TIMER_FAST_PING ping!!!!");
				}
			}
			break;
		}
		case 4: {
			if (LoginSession.getInstance().getUid() > 0) {
				long cur = System.currentTimeMillis();
				long last = this.lastPingTime;
				// Example: lastPingTime at t and a check at t + 6000 count miss 1 and ping again,
				// which moves lastPingTime; the third miss resets the ping state and calls
				// onError.
				if ((cur - last) >= 5000L && last != 0) {
					pingMissCount++;

					if (pingMissCount >= 3) {
						pingMissCount = 0;
						lastPingTime = 0;
						onError(linkId);

						ProtoLog.info("LoginLink.onTimer, TIMER_PING_CHECK on Ping from server, reconnect.");
					} else {
						sendPing();
						ProtoLog.info("LoginLink.onTimer, TIMER_PING_CHECK on Ping from server, \u7b2c " + pingMissCount + " \u6b21");
					}
				}
			}
			break;
		}
		case 5: {
			// If a uid is still set when type 5 fires, the logout finishes locally: uid and
			// channel are cleared, the host connection is closed and onLogoff(false) is called.
			if (LoginSession.getInstance().getUid() > 0) {
				ProtoLog.info("LoginLink.onTimer, onlogout timeout!");
				LoginSession.getInstance().setUid(0L);
				LoginSession.getInstance().setChannel(null);
				host.getConnection().close();
				host.onLogoff(false);
			}
			break;
		}
		}
	}

	/**
	 * 上报解析错误的网络数据
	 */
	@Override
	public void onBytes(final byte[] bytes) {	
		// Reporting runs on the low-priority worker; the bytes are Base64-encoded there without
		// line breaks, and null is reported as null.
		LowPriorityWorker.getInstance().post(new Runnable() {

			@Override
			public void run() {
				String content = null;
				if (bytes == null) {
					content = null;
				} else {
					content = new String(Base64.encode(bytes, Base64.NO_WRAP));
				}

				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("uid", LoginSession.getInstance().getUid());
				dataMap.put("packet", content);
				TimingTracker.recordEvent("msgerr", dataMap);
			}
		});
	}

	/**
	 * 收到指令消息
	 */
	@Override
	public void onData(int type, byte[] data) {
		// The time is read here, before the task is queued on the worker.
		ProtoDataTask task = new ProtoDataTask(host, Calendar.getInstance().getTimeInMillis(), type, data);
		HighPriorityWorker.getInstance().post(task);
	}

	/**
	 * 根据重试次数获取下次重试延迟时间时间
	 */
	private int getRetryDelay() {
		// Takes retryDelays[mRetryCount], or the last entry past the end, then adds 500 * mRand *
		// (r1 - r2), with mRand being mRetryCount clamped to 1..3 and r1, r2 in [0, 1).
		int delay = 0;
		int mRand = 3;
		if (mRetryCount <= retryDelays.length - 1) {
			delay = retryDelays[mRetryCount];
		} else {
			delay = retryDelays[retryDelays.length - 1];
		}
		if (mRetryCount <= mRand) {
			mRand = mRetryCount;
		}
		if (mRand <= 0) {
			mRand = 1;
		}
		// Example: mRetryCount 0 gives 500 plus jitter in (-500, 500), so 0 to 999 ms after
		// truncation; 12 or more gives 300000 plus or minus under 1500.
		double result = delay + (500 * mRand * (Math.random() - Math.random()));

		return (int) result;
	}

	/**
	 * 启动快心跳定时器
	 */
	public void startFastPingTimer() {
		// Needs a non-null mLink; startLogoutTimer checks for null first, this method does not.
		mLink.startTimer(3);
	}

	/**
	 * 启动普通心跳定时器
	 */
	public void startPingTimer() {
		// The miss count is cleared first so the type 4 checks start fresh.
		pingMissCount = 0;
		mLink.startTimer(4);
	}

	/**
	 * 启动退出登录超时定时器
	 */
	public void startLogoutTimer() {
		if (mLink != null) {
			mLink.startTimer(5);
		}
	}

	/**
	 * 获取心跳miss次数
	 */
	public int getPingMissCount() {
		return pingMissCount;
	}

	/**
	 * 发送退出登录
	 */
	public boolean sendLogOff() {
		ProtoLog.info("LoginLink.sendLogOff()");
		LogoutRequest request = new LogoutRequest();
		request.uid = LoginSession.getInstance().getUid();
		long ltimes = 3L;
		// the link as sent on: the server's answer may close it (mLink null) before the timer is set
		ProtoLink link = mLink;
		// After a successful send, timer 5 is started and option 5 is set to 3 * 1000 = 3000 on
		// the link that carried the request; if type 5 then fires with a uid still set, onProgress
		// logs off locally.
		if (send(request.marshall())) {
			link.startTimer(5);
			long ltime = ltimes * 1000L;
			link.setOption(5, (int) ltime);

			return true;
		}

		return false;
	}

	/**
	 * 发送快心跳
	 */
	public void sendFastPing() {
		ProtoLog.info("LoginLink.sendFastPing()");
		long ltimes = 5;
		boolean lresult = sendPing();
		// Timer 3 is started and option 3 set to 5 * 1000 = 5000 only when the ping was sent.
		if (lresult) {
			ProtoLog.info("LoginLink.sendFastPing success");
			mLink.startTimer(3);
			long ltime = ltimes * 1000;
			mLink.setOption(3, (int) ltime);
		}
	}

	/**
	 * 发送普通心跳
	 */
	public void sendNormalPing() {
		ProtoLog.info("LoginLink.sendNormalPing()");
		long ltimes = 5;
		boolean lresult = sendPing();
		if (lresult) {
			// A sent normal ping clears the miss count, then starts timer 4 with option 4 at 5000;
			// the type 4 check measures from the lastPingTime this ping set.
			pingMissCount = 0;
			mLink.startTimer(4);
			long ltime = ltimes * 1000;
			mLink.setOption(4, (int) ltime);
		}
	}

	/**
	 * 发送心跳包
	 */
	private boolean sendPing() {
		ProtoLog.info("LoginLink.sendPing()");

		PingPacket pping = new PingPacket();

		pping.setAppId(LoginSession.getInstance().getPort());
		pping.uid = LoginSession.getInstance().getUid();
		pping.version = System.currentTimeMillis();
		// lastPingTime is updated even if the send then fails, so the type 4 check measures from
		// this attempt.
		lastPingTime = pping.version;
		// The host's last ping time is seeded here only while it is 0 and is not updated on later
		// pings; the type 3 check compares against it.
		if (this.host.getLastPingTime() == 0) {
			this.host.setLastPingTime(System.currentTimeMillis());
		}

		return (send(pping.marshall()));
	}
}
