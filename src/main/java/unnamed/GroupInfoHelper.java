/*
 * Runs the group features of one client session. Each request method reads the current uid, app id
 * and login token, then posts a task that carries this helper. The on*Result methods and
 * onGroupNotice take answers and pushed notices, queue the matching store writes on ProtoWorker
 * and then tell the session. Version strings saved in preferences go out with list, member and
 * permit fetches and are rewritten from their answers. Two timestamp maps keep repeat group info
 * and permit queries from reaching the server more than once per 10 seconds per group, and group
 * info queries that arrive while one is pending join one batch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request tasks from the session's uid, app id and cookie, and posts them on TaskScheduler.
 * The on*Result callbacks post store writes on ProtoWorker and then forward the
 * result to the session's notify* methods. Incremental versions are kept under the preference keys
 * "glist_version", "gmlist_version_<gid>" and "gpermit_version_<gid>".
 */
public class GroupInfoHelper {
  /**
   * Supplies the uid and app info for every request and receives every notify call, so the helper
   * must not outlive the session it was built with.
   */
  private ImClient session = null;

  /**
   * Maps each gid to the wall-clock millis of its last queryGroupInfo request. The time is
   * recorded when the request is queued, not when an answer arrives.
   */
  private ConcurrentHashMap<Long, Long> ginfoQueryTimes = null;

  /**
   * Maps each gid to the millis of its last successful permit answer. Results 10 and 15 remove the
   * entry, so the next fetchGroupPermits goes to the server.
   */
  private ConcurrentHashMap<Long, Long> permitQueryTimes = null;

  /**
   * Holds the gids waiting for the one delayed GroupInfoQueryTask. The same set object is handed
   * to that task.
   */
  private ConcurrentSet<Long> pendingGids = null;

  public GroupInfoHelper(ImClient session) {
    this.ginfoQueryTimes = new ConcurrentHashMap();
    this.permitQueryTimes = new ConcurrentHashMap();
    this.pendingGids = new ConcurrentSet();
    this.session = session;
  }

  public ImClient getSession() {
    return this.session;
  }

  /**
   * The uid comes from the caller rather than the session. The saved list version is null when no
   * list has been stored yet. A delay of 0 is used when onGroupListAddResult refreshes the list.
   */
  public void fetchGroupList(long uid, int delay) {
    // The app id sent with every request is the port of the app info's session. All request
    // methods derive it the same way.
    short appId = this.session.getAppInfo().getSession().getPort();
    // The token is read on each call rather than cached, so a token refreshed by the login session
    // is used by the next request.
    String cookie = LoginSession.getInstance().getToken();
    String version = PreferenceHelper.getInstance().getString(
        "glist_version", null);
    TaskScheduler.getInstance().postDelayed(new GroupListQueryTask(
        this, uid, appId, cookie, version),
        delay);
  }

  public void createGroup(ArrayList<Long> memberUids) {
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GrpCreateTask(this, uid, appId, cookie,
        memberUids));
  }

  public void destroyGroup(long gid) {
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GrpDestroyTask(this, uid, appId,
        cookie, gid));
  }

  public void exitGroup(long gid) {
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GrpExitTask(this, uid, appId, cookie,
        gid));
  }

  public void setGroupPermits(long gid,
      HashMap<String, Boolean> permits) {
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupSetPermitsTask(
        this, uid, appId, cookie, gid, permits));
  }

  /**
   * Answers from the store when a successful permit answer arrived under 10 seconds ago. For
   * example, an answer at t and a call at t+4000 ms returns the stored permits with result 0,
   * while a call at t+12000 ms posts a new GroupPermitsGetTask.
   */
  public void fetchGroupPermits(long gid) {
    Long lastQueryTime;
    if (this.permitQueryTimes.containsKey(Long.valueOf(gid))) {
      lastQueryTime = this.permitQueryTimes.get(Long.valueOf(gid));
      // A stored time of 0 never throttles.
      if ((lastQueryTime.longValue() != 0L)
          && (System.currentTimeMillis()
              - lastQueryTime.longValue() < 10000L)) {
        HashMap permits = getGroupPermits(gid);
        this.session.notifyGroupPermitsGet(0, gid, permits);
        return;
      }
    }
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    String version = PreferenceHelper.getInstance().getString(
        "gpermit_version_" + gid, null);
    TaskScheduler.getInstance().post(new GroupPermitsGetTask(
        this, uid, appId, cookie, gid, version));
  }

  /**
   * Returns null both when the group info table is not open and when the table has no row for the
   * gid.
   */
  public GroupInfoItem findGroupInfo(long gid) {
    if (ImDBService.getInstance().getGInfoTable() != null)
      return ImDBService.getInstance().getGInfoTable().getGInfo(gid);
    return null;
  }

  /**
   * Batches requests. The first gid to find the set empty posts one task delayed by 500 ms with
   * the shared set. Gids asked for before that set is emptied are only added to it, so one task
   * can carry several gids.
   */
  public void queryGroupInfo(long gid, boolean force) {
    if (!shouldQueryGroupInfo(gid, force))
      return;
    // Locking makes the empty check and the add one step, so two callers cannot both see an empty
    // set and post two tasks.
    synchronized (this) {
      if (this.pendingGids.isEmpty()) {
        this.pendingGids.add(Long.valueOf(gid));
        TaskScheduler.getInstance().postDelayed(new GroupInfoQueryTask(
            this, this.session.getMyUid(), this.session
                .getAppInfo().getSession().getPort(),
            LoginSession.getInstance().getToken(),
            this.pendingGids), 500);
      } else {
        this.pendingGids.add(Long.valueOf(gid));
      }
      // The time is stamped even when the gid only joins a pending batch, so a repeat call within
      // 10 seconds is dropped by shouldQueryGroupInfo.
      this.ginfoQueryTimes.put(Long.valueOf(gid),
          Long.valueOf(System.currentTimeMillis()));
      return;
    }
  }

  // Unless forced, skips a group queried within the last 10 seconds.
  private boolean shouldQueryGroupInfo(long gid, boolean force) {
    if (force)
      return true;
    if (this.ginfoQueryTimes.containsKey(Long.valueOf(gid))) {
      Long lastQueryTime = this.ginfoQueryTimes
          .get(Long.valueOf(gid));
      // For example, a query at t blocks unforced calls until t+10000 ms, and a stored 0 never
      // blocks.
      if ((lastQueryTime.longValue() != 0L)
          && (System.currentTimeMillis() - lastQueryTime.longValue() < 10000L)) {
        ImLog.error("GInfoHelper.queryGInfo, ignore because just queried, gid="
            + gid);
        return false;
      }
    }
    return true;
  }

  /**
   * fieldMask selects which fields the server should change. saveGroupInfoUpdate applies the same
   * bits locally: 0x1 name, 0x2 info, 0x4 avatar.
   */
  public void updateGroupInfo(long gid, String name,
      String info, String avatar, int fieldMask) {
    // A gid of 0 is answered at once with result 1 and sends nothing.
    if (gid == 0L) {
      this.session.notifyGroupInfoUpdate(1, gid, name,
          info, avatar);
      return;
    }
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupInfoSetTask(this, uid,
        appId, cookie, gid, name, info, avatar,
        fieldMask));
  }

  /**
   * When detailed is false the task is told so, and onGroupMembersResult then stores the list
   * without notifying listeners. Every fetch sends the member list version last saved for this
   * gid.
   */
  public void fetchGroupMembers(long gid, boolean detailed) {
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    String version = PreferenceHelper.getInstance().getString(
        "gmlist_version_" + gid, null);
    GroupMembersQueryTask task = new GroupMembersQueryTask(
        this, uid, appId, cookie, gid, version);
    if (!detailed) {
      task.setDetailed(false);
    }
    TaskScheduler.getInstance().post(task);
  }

  public void transferGroupManager(long gid, long newManagerUid) {
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupManagerTransferTask(
        this, uid, appId, cookie, gid, newManagerUid));
  }

  /**
   * Returns null when the permit table is not open.
   */
  public HashMap<String, Boolean> getGroupPermits(long gid) {
    if (ImDBService.getInstance().getGroupPermitTable() != null) {
      return ImDBService.getInstance().getGroupPermitTable()
          .getGPermits(gid);
    }
    return null;
  }

  /**
   * Edits the caller's list in place before it is sent.
   */
  public void inviteGroupMembers(long gid, ArrayList<Long> memberUids) {
    if (memberUids != null) {
      // remove(Object) drops only the first 0 entry.
      if (memberUids.contains(Long.valueOf(0L)))
        memberUids.remove(Long.valueOf(0L));
      // A list left empty after dropping 0 is reported as success through onGroupMemberAddResult
      // without a server call. A null list skips both checks and is sent as is.
      if (memberUids.isEmpty()) {
        onGroupMemberAddResult(0, gid, memberUids);
        return;
      }
    }
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GrpAddMembersTask(this,
        uid, appId, cookie, gid, memberUids));
  }

  public void removeGroupMembers(long gid,
      ArrayList<Long> memberUids) {
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupRemoveMembersTask(
        this, uid, appId, cookie, gid, memberUids));
  }

  public void addGroupToList(long gid) {
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupListAddTask(this, uid,
        appId, cookie, gid));
  }

  public void removeGroupFromList(long gid) {
    long uid = this.session.getMyUid();
    short appId = this.session.getAppInfo().getSession().getPort();
    String cookie = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupListRemoveTask(
        this, uid, appId, cookie, gid));
  }

  /**
   * Replaces the stored group list with the answer and saves its version. Listeners are told the
   * result in every case.
   */
  public void onGroupListResult(int result, String version,
      ArrayList<GroupListItem> groups) {
    ImLog.debug("GInfoHelper.onGrpListGetRes, res="
        + result
        + ", list.size="
        + (groups != null ? Integer.valueOf(groups.size())
            : Integer.valueOf(0)));
    if (result == 0) {
      // A null list with result 0 is passed on without touching the store or the saved version.
      if (groups == null) {
        this.session.notifyGroupList(result, groups);
        return;
      }
      if (groups.isEmpty()) {
        ProtoWorker.getInstance().post(new ClearGListTask());
      } else {
        ProtoWorker.getInstance().post(new ReplaceGListTask(groups));
      }
      // The version is committed right after the store write is queued, not after it finishes.
      PreferenceHelper.commit(PreferenceHelper.getInstance().putString(
          "glist_version", version));
    }
    this.session.notifyGroupList(result, groups);
  }

  /**
   * On success the group is added to the stored list before listeners hear about it. A gid of 0
   * counts as a failure path even with result 0, and listeners get the raw result.
   */
  public void onGroupCreateResult(int result, long gid,
      ArrayList<Long> memberUids) {
    ImLog.debug("GInfoHelper.onGrpCreateRes, res=" + result + ", gid="
        + gid);
    if ((result == 0) && (gid != 0L)) {
      ProtoWorker.getInstance().post(new AddGListItemTask(gid));
      // Announced from ProtoWorker once the mark is stored, so the group list read after it holds
      // the group.
      ProtoWorker.getInstance().post(new Runnable() {
        @Override
        public void run() {
          session.notifyGroupEvent(result, gid);
        }
      });
      return;
    }
    this.session.notifyGroupEvent(result, gid);
  }

  /**
   * On success the group's list entry is removed, its members are cleared, and the stored group
   * info is marked with status 3 and flag 8. The same marking is used for result 4 in
   * onGroupMembersResult and for notice type 3.
   */
  public void onGroupDestroyResult(int result, long gid) {
    ImLog.debug("GInfoHelper.onGrpDestroyRes, res=" + result + ", gid="
        + gid);
    if ((result == 0) && (gid != 0L)) {
      // The list entry is removed only if it exists, but the stored members are always cleared.
      if (ImDBService.getInstance().getGListTable()
          .getGListItem(gid) != null) {
        ProtoWorker.getInstance().post(new RemoveTask(gid));
      }
      ProtoWorker.getInstance().post(new ClearGroupMembersTask(
          gid));
      // The item read here is changed in place and then rewritten through AddGroupInfoTask. If the
      // group has no stored info, no marking is written.
      GroupInfoItem groupInfo = ImDBService.getInstance()
          .getGInfoTable().getGInfo(gid);
      if (groupInfo != null) {
        groupInfo.status = 3;
        groupInfo.flag = 8;
        HashMap groupInfos = new HashMap();
        groupInfos.put(Long.valueOf(groupInfo.gid),
            groupInfo);
        ProtoWorker.getInstance().post(new AddGroupInfoTask(
            groupInfos));
      }
    }
    this.session.notifyGroupEvent(result, gid);
  }

  /**
   * Unlike destroy, exit posts RemoveTask without checking that the list entry exists. It removes
   * only this user's uid from the stored members, leaving the other members in place.
   */
  public void onGroupExitResult(int result, long gid) {
    ImLog.debug("GInfoHelper.onGrpExitRes, res=" + result + ", gid="
        + gid);
    if ((result == 0) && (gid != 0L)) {
      ProtoWorker.getInstance().post(new RemoveTask(gid));
      ArrayList uids = new ArrayList();
      uids.add(Long.valueOf(this.session.getMyUid()));
      ProtoWorker.getInstance().post(new RemoveGroupMembersTask(
          gid, uids));
    }
    this.session.notifyGroupExited(result, gid);
  }

  /**
   * Results other than 0, 4 and 10 change nothing in the store.
   */
  public void onGroupMembersResult(int result, long gid,
      String version, boolean isMember,
      ArrayList<GroupMemberItem> members, boolean detailed) {
    ImLog.debug("GInfoHelper.onGrpMembersGetRes, res=" + result
        + ", gid=" + gid);
    switch (result) {
    default:
      break;
    case 0:
      // The list is written to the store and its version saved only when isMember is set and
      // a list came back. An empty list deletes the group session instead of adding members.
      if ((isMember) && (members != null)) {
        if (members.isEmpty()) {
          ProtoWorker.getInstance().post(new ClearGroupMembersTask(
              gid));
        } else {
          ProtoWorker.getInstance().post(new ReplaceGroupMembersTask(
              gid, members));
        }
        PreferenceHelper.commit(PreferenceHelper.getInstance().putString(
            "gmlist_version_" + gid, version));
      }
      // A null list means the store is current, so the stored members are read back for listeners.
      if (members == null) {
        members = ImDBService.getInstance().getGroupMemberTable()
            .getMembers(gid);
      }
      break;
    // Result 10 drops the list entry and removes only this user from the stored members.
    case 10:
      if (ImDBService.getInstance().getGListTable()
          .getGListItem(gid) != null) {
        ProtoWorker.getInstance().post(new RemoveTask(gid));
      }
      if (ImDBService.getInstance().getGroupMemberTable() != null) {
          ArrayList uids = new ArrayList();
          uids
                  .add(Long.valueOf(this.session.getMyUid()));
          ProtoWorker.getInstance().post(new RemoveGroupMembersTask(
                  gid, uids));
      }
      break;
    // Result 4 drops the entry, clears all stored members and marks the group info the same way
    // onGroupDestroyResult does.
    case 4:
      if (ImDBService.getInstance().getGListTable()
          .getGListItem(gid) != null) {
        ProtoWorker.getInstance().post(new RemoveTask(gid));
      }
      if (ImDBService.getInstance().getGroupMemberTable() != null) {
          ProtoWorker.getInstance().post(new ClearGroupMembersTask(
                  gid));
      }
      GroupInfoItem groupInfo = ImDBService.getInstance()
          .getGInfoTable().getGInfo(gid);
      if (groupInfo != null) {
        groupInfo.status = 3;
        groupInfo.flag = 8;
        HashMap groupInfos = new HashMap();
        groupInfos.put(Long.valueOf(gid), groupInfo);
        ProtoWorker.getInstance().post(new AddGroupInfoTask(
            groupInfos));
      }
      break;
    }
    // Listeners hear about the result only when detailed is set. Sorting happens only on
    // result 0 with a non-empty list.
    if (detailed) {
      if ((result == 0) && (members != null)
          && (!members.isEmpty()))
        sortMembers(members);
      this.session.notifyGroupMemberList(result, gid, members);
    }
  }

  /**
   * Orders members by ascending role number. Collections.sort is stable, so members with equal
   * roles keep the order they arrived in.
   */
  private void sortMembers(ArrayList<GroupMemberItem> members) {
    Collections.sort(members, new Comparator<GroupMemberItem>() {
      @Override
      public int compare(GroupMemberItem left, GroupMemberItem right) {
        if (left.role > right.role)
          return 1;
        if (left.role < right.role)
          return -1;
        return 0;
      }
    });
  }

  /**
   * The stored members are extended only on result 0. The caller's uid list, possibly empty, is
   * passed on unchanged either way.
   */
  public void onGroupMemberAddResult(int result, long gid,
      ArrayList<Long> memberUids) {
    ImLog.debug("GInfoHelper.onGrpMemberAddRes, res=" + result
        + ", gid=" + gid);
    if (result == 0) {
      ProtoWorker.getInstance().post(new AddGroupMembersTask(
          gid, memberUids));
    }
    this.session.notifyGroupMembersAdded(result, gid, memberUids);
  }

  /**
   * On result 0 only the listed uids are removed from the stored members. Other results change
   * nothing before the notification.
   */
  public void onGroupMemberDeleteResult(int result, long gid,
      ArrayList<Long> memberUids) {
    ImLog.debug("GInfoHelper.onGrpMemberDeleteRes, res=" + result
        + ", gid=" + gid);
    if (result == 0) {
      ProtoWorker.getInstance().post(new RemoveGroupMembersTask(
          gid, memberUids));
    }
    this.session.notifyGroupMembersRemoved(result, gid, memberUids);
  }

  public void onGroupManagerTransferResult(int result, long gid,
      long newManagerUid) {
    ImLog.debug("GInfoHelper.onGrpManagerTransferRes, res=" + result
        + ", gid=" + gid + ",desUid=" + newManagerUid);
    if (result == 0) {
      // Hands the store the new manager's uid and this user's uid together, so one task can update
      // both members' roles.
      ProtoWorker.getInstance().post(new SetAdminsTask(gid,
          newManagerUid, this.session.getMyUid()));
    }
    this.session.notifyGroupManagerTransfer(result, gid,
        newManagerUid);
  }

  /**
   * Result 15 clears the stored permits. Result 0 merges the sent permits into the store.
   */
  public void onGroupPermitsSetResult(int result, long gid,
      HashMap<String, Boolean> permits) {
    ImLog.debug("GInfoHelper.onGrpPermitsSetRes, res=" + result
        + ", gid=" + gid);
    switch (result) {
    default:
      break;
    case 15:
      if (gid != 0L) {
        ProtoWorker.getInstance().post(new ClearGroupPermitsTask(
            gid));
      }
      break;
    case 0:
      if (gid != 0L) {
        ProtoWorker.getInstance().post(new UpdateFlagsTask(
            gid, permits));
      } else {
        // A success reported for gid 0 reaches listeners as result 1, and nothing is stored.
        result = 1;
      }
      break;
    }
    this.session.notifyGroupPermitsSet(result, gid, permits);
  }

  /**
   * Keeps the stored permits, the saved version and the throttle time in step with the answer.
   */
  public void onGroupPermitsGetResult(int result, long gid,
      HashMap<String, Boolean> permits, String version) {
    ImLog.debug("GInfoHelper.onGrpPermitsGetRes, res=" + result
        + ", gid=" + gid);
    switch (result) {
    default:
      break;
    // Results 10 and 15 clear the stored permits. The version is reset to null so the next fetch
    // sends no version.
    case 10:
    case 15:
      ProtoWorker.getInstance().post(new ClearGroupPermitsTask(
          gid));
      PreferenceHelper.commit(PreferenceHelper.getInstance().putString(
          "gpermit_version_" + gid, null));
      this.permitQueryTimes.remove(Long.valueOf(gid));
      break;
    case 0:
      // A null map with result 0 means nothing changed since the saved version, so the stored
      // permits are read for listeners and the version stays.
      if (permits == null) {
        permits = ImDBService.getInstance().getGroupPermitTable()
            .getGPermits(gid);
      } else {
        if (permits.isEmpty()) {
          ProtoWorker.getInstance().post(new ClearGroupPermitsTask(
              gid));
        } else {
          ProtoWorker.getInstance().post(new UpdateFlagsTask(
              gid, permits));
        }
        PreferenceHelper.commit(PreferenceHelper.getInstance().putString(
            "gpermit_version_" + gid, version));
      }
      // Every result-0 answer stamps the throttle time, even one with a null map.
      this.permitQueryTimes.put(Long.valueOf(gid),
          Long.valueOf(System.currentTimeMillis()));
      break;
    }
    this.session.notifyGroupPermitsGet(result, gid, permits);
  }

  /**
   * Stores the infos only on result 0 with a non-null map. The result and map reach the session
   * unchanged.
   */
  public void onGroupInfosResult(int result,
      HashMap<Long, GroupInfoItem> groupInfos) {
    if ((result == 0) && (groupInfos != null)) {
      ProtoWorker.getInstance().post(new AddGroupInfoTask(
          groupInfos));
    }
    this.session.notifyGroupInfos(result, groupInfos);
  }

  public void onGroupListAddResult(int result, long gid) {
    if ((result == 0) && (gid != 0L)) {
      // A successful add refreshes the group list at once (delay 0) and always reports 0.
      fetchGroupList(this.session.getMyUid(), 0);
      ProtoWorker.getInstance().post(new UpdateChatStateTask(
          gid));
      this.session.notifyGroupAddedToList(0, gid);
      return;
    }
    this.session.notifyGroupAddedToList(result, gid);
  }

  /**
   * On success nothing is notified here. Instead ClearSessionTask is posted with the session and
   * the gid. Failures, or a gid of 0, are reported directly.
   */
  public void onGroupListRemoveResult(int result, long gid) {
    if ((result == 0) && (gid != 0L)) {
      ProtoWorker.getInstance().post(new ClearSessionTask(
          this.session, gid));
      return;
    }
    this.session.notifyGroupRemovedFromList(result, gid);
  }

  /**
   * Failures are reported at once. Success is stored and then reported from ProtoWorker through
   * saveGroupInfoUpdate.
   */
  public void onGroupInfoUpdateResult(int result, long gid,
      String name, String info, String avatar,
      int fieldMask) {
    if (result != 0) {
      this.session.notifyGroupInfoUpdate(result, gid, name,
          info, avatar);
      return;
    }
    // The group is read on ProtoWorker, after the store writes posted there earlier, so a group
    // whose info answer is not yet written still gets the new name.
    ProtoWorker.getInstance().post(new Runnable() {
      @Override
      public void run() {
        saveGroupInfoUpdate(result, gid, name, info,
            avatar, fieldMask);
      }
    });
  }

  /**
   * Applies only the masked fields to the stored group info. For example, mask 0x5 sets name and
   * avatar, leaves info unchanged and stores flag 5.
   */
  private void saveGroupInfoUpdate(int result, long gid,
      String name, String info, String avatar,
      int fieldMask) {
    // With no info table open, the method returns before notifying, so listeners get no update
    // callback.
    if (ImDBService.getInstance().getGInfoTable() == null)
      return;
    GroupInfoItem groupInfo = ImDBService.getInstance()
        .getGInfoTable().getGInfo(gid);
    if (groupInfo != null) {
      // A name change is also copied to the group's list entry, if one exists, so both hold the
      // same name.
      if ((fieldMask & 0x1) != 0) {
        groupInfo.name = name;
        GroupListItem listItem = ImDBService.getInstance()
            .getGListTable().getGListItem(gid);
        if (listItem != null) {
          listItem.name = groupInfo.name;
          ProtoWorker.getInstance().post(new UpdateChatStateTask(
              gid, listItem));
        }
      }
      if ((fieldMask & 0x2) != 0)
        groupInfo.info = info;
      if ((fieldMask & 0x4) != 0)
        groupInfo.avatarUrl = avatar;
      // The flag is replaced by the whole mask, not combined with the earlier flag.
      groupInfo.flag = fieldMask;
      HashMap groupInfos = new HashMap();
      groupInfos.put(Long.valueOf(groupInfo.gid),
          groupInfo);
      ProtoWorker.getInstance().post(new AddGroupInfoTask(
          groupInfos));
    }
    // Listeners are notified even when the group has no stored info. They receive the requested
    // values, not the merged item.
    this.session.notifyGroupInfoUpdate(result, gid, name,
        info, avatar);
  }

  public void onGroupNotice(PimGroupNotice notice) {
    // A null notice returns before any notification. In every other case, including JSON errors,
    // which are logged and swallowed, the notice is still passed on.
    if (notice == null) {
      return;
    }
    long gid = notice.getToGuid();
    int type = notice.getType();
    String data = notice.getData();
    switch (type) {
    // Type 4 adds members. If the notice's versionBefore differs from the saved member version,
    // the delta is not applied and the list is fetched again without listener callbacks. Otherwise
    // the listed uids are added and versionAfter is saved.
    case 4:
      try {
        if (isMemberListChanged(data, gid))
          fetchGroupMembers(gid, false);
        else {
          ProtoWorker.getInstance().post(new AddGroupMembersTask(
              gid, parseMemberList(data, gid)));
        }
        // Forcing skips the 10-second check, but the gid still goes through the 500 ms batch. A
        // JSON error thrown above also skips this call.
        queryGroupInfo(gid, true);
      } catch (JSONException e) {
            ImLog.debug("GInfoHelper.onGroupNotice,e="
                    + e.getMessage());
      }
      break;
    case 1:
      // Type 1 merges name, info and uts from the notice into the stored group info. Nothing is
      // written when the group has no stored info.
      try {
          GroupInfoItem groupInfo = ImDBService.getInstance()
                  .getGInfoTable().getGInfo(gid);
          if (groupInfo != null) {
            boolean nameChanged = parseGroupInfo(data,
                    groupInfo);
            HashMap groupInfos = new HashMap();
            groupInfos.put(Long.valueOf(gid),
                    groupInfo);
            ProtoWorker.getInstance().post(new AddGroupInfoTask(
                    groupInfos));
            if (nameChanged) {
              ImLog.debug("GIM_GINFO_UPDATE.GListUpdate,name="
                      + groupInfo.name);
              GroupListItem listItem = ImDBService
                      .getInstance().getGListTable()
                      .getGListItem(gid);
              if (listItem != null) {
                listItem.name = groupInfo.name;
                ProtoWorker.getInstance().post(new UpdateChatStateTask(
                        gid, listItem));
              }
            }
          }
      } catch (JSONException e) {
          ImLog.debug("GInfoHelper.onGroupNotice,e="
                  + e.getMessage());
      }
      break;
    // Type 6 updates member roles from the moderator, participant and employee uid lists parsed
    // from the notice.
    case 6:
      try {
        ProtoWorker.getInstance().post(new UpdateMemberRolesTask(
            gid, parseGroupRoles(data)));
      } catch (JSONException e) {
          ImLog.debug("GInfoHelper.onGroupNotice,e="
                  + e.getMessage());
      }
      break;
    // Type 2 always fetches the member list again, without listener callbacks.
    case 2:
      fetchGroupMembers(gid, false);
      break;
    // Type 5 mirrors type 4 but removes the listed uids instead of adding them.
    case 5:
      try {
        if (isMemberListChanged(data, gid))
          fetchGroupMembers(gid, false);
        else {
          ProtoWorker.getInstance().post(new RemoveGroupMembersTask(
              gid, parseMemberList(data, gid)));
        }
        queryGroupInfo(gid, true);
      } catch (JSONException e) {
          ImLog.debug("GInfoHelper.onGroupNotice,e="
                  + e.getMessage());
      }
      break;
    // Type 3 clears the stored members, drops the list entry if it exists and marks the group info
    // with status 3 and flag 8.
    case 3:
    ProtoWorker.getInstance().post(new ClearGroupMembersTask(
          gid));
      if (ImDBService.getInstance().getGListTable()
              .getGListItem(gid) != null) {
          ProtoWorker.getInstance().post(new RemoveTask(gid));
      }
      GroupInfoItem groupInfo = ImDBService.getInstance()
          .getGInfoTable().getGInfo(gid);
      if (groupInfo == null) {
          break;
      }
      groupInfo.status = 3;
      groupInfo.flag = 8;
      HashMap groupInfos = new HashMap();
      groupInfos.put(Long.valueOf(gid), groupInfo);
      ProtoWorker.getInstance().post(new AddGroupInfoTask(
          groupInfos));
      break;
    default:
      break;
    }
    this.session.notifyCallbackInfo(gid, type, data);
  }

  /**
   * Returns true when the JSON has a "name" key, even if the value equals the stored name. For
   * example, {"info":"x"} updates info and returns false. Keys that are missing leave their fields
   * as they were.
   */
  private boolean parseGroupInfo(String data, GroupInfoItem item) throws JSONException
  {
      boolean result = false;
      JSONObject json = new JSONObject(data);
      if (json.has("name")) {
          result = true;
          item.name = json.getString("name");
      }
      if (json.has("info")) {
          item.info = json.getString("info");
      }
      if (json.has("uts")) {
          item.uts = json.getLong("uts");
      }
      return result;
  }

  /**
   * Reports whether the notice was built on a member list version other than the one saved. For
   * example, saved "v5" and versionBefore "v5" returns false, so the delta is applied, while "v4"
   * returns true.
   */
  private boolean isMemberListChanged(String data, long gid) throws JSONException
  {
      JsonWrapper wrapper = new JsonWrapper(data);
      String mlVersionBefore = wrapper.getString("versionBefore");
      String local = PreferenceHelper.getInstance().getString("gmlist_version_" + gid, null);
      // A group with no saved version counts as changed, since equals(null) is false.
      return !mlVersionBefore.equals(local);
  }

  /**
   * Collects the "ul" uids and saves versionAfter as the new member version. The version is saved
   * even when the array is empty, and before the caller queues the store write.
   */
  private ArrayList<Long> parseMemberList(String data, long gid) throws JSONException
  {
    ArrayList list = new ArrayList();
    JsonWrapper wrapper = new JsonWrapper(data);
    String ver = wrapper.getString("versionAfter");
    JSONArray array = wrapper.getArray("ul");
    if ((array != null) && (array.length() > 0)) {
        for (int i = 0; i < array.length(); i++) {
            Long uin = Long.valueOf(array.getLong(i));
            // Uid 0 is skipped. For example, ul [5,0,8] yields [5,8].
            if (uin.longValue() == 0L)
                continue;
            list.add(uin);
        }
        ImLog.debug("GInfoHelper.parseGMemberList,e=" + array.toString());
    }
    PreferenceHelper.commit(PreferenceHelper.getInstance().putString("gmlist_version_" + gid, ver));
    return list;
  }

  /**
   * Returns one uid list per role key that is present. A missing key or an empty array adds no
   * entry. For example, {"moderator":[3],"participant":[]} yields only moderator → [3].
   */
  private HashMap<String, ArrayList<Long>> parseGroupRoles(String data) throws JSONException
  {
      HashMap<String, ArrayList<Long>> map = new HashMap<String, ArrayList<Long>>();
      JSONObject json = new JSONObject(data);
      if (json.has("moderator")) {
          JSONArray array = json.getJSONArray("moderator");
          // A non-empty array is copied element by element. getLong throws JSONException on a
          // value it cannot read as a long, and onGroupNotice then logs the error and posts no
          // role update.
          if (array.length() > 0) {
              ArrayList<Long> list = new ArrayList<Long>();
              for (int i = 0; i < array.length(); i++) {
                  list.add(array.getLong(i));
              }
              map.put("moderator", list);
          }
      }
      if (json.has("participant")) {
          JSONArray array = json.getJSONArray("participant");
          if (array.length() > 0) {
              ArrayList<Long> list = new ArrayList<Long>();
              for (int i = 0; i < array.length(); i++) {
                  list.add(array.getLong(i));
              }
              map.put("participant", list);
          }
      }
      if (json.has("employee")) {
          JSONArray array = json.getJSONArray("employee");
          if (array.length() > 0) {
              ArrayList<Long> list = new ArrayList<Long>();
              for (int i = 0; i < array.length(); i++) {
                  list.add(array.getLong(i));
              }
              map.put("employee", list);
          }
      }
      return map;
  }
}
