package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The message jobs on the account's IM database (ImDBService): a message stored and read back,
 * the chat list with its unread counts, history and offline pages merged in time order, and a
 * deleted chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageStoreTest {
    private static final long ME = 1001L;
    private static final long PEER = 2002L;
    private static final short APP = 1;

    private ImDBService db;

    @Before
    public void openDatabase() throws Exception {
        // as ImManager.openStorage: the account's preferences first, then its database
        PreferenceHelper.getInstance().save(RuntimeEnvironment.getApplication(), ME, APP);
        db = ImDBService.getInstance();
        db.setContext(RuntimeEnvironment.getApplication());
        db.createDatabase(ME, APP);
    }

    @After
    public void closeDatabase() {
        ImDBService.destroyInstance();
        PreferenceHelper.release();
    }

    private static MsgInfo received(String uuid, long sstamp, String text) {
        MsgInfo msg = new MsgInfo();
        msg.category = 1;
        msg.msgtype = 1;
        msg.msgUuid = uuid;
        msg.sender = PEER;
        msg.recver = ME;
        msg.slId = PEER;
        msg.peerAppid = APP;
        msg.sstamp = sstamp;
        msg.dir = 1;
        msg.msgStatus = 7;
        msg.content = text;
        return msg;
    }

    @Test
    public void storedMessageIsReadBackFromTheTable() {
        // a received message is stored as the message handlers store it
        new SendC2CMsgTask(received("uuid-1", 1000L, "hello")).run();

        MsgStore store = db.getMsgStore();
        store.clearCache();
        MsgInfo back = store.getMsgByUuid("uuid-1");

        assertNotNull(back);
        assertEquals("hello", back.content);
        assertEquals(PEER, back.sender);
        assertEquals(7, back.msgStatus);
    }

    @Test
    public void chatListKeepsUnreadCountsPerChat() {
        // each arriving message goes into the chat list as ImClient.refreshChatInfo does it
        new UpdateChatTask(received("uuid-1", 1000L, "one"), null).run();
        new UpdateChatTask(received("uuid-2", 2000L, "two"), null).run();
        MsgInfo fromOther = received("uuid-3", 3000L, "three");
        fromOther.sender = 3003L;
        fromOther.slId = 3003L;
        new UpdateChatTask(fromOther, null).run();

        ChatListStore chats = db.getChatListStore();
        String key = MessageConverter.buildKeyWithType(PEER, 1, APP);
        assertEquals("two", chats.getChat(key).content);
        assertEquals(2, chats.getChat(key).unread);
        assertEquals(3, chats.getUnreadTotal());

        // reading the chat (ImClient.markChatRead) clears its count, also after a reload
        new MarkReadTask(null, PEER, APP, false, false, null).run();
        chats.clear();
        chats.loadChatList();
        assertEquals(0, chats.getChat(key).unread);
        assertEquals(1, chats.getUnreadTotal());
    }

    @Test
    public void historyAndOfflinePagesAreMergedInTimeOrder() {
        // an offline page with the newest messages, then an older history page, each stored
        // as OfflineMsgHelper and HistoryMsgHelper store them
        ArrayList<MsgInfo> offline = new ArrayList<MsgInfo>();
        offline.add(received("off-2", 5000L, "off-2"));
        offline.add(received("off-1", 4000L, "off-1"));
        new ChatMessageBatchTask(offline, null, true).run();
        ArrayList<MsgInfo> history = new ArrayList<MsgInfo>();
        history.add(received("his-1", 1000L, "his-1"));
        history.add(received("his-2", 2000L, "his-2"));
        new ChatMessageBatchTask(history, null, false).run();

        MsgStore store = db.getMsgStore();

        List<MsgInfo> all = store.sortMsgs(store.getRecentMsgs(PEER, 0L, 10, APP));
        assertEquals(4, all.size());
        // newest first
        assertEquals("off-2", all.get(0).msgUuid);
        assertEquals("off-1", all.get(1).msgUuid);
        assertEquals("his-2", all.get(2).msgUuid);
        assertEquals("his-1", all.get(3).msgUuid);
    }

    @Test
    public void deletedChatLeavesTheListAndTheStore() {
        MsgInfo msg = received("uuid-1", 1000L, "bye");
        db.getMsgStore().loadMsgs(APP, PEER, 0L);
        db.getMsgStore().addMsg(msg);
        ChatListInfo chat = MessageConverter.toRecord(msg);
        chat.unread = 1;
        db.getChatListStore().addChatItem(chat);
        String key = MessageConverter.buildKeyWithType(PEER, 1, APP);

        // ImClient.deleteChatlist(0, PEER, APP, true): the entry and the chat's messages go
        new DeleteChatlistTask(null, 0L, PEER, APP, true).run();

        assertNull(db.getChatListStore().getChat(key));
        assertEquals(0, db.getChatListStore().getUnreadTotal());
        db.getMsgStore().clearCache();
        assertNull(db.getMsgStore().getMsgByUuid("uuid-1"));
    }

    @Test
    public void historyPastTheFirst200IsPagedBackAndKept() {
        // a chat of 250 messages: the first load reads 200, the older 50 come with the next page
        ArrayList<MsgInfo> many = new ArrayList<MsgInfo>();
        for (int i = 1; i <= 250; i++) {
            many.add(received("many-" + i, 1000L * i, "m" + i));
        }
        MsgStore store = db.getMsgStore();
        store.loadMsgs(APP, PEER, 0L);
        store.addMsgs(APP, PEER, many);
        store.clearCache();
        assertEquals(250, store.getRecentMsgs(PEER, 0L, 300, APP).size());

        // a chat of exactly 200: the older page is empty, and the loaded 200 stay
        long other = 3003L;
        ArrayList<MsgInfo> full = new ArrayList<MsgInfo>();
        for (int i = 1; i <= 200; i++) {
            MsgInfo msg = received("full-" + i, 1000L * i, "f" + i);
            msg.sender = other;
            msg.slId = other;
            full.add(msg);
        }
        store.loadMsgs(APP, other, 0L);
        store.addMsgs(APP, other, full);
        store.clearCache();
        assertEquals(200, store.getRecentMsgs(other, 0L, 300, APP).size());
        assertEquals(200, store.getRecentMsgs(other, 0L, 300, APP).size());
    }

    @Test
    public void groupHistoryPastTheFirst200IsPagedBackAndKept() {
        GroupMsgCache store = db.getGroupMsgCache();
        long group = 5005L;
        storeGroupHistory(store, group, 250);
        assertEquals(250, store.getGrpMsgs(group, 0L, 300).size());

        long other = 6006L;
        storeGroupHistory(store, other, 200);
        assertEquals(200, store.getGrpMsgs(other, 0L, 300).size());
        assertEquals(200, store.getGrpMsgs(other, 0L, 300).size());
    }

    @Test
    public void recallInAnOfflinePageTurnsTheStoredTextIntoItsNotice() {
        // a text as it arrived, then an offline page with its recall and a newer text, each
        // stored as OfflineMsgHelper stores them
        ArrayList<MsgInfo> first = new ArrayList<MsgInfo>();
        first.add(received("uuid-1", 1000L, "see you at 3"));
        new ChatMessageBatchTask(first, null, true).run();
        DeletedNotify recall = new DeletedNotify();
        recall.setMsgUuid("uuid-1");
        recall.setSstamp(1000L);
        recall.setUid(PEER);
        recall.setSlId(ME);
        recall.setPeerAppId(APP);
        ArrayList<MsgInfo> page = new ArrayList<MsgInfo>();
        page.add(MessageConverter.fromRecallV1(recall));
        page.add(received("uuid-2", 2000L, "wrong chat, sorry"));
        new ChatMessageBatchTask(page, null, true).run();

        MsgStore store = db.getMsgStore();
        store.clearCache();
        assertEquals(12, store.getMsgByUuid("uuid-1").msgtype);
    }

    @Test
    public void groupRecallInAnOfflinePageTurnsTheStoredTextIntoItsNotice() {
        long group = 5005L;
        ArrayList<MsgInfo> first = new ArrayList<MsgInfo>();
        first.add(inGroup(group, "guuid-1", 1000L));
        new BatchAddGrpMsgTask(first, null, true).run();
        RemovedNotify recall = new RemovedNotify();
        recall.setMsgUuid("guuid-1");
        recall.setSstamp(1000L);
        recall.setUid(PEER);
        recall.setSlId(group);
        ArrayList<MsgInfo> page = new ArrayList<MsgInfo>();
        page.add(MessageConverter.fromRecallV2(recall));
        page.add(inGroup(group, "guuid-2", 2000L));
        new BatchAddGrpMsgTask(page, null, true).run();

        GroupMsgCache store = db.getGroupMsgCache();
        store.clear();
        assertEquals(12, store.getMsgByUuid("guuid-1").msgtype);
    }

    /** Stores a group's first count messages in one batch, then empties the cache. */
    private static void storeGroupHistory(GroupMsgCache store, long group, int count) {
        ArrayList<MsgInfo> msgs = new ArrayList<MsgInfo>();
        for (int i = 1; i <= count; i++) {
            msgs.add(inGroup(group, "g" + group + "-" + i, 1000L * i));
        }
        store.loadGrpMsgs(group, 0L);
        store.addGrpMsgs(group, msgs);
        store.clear();
    }

    private static MsgInfo inGroup(long group, String uuid, long sstamp) {
        MsgInfo msg = received(uuid, sstamp, uuid);
        msg.category = 2;
        msg.slId = group;
        msg.recver = group;
        return msg;
    }
}
