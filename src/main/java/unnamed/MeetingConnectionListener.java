package unnamed;

/**
 * The meeting client's own connection to the IM server, as MeetingSdkManager passes it on to the
 * meeting screen: connecting, connected, disconnected, the login result, a kick of this account
 * (onMemberNotify) and the logoff.
 */
public interface MeetingConnectionListener {
  void onLoginRes(int res, long uid, String cookie);

  void onMemberNotify(long uid, int reason);

  void onConnecting();

  void onConnected();

  void onDisconnected();

  void onLogoff();
}
