package unnamed;

/**
 * The connection events as the app hears them; the corp events carry the company's cid and name.
 */
public interface ConnectionStateListener {

  void onLogoff(boolean success);

  void onKickoff(int cid);

  void onBoundCorp(int cid, String cname);

  void onLoginResult(int code, int cid);

  void onUnboundCorp(int cid, String cname);

   void onConnecting();

   void onDisconnected();

}
