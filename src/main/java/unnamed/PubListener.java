package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives every result of the public-account client (PubManager): messages and their states,
 * chat list changes, account info, menus, follow and system-account operations, searches.
 * PubAccountEventRelay implements it and forwards to the SdkManager listeners.
 */
public interface PubListener {

    void onPubMsg(long l, long l1, String s, byte[] bytes);

    void onMessage(PubMessage pubMessage);

    void onReportRead(String s, int i, int i1);

    void onMessagesSent(ArrayList<PubMessage> arrayList);

    void onClickPubMenu(int code, long pubId, String text);

    void onReportSent(String s, int i, int i1);

    void onChatsChanged(ArrayList<ChatChange> arrayList);

    void onMessagesSent(int id, ArrayList<PubMessage> arrayList);

    void onHistoryLoaded(int code, ArrayList<PubMessage> arrayList);

    void onNewMsgNotify(int code, String packageName, long pubId);

    void onStatus(short messageState, long from, long to);

    void onPubMenu(int code, long pubId, ArrayList<PubPayload> arrayList);

    void onReady();

    void onPubInfo(int code, long id, PubInfoItem pubInfoItem);

    void onUInfoUpdated(int code, long id, UInfoItem uInfoItem);

    void onNotifyChanged(int code, long id, boolean details);

    void onDelChatResult(int code, long pubId, long flags);

    void onSessionUpdated(int code, long id, long flags);

    void onText(int code, String message);

    void onSubscribeList(int code, ArrayList<PubCacheEntry> arrayList);

    void onSysPubList(int code, ArrayList<PubCacheEntry> arrayList);

    void onStateChanged(int code, String message);

    void onPubStatus(int code, String message, String data);

    void onPubEvent(String message, int code);

    void onSearchPubs(String sessionId, List<PubInfoItem> list);

    void onSubscribeRes(int code, long pid);

    void onUnsubscribeRes(int code, long pid);

    void onLocalSearch(String sessionId, List<PubMessage> list);

    void onIdle();

    void onStoreState(int code, PubCacheEntry pubCacheEntry);

    void onSubscribeSysPubRes(int code, long pid);

    void onUnsubscribeSysPubRes(int code, long pid);
}
