package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the roles a group notice hands out: each role name ("moderator", "participant") with the
 * uids that now hold it.
 */
public class UpdateMemberRolesTask implements Runnable {
    private final long gid;
    private final HashMap<String, ArrayList<Long>> roles;

    public UpdateMemberRolesTask(long gid, HashMap<String, ArrayList<Long>> roles) {
        this.gid = gid;
        this.roles = roles;
    }

    @Override
    public void run() {
        GroupMemberTable table = ImDBService.getInstance().getGroupMemberTable();
        if (table == null || roles == null) {
            ImLog.debug("UpdateMemberRolesTask.run, GMemberTable = null");
            return;
        }
        for (Map.Entry<String, ArrayList<Long>> entry : roles.entrySet()) {
            for (Long uid : entry.getValue()) {
                table.updateMemberRole(gid, uid, entry.getKey());
            }
        }
    }
}
