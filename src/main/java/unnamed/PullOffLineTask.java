/*
 * Runs on ProtoWorker after the delay set by MsgSeqIdCheckHelper and works on that helper's lost
 * sets. If any group set is non-empty, it requests a group offline sync. If the single-chat set is
 * non-empty, it requests a single sync. Both requests pass 1 and the own uid. It then empties the
 * sets it acted on, so the next run sees only new gaps.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pulls offline messages when lost sequence ids were detected.
 */
class PullOffLineTask implements Runnable {
    final MsgSeqIdCheckHelper owner;

    PullOffLineTask(MsgSeqIdCheckHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ImLog.debug("MsgSeqIdCheckHelper.PullOffLineTask.run()");
        if (hasLostSeqs(owner.grpLostSeqs)) {
            ImLog.error("MsgSeqIdCheckHelper.mPullOffLineTask group lost message, so pull group offline message");
            owner.listener.getOfflineMsgHelper().sendOfflineGroupSync(1, owner.listener.getMyUid());
            owner.clearGrpLostSets();
        }

        if (owner.lostSeqs.size() > 0) {
            ImLog.error("MsgSeqIdCheckHelper.mPullOffLineTask lost message, so pull offline message mLostSeqIdSet.size: " + owner.lostSeqs.size());

            owner.listener.getOfflineMsgHelper().sendOfflineSingleSync(1, owner.listener.getMyUid());
            owner.lostSeqs.clear();
        }
    }

    /**
     * Returns true at the first non-empty set and false for an empty map.
     */
    private boolean hasLostSeqs(ConcurrentHashMap<Long, ConcurrentSet<Long>> target) {
        for (Map.Entry<Long, ConcurrentSet<Long>> entry : target.entrySet()) {
            ConcurrentSet<Long> value = entry.getValue();
            if (value.size() > 0) {
                return true;
            }
        }
        return false;
    }
}
