/*
 * Detects gaps in incoming message sequence ids and schedules an offline pull to recover them.
 * Single chats share one id range, and each group has its own range keyed by slId. Ids skipped
 * below the range start or above its end go into lost sets, and an id that later arrives inside
 * the range removes itself. Every newly found gap cancels the pending pull and posts it again with
 * a 10 s delay on ProtoWorker, so a burst of gaps ends in one pull 10 s after the last one.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class MsgSeqIdCheckHelper {

    /**
     * Single-chat range. It is null until the first valid message and again after reset.
     */
    private AtomicReference<SeqPair> latestSeq = new AtomicReference<>();

    /**
     * 私聊丢失的msg id set
     */
    ConcurrentSet<Long> lostSeqs = new ConcurrentSet<>();

    /**
     * 群组已收到的 seq id 区间, key 为 chatid
     */
    private ConcurrentHashMap<Long, SeqPair> grpLatestSeqs = new ConcurrentHashMap<>();

    /**
     * 群组丢失的 seq id, key 为 chatid
     */
    ConcurrentHashMap<Long, ConcurrentSet<Long>> grpLostSeqs = new ConcurrentHashMap<>();

    /**
     * One instance is shared by the single and group checks, so removeCallbacks cancels a pending
     * run started by either.
     */
    private Runnable pullTask = new PullOffLineTask(this);

    ImClient listener;

    public MsgSeqIdCheckHelper(ImClient listener) {
        this.listener = listener;
    }

    public void checkMsgSeqId(MsgInfo msg) {
        // Ids of 0 or below are logged and ignored, and state stays unchanged.
        if (msg == null || msg.seqId<=0 ) {
            ImLog.error("MsgSeqIdCheckHelper.checkMsgSeqId msg is null or seqId less than 0");
            return;
        }

        SeqPair seqPair = latestSeq.get();
        ImLog.debug("thread test, MsgSeqIdCheckHelper.checkMsgSeqId seqId: " + msg.seqId +"  curSeqId: "+ seqPair);
        if (seqPair==null) {
            ImLog.debug("MsgSeqIdCheckHelper.checkMsgSeqId curSeqId is null");
            // The first id starts a range of one, so no gap can be found yet.
            latestSeq.set(new SeqPair(this, msg.seqId, msg.seqId));
        } else {
            long startMsg = seqPair.firstSeq;
            long endMsg = seqPair.lastSeq;
            long startTime = System.currentTimeMillis();
            // For example, with range [10,12] and id 7, ids 8 and 9 are marked lost and the range
            // becomes [7,12].
            if (startMsg > msg.seqId) { //当前收到的消息 ID 比pair的first小
                for (long start = msg.seqId + 1; start < startMsg; start++) {
                    lostSeqs.add(start);
                }
                long endTime = System.currentTimeMillis();
                seqPair.firstSeq = msg.seqId;
                // Removing before posting restarts the 10 s wait on each new gap.
                ProtoWorker.getInstance().removeCallbacks(pullTask);
                ProtoWorker.getInstance().postDelayed(pullTask, 10000);

                ImLog.debug("thread test, MsgSeqIdCheckHelper.checkMsgSeqId, chatid = " + msg.slId+",msguuid = "+msg.msgUuid+", for time = " + (endTime - startTime)+"ms");
            } else if (msg.seqId < endMsg) { //当前收到的消息 ID 比pair的last小
                lostSeqs.remove(msg.seqId);
            } else {
                // For example, [10,12] with id 15 becomes [10,15] with 13 and 14 lost. Id 13 only
                // extends the range, and id 12 changes nothing.
                seqPair.lastSeq = msg.seqId;
                if (msg.seqId - endMsg > 1) {
                    for (long start = endMsg + 1; start < msg.seqId; start++) {
                        lostSeqs.add(start);
                    }
                    long endTime2 = System.currentTimeMillis();
                    ImLog.error("thread test, MsgSeqIdCheckHelper.checkMsgSeqId current receive msg.msgid " + msg.msgId + " msg.uuid: " + msg.msgUuid + " msg.seqId: " + msg.seqId + " seqId:" + seqPair+", for time = " + (endTime2 - startTime)+"ms");

                    ProtoWorker.getInstance().removeCallbacks(pullTask);
                    ProtoWorker.getInstance().postDelayed(pullTask, 10000);
                }
            }
        }
    }

    /**
     * Same rules as checkMsgSeqId, per group. A group's lost set is created the first time a gap
     * is found in it.
     */
    public void checkGrpMsgSeqId(MsgInfo msg) {
        if (msg == null || msg.seqId<=0) {
            ImLog.error("MsgSeqIdCheckHelper.checkGrpMsgSeqId msg is null or seqId less than 0");
            return;
        }
        SeqPair seqPair = grpLatestSeqs.get(msg.slId);
        ImLog.debug("MsgSeqIdCheckHelper.checkGrpMsgSeqId seqId: " + msg.seqId + " curSeqId: " + seqPair);
        if (seqPair==null) {
            ImLog.debug("MsgSeqIdCheckHelper.checkGrpMsgSeqId curSeqId is null");
            grpLatestSeqs.put(msg.slId, new SeqPair(this, msg.seqId, msg.seqId));
        } else {
            long startMsg = seqPair.firstSeq;
            long endMsg = seqPair.lastSeq;
            ConcurrentSet<Long> grpLostSet = grpLostSeqs.get(msg.slId);
            if (startMsg > msg.seqId) {
                if (grpLostSet == null) {
                    grpLostSet = new ConcurrentSet<Long>();
                    grpLostSeqs.put(msg.slId, grpLostSet);
                }

                for (long start = msg.seqId + 1; start < startMsg; start++) {
                    grpLostSet.add(start);
                }
                seqPair.firstSeq = msg.seqId;

                ProtoWorker.getInstance().removeCallbacks(pullTask);
                ProtoWorker.getInstance().postDelayed(pullTask, 10000);
            } else if (msg.seqId < endMsg) {
                // With no set, no gap has been recorded for this group, so there is nothing to
                // remove.
                if (grpLostSet != null)
                    grpLostSet.remove(msg.seqId);
            } else {
                seqPair.lastSeq = msg.seqId;
                if (msg.seqId - endMsg > 1) {
                    ImLog.error("MsgSeqIdCheckHelper.checkGrpMsgSeqId current receive msg.msgid " + msg.msgId + " msg.uuid: " + msg.msgUuid + " msg.seqId: " + msg.seqId + " curSeqId:" + seqPair);

                    if (grpLostSet == null) {
                        grpLostSet = new ConcurrentSet<Long>();
                        grpLostSeqs.put(msg.slId, grpLostSet);
                    }
                    for (long start = endMsg + 1; start < msg.seqId; start++) {
                        grpLostSet.add(start);
                    }
                    ProtoWorker.getInstance().removeCallbacks(pullTask);
                    ProtoWorker.getInstance().postDelayed(pullTask, 10000);
                }
            }
        }
    }

    /**
     * Group lost sets are emptied but their map entries stay. A pull already scheduled is not
     * cancelled, and when it runs it finds only empty sets and sends nothing.
     */
    public void reset() {
        latestSeq.set(null);
        grpLatestSeqs.clear();
        lostSeqs.clear();
        clearGrpLostSets();
    }

    /**
     * Empties each group set but keeps its key. PullOffLineTask calls this after requesting a
     * group sync.
     */
    final void clearGrpLostSets() {
        for (Map.Entry<Long, ConcurrentSet<Long>> entry : grpLostSeqs.entrySet()) {
            ConcurrentSet<Long> value = entry.getValue();
            if (value.size() > 0) {
                value.clear();
            }
        }
    }
}
