/*
 * Tracks outgoing message packets and cancel requests, keyed by message uuid, until removeEntry
 * drops them. Each packet's bytes are kept in a size-limited ByteCache. addSend and addCancel
 * register an entry, retryPending resends stale entries and gives up on others, and resendAll
 * resends every entry at once. Each entry is a SyncQuery used as a record: startIndex holds the
 * kind, endIndex the send count, cursor the uuid and stamp the last send time in milliseconds.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SendCache {
    private ImClient core = null;
    private ConcurrentHashMap<String, SyncQuery> pendingSend = new ConcurrentHashMap<String, SyncQuery>();
    private ConcurrentHashMap<String, SyncQuery> pendingCancel = new ConcurrentHashMap<String, SyncQuery>();
    /**
     * The limit of 20480 is handed to ByteCache, which weighs entries by array length; one cache
     * holds bodies for both maps under the uuid key.
     */
    private ByteCache byteCache = new ByteCache(this, 20480);

    public SendCache(ImClient c) {
        core = c;
    }

    public void clearAll() {
        pendingSend.clear();
        pendingCancel.clear();
        byteCache.clear();
    }

    public synchronized void addCancel(int type, String uuid, long stamp, byte[] body) {
        // A repeat uuid only counts another attempt, and only when its stamp is not older than the
        // stored one; the first cached body stays.
        if (pendingCancel.containsKey(uuid)) {
            SyncQuery sim = pendingCancel.get(uuid);
            if (stamp >= sim.stamp) {
                sim.stamp = stamp;
                sim.endIndex++;
            }
            return;
        }
        SyncQuery sim = new SyncQuery();
        sim.startIndex = type;
        sim.endIndex = 1;
        sim.cursor = uuid;
        sim.stamp = stamp;
        pendingCancel.put(uuid, sim);
        // The copy keeps later changes to the caller's array out of the cached packet.
        byte[] copyBody = Arrays.copyOf(body, body.length);
        byteCache.put(uuid, copyBody);
        ImLog.debug("ImSendHelper.addIMCancelDictate.updateCache, uuid="
                + uuid + ",packet size=" + body.length + ",cache size/max = " + byteCache.size() + "/" + byteCache.maxSize());
    }

    public synchronized void addSend(int type, String uuid, int check, long stamp, byte[] body) {
        if (pendingSend.containsKey(uuid)) {
            SyncQuery sim = pendingSend.get(uuid);
            if (stamp >= sim.stamp) {
                sim.stamp = stamp;
                sim.endIndex++;
            }
            return;
        }
        SyncQuery sim = new SyncQuery();
        sim.startIndex = type;
        sim.endIndex = 1;
        sim.total = check;
        sim.cursor = uuid;
        sim.stamp = stamp;
        pendingSend.put(uuid, sim);
        byte[] copyBody = Arrays.copyOf(body, body.length);
        byteCache.put(uuid, copyBody);
        ImLog.debug("ImSendHelper.addImSendInfo.updateCache, uuid="
                + uuid + ",packet size=" + body.length + ",cache size/max = " + byteCache.size() + "/" + byteCache.maxSize());
    }

    public synchronized void retryPending() {
        // Set when any send or cancel entry already counts more than 3 sends, and triggers one
        // reconnect after both loops.
        boolean reload = false;
        long now = System.currentTimeMillis();
        // Removing entries inside these loops is allowed because ConcurrentHashMap iterators are
        // weakly consistent and never throw ConcurrentModificationException.
        for (Map.Entry<String, SyncQuery> entry : pendingSend.entrySet()) {
            SyncQuery sim = entry.getValue();
            if (sim.endIndex > 3) {
                reload = true;
            }
            // Example: stamp 1000 and now 11000 reach 1000 + 10000, so the body is resent, the
            // count goes from 1 to 2 and stamp becomes 11000; at now 10999 nothing happens.
            // Entries with a count above 3, or any entry while isOnline returns true, skip this
            // and go to the failure path below.
            if (sim.endIndex <= 3 && !core.isOnline()) {
                if (now >= sim.stamp + 10000) {
                    // loadBody writes the current count into the retry byte before the increment
                    // below.
                    byte[] body = loadBody(sim.cursor);
                    if (body != null && body.length != 0) {
                        sim.endIndex++;
                        sim.stamp = now;
                        core.sendRaw(body);
                        continue;
                    }
                    // No body could be built, so the entry is dropped and reported.
                    retryItem(sim);
                }
                continue;
            }

            // too many retries: mark the stored message as failed
            if (sim.startIndex == 1) {
                // Kind 1 reads the MsgStore and any other kind reads the GroupMsgCache. The
                // message is flagged 2, status 4, before it is posted and passed to resendMessage.
                MsgInfo mi = ImDBService.getInstance().getMsgStore().getMsgByUuid(sim.cursor);
                if (mi != null) {
                    mi.flag = 2;
                    mi.msgStatus = 4;
                    ProtoWorker.getInstance().post(new SendC2CMsgTask(mi));
                    core.updateUnreadState(mi);
                }
            } else {
                MsgInfo mi = ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(sim.cursor);
                if (mi != null) {
                    mi.flag = 2;
                    mi.msgStatus = 4;
                    ProtoWorker.getInstance().post(new SendGroupMsgTask(mi));
                    core.updateUnreadState(mi);
                }
            }
            // The entry is dropped and reported whether or not the stored message was found.
            retryItem(sim);
        }
        for (Map.Entry<String, SyncQuery> entry : pendingCancel.entrySet()) {
            SyncQuery sim = entry.getValue();
            if (sim.endIndex > 3) {
                reload = true;
            }
            // Cancel entries end with result code 1 once the count passes 3 or isOnline returns
            // true.
            if (sim.endIndex > 3 || core.isOnline()) {
                removeEntry(sim.cursor);
                core.onCancelMsgRes(1, sim.cursor, sim.startIndex);
            }
            else if (now >= sim.stamp + 10000) {
                // Cancel bodies come straight from the cache, not from loadBody, so their retry
                // byte is not rewritten and a miss cannot be rebuilt.
                byte[] body = byteCache.get(sim.cursor);
                if (body == null || body.length == 0) {
                    // Reported with code 1 without calling removeEntry, so the entry stays and is
                    // reported again on the next pass.
                    core.onCancelMsgRes(1, sim.cursor, sim.startIndex);
                    continue;
                }
                sim.endIndex++;
                sim.stamp = now;
                core.sendRaw(body);
            }
        }
        if (reload) {
            core.getAppInfo().getSession().reconnectIfNeeded();
        }
    }

    public synchronized void resendAll() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, SyncQuery> entry : pendingSend.entrySet()) {
            SyncQuery sim = entry.getValue();
            // loadBody runs before the reset, so the packet sent still carries the previous count
            // in its retry byte.
            byte[] body = loadBody(sim.cursor);
            // Every entry restarts at count 1 with stamp now, so retryPending waits a full 10000
            // ms and allows three more resends, at counts 1, 2 and 3, before giving up.
            sim.endIndex = 1;
            sim.stamp = now;
            if (body == null || body.length == 0) {
                retryItem(sim);
                continue;
            }
            core.sendRaw(body);
        }
        for (Map.Entry<String, SyncQuery> entry : pendingCancel.entrySet()) {
            SyncQuery sim = entry.getValue();
            byte[] body = byteCache.get(sim.cursor);
            sim.endIndex = 1;
            sim.stamp = now;
            if (body == null || body.length == 0) {
                core.onCancelMsgRes(1, sim.cursor, sim.startIndex);
                continue;
            }
            core.sendRaw(body);
        }
    }

    /**
     * Drops the entry, then reports the uuid through TimingTracker and a posted ReportTask.
     */
    private void retryItem(SyncQuery sim) {
        removeEntry(sim.cursor);
        TimingTracker.recordEvent("sender", "cmid", sim.cursor);
        ProtoWorker.getInstance().post(new ReportTask(core, sim.cursor, 4, 4));
    }

    public synchronized void removeEntry(String uuid) {
        // Cached bytes are removed only when the uuid is in one of the maps.
        if (pendingSend.containsKey(uuid)) {
            pendingSend.remove(uuid);
            byteCache.remove(uuid);
        }
        if (pendingCancel.containsKey(uuid)) {
            pendingCancel.remove(uuid);
            byteCache.remove(uuid);
        }
    }

    /**
     * Returns null unless the uuid is a pending send. On a cache miss, kind 1 is rebuilt from the
     * MsgStore as MessagePacketV1 and kind 2 from the GroupMsgCache as GroupChatMsgPacket,
     * then cached. This method holds no lock itself. Only the synchronized callers here hold one.
     */
    public byte[] loadBody(String uuid) {
        SyncQuery sim = pendingSend.get(uuid);
        if (sim == null) {
            return null;
        }
        byte[] result = byteCache.get(uuid);
        if (result == null) {
            if (sim.startIndex == 1 && ImDBService.getInstance().getMsgStore() != null) {
                MsgInfo info = ImDBService.getInstance().getMsgStore().getMsgByUuid(uuid);
                if (info != null) {
                    MessagePacketV1 packet = MessageConverter.buildPacketV1(info);
                    packet.setRetry((byte) sim.endIndex);
                    result = packet.marshall();
                }
            }
            if (sim.startIndex == 2 && ImDBService.getInstance().getGroupMsgCache() != null) {
                MsgInfo info = ImDBService.getInstance().getGroupMsgCache().getMsgByUuid(uuid);
                if (info != null) {
                    GroupChatMsgPacket packet = MessageConverter.buildPacketV2(info);
                    packet.setRetry((byte) sim.endIndex);
                    result = packet.marshall();
                }
            }
            if (result != null) {
                ImLog.debug("ImSendHelper.getMsgBodyFromCache.updateCache, uuid=" + uuid);
                // The built packet is cached with its retry byte already set.
                byteCache.put(uuid, result);
            }
            return result;
        }
        // On a hit the cached packet is decoded and re-marshalled with the current count, so the
        // caller gets fresh bytes while the cached copy keeps its old retry byte.
        if (sim.startIndex == 2) {
            GroupChatMsgPacket packet = new GroupChatMsgPacket();
            packet.unmarshall(result);
            packet.setRetry((byte) sim.endIndex);
            return packet.marshall();
        }
        // Any kind other than 2 is decoded as MessagePacketV1 here.
        MessagePacketV1 packet = new MessagePacketV1();
        packet.unmarshall(result);
        packet.setRetry((byte) sim.endIndex);
        return packet.marshall();
    }
}
