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
  private ImClient session = null;

  /**
   * Per gid, the time in ms of the last group-info query. These are read outside the lock in
   * shouldQueryGroupInfo, so the maps are concurrent.
   */
  private ConcurrentHashMap<Long, Long> ginfoQueryTimes = null;

  private ConcurrentHashMap<Long, Long> permitQueryTimes = null;

  /**
   * The gids batched into the next group-info query. Changes are made under the lock on this
   * helper.
   */
  private ConcurrentSet<Long> pendingGids = null;

  public GroupInfoHelper(ImClient paramImManager) {
    this.ginfoQueryTimes = new ConcurrentHashMap();
    this.permitQueryTimes = new ConcurrentHashMap();
    this.pendingGids = new ConcurrentSet();
    this.session = paramImManager;
  }

  public ImClient getSession() {
    return this.session;
  }

  /**
   * The second argument is the delay in ms before the task runs. The stored list version is sent
   * and is null until a list result has been saved.
   */
  public void fetchGroupList(long paramLong, int paramInt) {
    short s = this.session.getAppInfo().getSession().getPort();
    String str1 = LoginSession.getInstance().getToken();
    String str2 = PreferenceHelper.getInstance().getString(
        "glist_version", null);
    TaskScheduler.getInstance().postDelayed(new GroupListQueryTask(
        this, paramLong, s, str1, str2),
        paramInt);
  }

  public void queryGroupInfos(ArrayList<Long> paramArrayList) {
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GrpCreateTask(this, l, s, str,
        paramArrayList));
  }

  public void queryGroupSettings(long paramLong) {
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GrpDestroyTask(this, l, s,
        str, paramLong));
  }

  public void queryGroupStatus(long paramLong) {
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GrpExitTask(this, l, s, str,
        paramLong));
  }

  public void setGroupPermits(long paramLong,
      HashMap<String, Boolean> paramHashMap) {
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupSetPermitsTask(
        this, l, s, str, paramLong, paramHashMap));
  }

  public void fetchGroupPermits(long paramLong) {
    Long localLong;
    // Within 10 seconds of the last successful permit fetch, the answer comes from the local media
    // store with result 0 and no request is posted. Only a result of 0 sets this time, and results
    // 10 and 15 clear it.
    if (this.permitQueryTimes.containsKey(Long.valueOf(paramLong))) {
      localLong = (Long) this.permitQueryTimes.get(Long.valueOf(paramLong));
      if ((localLong.longValue() != 0L)
          && (System.currentTimeMillis()
              - localLong.longValue() < 10000L)) {
        HashMap localHashMap = getGroupPermits(paramLong);
        this.session.notifyGroupPermitsGet(0, paramLong, localHashMap);
        return;
      }
    }
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str1 = LoginSession.getInstance().getToken();
    String str2 = PreferenceHelper.getInstance().getString(
        "gpermit_version_" + paramLong, null);
    TaskScheduler.getInstance().post(new GroupPermitsGetTask(
        this, l, s, str1, paramLong, str2));
  }

  public GroupInfoItem findGroupInfo(long paramLong) {
    if (DBService2.getInstance().getContactStore() != null)
      return DBService2.getInstance().getContactStore().getGInfo(paramLong);
    return null;
  }

  public void queryGroupInfo(long paramLong, boolean paramBoolean) {
    if (!shouldQueryGroupInfo(paramLong, paramBoolean))
      return;
    // A task is posted only when the batch set is empty, and it runs 500 ms later with that same
    // set. Calls made in the meantime only add their gid to the set, so several lookups share one
    // request.
    synchronized (this) {
      if (this.pendingGids.isEmpty()) {
        this.pendingGids.add(Long.valueOf(paramLong));
        TaskScheduler.getInstance().postDelayed(new GroupInfoQueryTask(
            this, this.session.getMyUid(), this.session
                .getAppInfo().getSession().getPort(),
            LoginSession.getInstance().getToken(),
            this.pendingGids), 500);
      } else {
        this.pendingGids.add(Long.valueOf(paramLong));
      }
      // The query time is recorded even for forced calls, so a forced query also starts the
      // 10-second window for unforced ones.
      this.ginfoQueryTimes.put(Long.valueOf(paramLong),
          Long.valueOf(System.currentTimeMillis()));
      return;
    }
  }

  // Unless forced, skips a group queried within the last 10 seconds.
  private boolean shouldQueryGroupInfo(long paramLong, boolean paramBoolean) {
    if (paramBoolean)
      return true;
    if (this.ginfoQueryTimes.containsKey(Long.valueOf(paramLong))) {
      Long localLong = (Long) this.ginfoQueryTimes
          .get(Long.valueOf(paramLong));
      if ((localLong.longValue() != 0L)
          && (System.currentTimeMillis() - localLong.longValue() < 10000L)) {
        ImLog.error("GInfoHelper.queryGInfo, ignore because just queried, gid="
            + paramLong);
        return false;
      }
    }
    return true;
  }

  public void updateGroupInfo(long paramLong, String paramString1,
      String paramString2, String paramString3, int paramInt) {
    // Gid 0 is answered locally with result 1 and no request is posted.
    if (paramLong == 0L) {
      this.session.notifyGroupInfoUpdate(1, paramLong, paramString1,
          paramString2, paramString3);
      return;
    }
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupInfoSetTask(this, l,
        s, str, paramLong, paramString1, paramString2, paramString3,
        paramInt));
  }

  /**
   * Passing false asks for the member list without detail. The stored member-list version goes
   * with the request.
   */
  public void fetchGroupMembers(long paramLong, boolean paramBoolean) {
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str1 = LoginSession.getInstance().getToken();
    String str2 = PreferenceHelper.getInstance().getString(
        "gmlist_version_" + paramLong, null);
    GroupMembersQueryTask localGroupMembersQueryTask = new GroupMembersQueryTask(
        this, l, s, str1, paramLong, str2);
    if (!paramBoolean) {
      localGroupMembersQueryTask.setDetailed(false);
    }
    TaskScheduler.getInstance().post(localGroupMembersQueryTask);
  }

  public void transferGroupManager(long paramLong1, long paramLong2) {
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupManagerTransferTask(
        this, l, s, str, paramLong1, paramLong2));
  }

  public HashMap<String, Boolean> getGroupPermits(long paramLong) {
    if (DBService2.getInstance().getMediaStore() != null) {
      return DBService2.getInstance().getMediaStore()
          .getGPermits(paramLong);
    }
    return null;
  }

  public void inviteGroupMembers(long paramLong, ArrayList<Long> paramArrayList) {
    // Only the first 0 entry is removed, and the caller's list is changed in place. A list left
    // empty is reported as success with no request sent. A null list is passed on to the task.
    if (paramArrayList != null) {
      if (paramArrayList.contains(Long.valueOf(0L)))
        paramArrayList.remove(Long.valueOf(0L));
      if (paramArrayList.isEmpty()) {
        onGroupMemberAddResult(0, paramLong, paramArrayList);
        return;
      }
    }
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GrpAddMembersTask(this,
        l, s, str, paramLong, paramArrayList));
  }

  public void removeGroupMembers(long paramLong,
      ArrayList<Long> paramArrayList) {
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupRemoveMembersTask(
        this, l, s, str, paramLong, paramArrayList));
  }

  public void exitGroup(long paramLong) {
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupListAddTask(this, l,
        s, str, paramLong));
  }

  public void joinGroup(long paramLong) {
    long l = this.session.getMyUid();
    short s = this.session.getAppInfo().getSession().getPort();
    String str = LoginSession.getInstance().getToken();
    TaskScheduler.getInstance().post(new GroupListRemoveTask(
        this, l, s, str, paramLong));
  }

  public void onGroupListResult(int paramInt, String paramString,
      ArrayList<GroupListItem> paramArrayList) {
    ImLog.debug("GInfoHelper.onGrpListGetRes, res="
        + paramInt
        + ", list.size="
        + (paramArrayList != null ? Integer.valueOf(paramArrayList.size())
            : Integer.valueOf(0)));
    if (paramInt == 0) {
      // The list version is saved only on success with a non-null list. An empty list clears every
      // stored group, and a non-empty one is added. Listeners are notified whatever the result.
      if (paramArrayList == null) {
        this.session.notifyGroupList(paramInt, paramArrayList);
        return;
      }
      if (paramArrayList.isEmpty()) {
        ProtoWorker.getInstance().post(new ClearAllTask());
      } else {
        ProtoWorker.getInstance().post(new AddMarksTask(paramArrayList));
      }
      PreferenceHelper.commit(PreferenceHelper.getInstance().putString(
          "glist_version", paramString));
    }
    this.session.notifyGroupList(paramInt, paramArrayList);
  }

  public void onGroupCreateResult(int paramInt, long paramLong,
      ArrayList<Long> paramArrayList) {
    ImLog.debug("GInfoHelper.onGrpCreateRes, res=" + paramInt + ", gid="
        + paramLong);
    // The group is marked in the list only for result 0 with a non-zero gid.
    if ((paramInt == 0) && (paramLong != 0L)) {
      GroupListItem localGroupListItem = new GroupListItem();
      localGroupListItem.gid = paramLong;
      localGroupListItem.jts = System.currentTimeMillis();
      ProtoWorker.getInstance().post(new AddMarkTask(paramLong));
      // Announced from ProtoWorker once the mark is stored, so the group list read after it holds
      // the group.
      ProtoWorker.getInstance().post(new Runnable() {
        @Override
        public void run() {
          session.notifyGroupEvent(paramInt, paramLong);
        }
      });
      return;
    }
    this.session.notifyGroupEvent(paramInt, paramLong);
  }

  public void onGroupDestroyResult(int paramInt, long paramLong) {
    ImLog.debug("GInfoHelper.onGrpDestroyRes, res=" + paramInt + ", gid="
        + paramLong);
    if ((paramInt == 0) && (paramLong != 0L)) {
      // The list entry is removed only if it exists, but the session is always deleted.
      if (DBService2.getInstance().getSessionStore()
          .getGListItem(paramLong) != null) {
        ProtoWorker.getInstance().post(new RemoveTask(paramLong));
      }
      ProtoWorker.getInstance().post(new DeleteSessionTask(
          paramLong));
      GroupInfoItem localGroupInfoItem = DBService2.getInstance()
          .getContactStore().getGInfo(paramLong);
      if (localGroupInfoItem != null) {
        localGroupInfoItem.status = 3;
        localGroupInfoItem.flag = 8;
        HashMap localHashMap = new HashMap();
        localHashMap.put(Long.valueOf(localGroupInfoItem.gid),
            localGroupInfoItem);
        ProtoWorker.getInstance().post(new AddGroupInfoTask(
            localHashMap));
      }
    }
    this.session.notifyGroupEvent(paramInt, paramLong);
  }

  public void onGroupExitResult(int paramInt, long paramLong) {
    ImLog.debug("GInfoHelper.onGrpExitRes, res=" + paramInt + ", gid="
        + paramLong);
    if ((paramInt == 0) && (paramLong != 0L)) {
      ProtoWorker.getInstance().post(new RemoveTask(paramLong));
      // The current user's uid is recorded against the group it left.
      ArrayList localArrayList = new ArrayList();
      localArrayList.add(Long.valueOf(this.session.getMyUid()));
      ProtoWorker.getInstance().post(new AddGroupRecordsTask(
          paramLong, localArrayList));
    }
    this.session.notifyGroupSync(paramInt, paramLong);
  }

  public void onGroupMembersResult(int paramInt, long paramLong,
      String paramString, boolean paramBoolean1,
      ArrayList<GroupMemberItem> paramArrayList, boolean paramBoolean2) {
    ImLog.debug("GInfoHelper.onGrpMembersGetRes, res=" + paramInt
        + ", gid=" + paramLong);
    switch (paramInt) {
    default:
      break;
    case 0:
      // The list is written to the store and its version saved only when the first flag is set and
      // a list came back. An empty list deletes the group session instead of adding members.
      if ((paramBoolean1) && (paramArrayList != null)) {
        if (paramArrayList.isEmpty()) {
          ProtoWorker.getInstance().post(new DeleteSessionTask(
              paramLong));
        } else {
          ProtoWorker.getInstance().post(new AddGroupMembersTask2(
              paramLong, paramArrayList));
        }
        PreferenceHelper.commit(PreferenceHelper.getInstance().putString(
            "gmlist_version_" + paramLong, paramString));
      }
      // With no list from the server, the members stored locally are what gets reported.
      if (paramArrayList == null) {
        paramArrayList = DBService2.getInstance().getGroupStore()
            .getMembers(paramLong);
      }
      break;
    // Result 10 drops the group from the session list and records the current user against the
    // group.
    case 10:
      if (DBService2.getInstance().getSessionStore()
          .getGListItem(paramLong) != null) {
        ProtoWorker.getInstance().post(new RemoveTask(paramLong));
      }
      if (DBService2.getInstance().getGroupStore() != null) {
          ArrayList localArrayList2 = new ArrayList();
          localArrayList2
                  .add(Long.valueOf(this.session.getMyUid()));
          ProtoWorker.getInstance().post(new AddGroupRecordsTask(
                  paramLong, localArrayList2));
      }
      break;
    // Result 4 drops the group from the session list and its session. It then stores the group
    // with status 3 and flag 8, the same pair set on destroy and on notice type 3.
    case 4:
      if (DBService2.getInstance().getSessionStore()
          .getGListItem(paramLong) != null) {
        ProtoWorker.getInstance().post(new RemoveTask(paramLong));
      }
      if (DBService2.getInstance().getGroupStore() != null) {
          ProtoWorker.getInstance().post(new DeleteSessionTask(
                  paramLong));
      }
      GroupInfoItem localGroupInfoItem = DBService2.getInstance()
          .getContactStore().getGInfo(paramLong);
      if (localGroupInfoItem != null) {
        localGroupInfoItem.status = 3;
        localGroupInfoItem.flag = 8;
        HashMap localHashMap = new HashMap();
        localHashMap.put(Long.valueOf(paramLong), localGroupInfoItem);
        ProtoWorker.getInstance().post(new AddGroupInfoTask(
            localHashMap));
      }
      break;
    }
    // Listeners hear about the result only when the second flag is set. Sorting happens only on
    // result 0 with a non-empty list.
    if (paramBoolean2) {
      if ((paramInt == 0) && (paramArrayList != null)
          && (!paramArrayList.isEmpty()))
        sortMembers(paramArrayList);
      this.session.notifyGroupMemberList(paramInt, paramLong, paramArrayList);
    }
  }

  private void sortMembers(ArrayList<GroupMemberItem> paramArrayList) {
    // Orders by role, ascending. Collections.sort is stable, so members with equal roles keep
    // their order.
    Collections.sort(paramArrayList, new Comparator<GroupMemberItem>() {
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
   * On result 0 the members are added to the store. Either way, the result goes to listeners.
   */
  public void onGroupMemberAddResult(int paramInt, long paramLong,
      ArrayList<Long> paramArrayList) {
    ImLog.debug("GInfoHelper.onGrpMemberAddRes, res=" + paramInt
        + ", gid=" + paramLong);
    if (paramInt == 0) {
      ProtoWorker.getInstance().post(new AddGroupMembersTask(
          paramLong, paramArrayList));
    }
    this.session.notifyGroupMembers(paramInt, paramLong, paramArrayList);
  }

  public void onGroupMemberDeleteResult(int paramInt, long paramLong,
      ArrayList<Long> paramArrayList) {
    ImLog.debug("GInfoHelper.onGrpMemberDeleteRes, res=" + paramInt
        + ", gid=" + paramLong);
    if (paramInt == 0) {
      ProtoWorker.getInstance().post(new AddGroupRecordsTask(
          paramLong, paramArrayList));
    }
    this.session.notifyGroupMembersRemoved(paramInt, paramLong, paramArrayList);
  }

  public void onGroupManagerTransferResult(int paramInt, long paramLong1,
      long paramLong2) {
    ImLog.debug("GInfoHelper.onGrpManagerTransferRes, res=" + paramInt
        + ", gid=" + paramLong1 + ",desUid=" + paramLong2);
    // On success the admin change is stored with the group, the new manager and the current user.
    if (paramInt == 0) {
      ProtoWorker.getInstance().post(new SetAdminsTask(paramLong1,
          paramLong2, this.session.getMyUid()));
    }
    this.session.notifyGroupLong(paramInt, paramLong1,
        paramLong2);
  }

  public void onGroupPermitsSetResult(int paramInt, long paramLong,
      HashMap<String, Boolean> paramHashMap) {
    ImLog.debug("GInfoHelper.onGrpPermitsSetRes, res=" + paramInt
        + ", gid=" + paramLong);
    switch (paramInt) {
    default:
      break;
    case 15:
      // Result 15 clears history for the group instead of saving permits.
      if (paramLong != 0L) {
        ProtoWorker.getInstance().post(new ClearHistoryTask(
            paramLong));
      }
      break;
    case 0:
      // Result 0 for gid 0 is reported as 1 and nothing is stored.
      if (paramLong != 0L) {
        ProtoWorker.getInstance().post(new UpdateFlagsTask(
            paramLong, paramHashMap));
      } else {
        paramInt = 1;
      }
      break;
    }
    this.session.notifyGroupPermitsSet(paramInt, paramLong, paramHashMap);
  }

  public void onGroupPermitsGetResult(int paramInt, long paramLong,
      HashMap<String, Boolean> paramHashMap, String paramString) {
    ImLog.debug("GInfoHelper.onGrpPermitsGetRes, res=" + paramInt
        + ", gid=" + paramLong);
    switch (paramInt) {
    default:
      break;
    case 10:
    case 15:
      // Clearing the stored version makes the next fetch send null, and dropping the time entry
      // lets that fetch bypass the 10-second cache.
      ProtoWorker.getInstance().post(new ClearHistoryTask(
          paramLong));
      PreferenceHelper.commit(PreferenceHelper.getInstance().putString(
          "gpermit_version_" + paramLong, null));
      this.permitQueryTimes.remove(Long.valueOf(paramLong));
      break;
    case 0:
      // A null map means the server sent no permits: the stored ones are reported, and neither the
      // version nor the store is touched. An empty map clears history instead of updating flags.
      // In both non-null cases the new version is saved.
      if (paramHashMap == null) {
        paramHashMap = DBService2.getInstance().getMediaStore()
            .getGPermits(paramLong);
      } else {
        if (paramHashMap.isEmpty()) {
          ProtoWorker.getInstance().post(new ClearHistoryTask(
              paramLong));
        } else {
          ProtoWorker.getInstance().post(new UpdateFlagsTask(
              paramLong, paramHashMap));
        }
        PreferenceHelper.commit(PreferenceHelper.getInstance().putString(
            "gpermit_version_" + paramLong, paramString));
      }
      this.permitQueryTimes.put(Long.valueOf(paramLong),
          Long.valueOf(System.currentTimeMillis()));
      break;
    }
    this.session.notifyGroupPermitsGet(paramInt, paramLong, paramHashMap);
  }

  public void onGroupInfosResult(int paramInt,
      HashMap<Long, GroupInfoItem> paramHashMap) {
    // A null map is reported but not stored.
    if ((paramInt == 0) && (paramHashMap != null)) {
      ProtoWorker.getInstance().post(new AddGroupInfoTask(
          paramHashMap));
    }
    this.session.notifyGroupInfos(paramInt, paramHashMap);
  }

  public void onGroupQuitResult(int paramInt, long paramLong) {
    if ((paramInt == 0) && (paramLong != 0L)) {
      // A successful quit refreshes the group list at once (delay 0) and always reports 0.
      fetchGroupList(this.session.getMyUid(), 0);
      ProtoWorker.getInstance().post(new UpdateChatStateTask(
          paramLong));
      this.session.notifyGroupPermits(0, paramLong);
      return;
    }
    this.session.notifyGroupPermits(paramInt, paramLong);
  }

  public void onGroupCloseResult(int paramInt, long paramLong) {
    // On success nothing is notified from here; the session is handed to ClearSessionTask.
    if ((paramInt == 0) && (paramLong != 0L)) {
      ProtoWorker.getInstance().post(new ClearSessionTask(
          this.session, paramLong));
      return;
    }
    this.session.notifyGroupChange(paramInt, paramLong);
  }

  public void onGroupInfoUpdateResult(int paramInt, long paramLong,
      String paramString1, String paramString2, String paramString3,
      int paramInt2) {
    if (paramInt != 0) {
      this.session.notifyGroupInfoUpdate(paramInt, paramLong, paramString1,
          paramString2, paramString3);
      return;
    }
    // The group is read on ProtoWorker, after the store writes posted there earlier, so a group
    // whose info answer is not yet written still gets the new name.
    ProtoWorker.getInstance().post(new Runnable() {
      @Override
      public void run() {
        saveGroupInfoUpdate(paramInt, paramLong, paramString1, paramString2,
            paramString3, paramInt2);
      }
    });
  }

  private void saveGroupInfoUpdate(int paramInt, long paramLong,
      String paramString1, String paramString2, String paramString3,
      int paramInt2) {
    if (DBService2.getInstance().getContactStore() == null)
      return;
    GroupInfoItem localGroupInfoItem = DBService2.getInstance()
        .getContactStore().getGInfo(paramLong);
    if (localGroupInfoItem != null) {
      // The mask picks which fields change: 0x1 name, 0x2 info, 0x4 avatar. For example, 5 updates
      // name and avatar but leaves info alone. The whole mask is then stored in flag.
      if ((paramInt2 & 0x1) != 0) {
        localGroupInfoItem.name = paramString1;
        // When the name changes, the chat-list entry gets the same name so both stores agree.
        GroupListItem localGroupListItem = DBService2.getInstance()
            .getSessionStore().getGListItem(paramLong);
        if (localGroupListItem != null) {
          localGroupListItem.name = localGroupInfoItem.name;
          ProtoWorker.getInstance().post(new UpdateChatStateTask(
              paramLong, localGroupListItem));
        }
      }
      if ((paramInt2 & 0x2) != 0)
        localGroupInfoItem.info = paramString2;
      if ((paramInt2 & 0x4) != 0)
        localGroupInfoItem.avatarUrl = paramString3;
      localGroupInfoItem.flag = paramInt2;
      HashMap localHashMap = new HashMap();
      localHashMap.put(Long.valueOf(localGroupInfoItem.gid),
          localGroupInfoItem);
      ProtoWorker.getInstance().post(new AddGroupInfoTask(
          localHashMap));
    }
    this.session.notifyGroupInfoUpdate(paramInt, paramLong, paramString1,
        paramString2, paramString3);
  }

  public void onGroupNotice(PimGroupNotice paramPimGroupNotice) {
    // A null notice returns before any notification. In every other case, including JSON errors,
    // which are logged and swallowed, the notice is still passed on.
    if (paramPimGroupNotice == null) {
      return;
    }
    long l = paramPimGroupNotice.getToGuid();
    int i = paramPimGroupNotice.getType();
    String str = paramPimGroupNotice.getData();
    switch (i) {
    case 4:
      try {
        // If the local member-list version differs from the notice's versionBefore, the notice
        // cannot be applied as a delta, so the whole list is refetched without detail. Otherwise
        // the delta is applied, and parseMemberList saves versionAfter before the task runs.
        if (isMemberListChanged(str, l))
          fetchGroupMembers(l, false);
        else {
          ProtoWorker.getInstance().post(new AddGroupMembersTask(
              l, parseMemberList(str, l)));
        }
        // Forced, so this bypasses the 10-second throttle in shouldQueryGroupInfo.
        queryGroupInfo(l, true);
      } catch (JSONException localJSONException4) {
            ImLog.debug("GInfoHelper.onGroupNotice,e="
                    + localJSONException4.getMessage());
      }
      break;
    case 1:
      try {
          GroupInfoItem localGroupInfoItem = DBService2.getInstance()
                  .getContactStore().getGInfo(l);
          // Notice type 1 changes only a group already in the contact store. The chat-list name is
          // synced only when the notice carried a name.
          if (localGroupInfoItem != null) {
            boolean bool = parseGroupInfo(str,
                    localGroupInfoItem);
            HashMap localHashMap = new HashMap();
            localHashMap.put(Long.valueOf(l),
                    localGroupInfoItem);
            ProtoWorker.getInstance().post(new AddGroupInfoTask(
                    localHashMap));
            if (bool) {
              ImLog.debug("GIM_GINFO_UPDATE.GListUpdate,name="
                      + localGroupInfoItem.name);
              GroupListItem localGroupListItem = DBService2
                      .getInstance().getSessionStore()
                      .getGListItem(l);
              if (localGroupListItem != null) {
                localGroupListItem.name = localGroupInfoItem.name;
                ProtoWorker.getInstance().post(new UpdateChatStateTask(
                        l, localGroupListItem));
              }
            }
          }
      } catch (JSONException localJSONException1) {
          ImLog.debug("GInfoHelper.onGroupNotice,e="
                  + localJSONException1.getMessage());
      }
      break;
    case 6:
      try {
        ProtoWorker.getInstance().post(new AddMemberRecordsTask(
            l, parseGroupRoles(str)));
      } catch (JSONException localJSONException3) {
          ImLog.debug("GInfoHelper.onGroupNotice,e="
                  + localJSONException3.getMessage());
      }
      break;
    case 2:
      fetchGroupMembers(l, false);
      break;
    case 5:
      try {
        if (isMemberListChanged(str, l))
          fetchGroupMembers(l, false);
        else {
          ProtoWorker.getInstance().post(new AddGroupRecordsTask(
              l, parseMemberList(str, l)));
        }
        queryGroupInfo(l, true);
      } catch (JSONException localJSONException5) {
          ImLog.debug("GInfoHelper.onGroupNotice,e="
                  + localJSONException5.getMessage());
      }
      break;
    case 3:
    ProtoWorker.getInstance().post(new DeleteSessionTask(
          l));
      if (DBService2.getInstance().getSessionStore()
              .getGListItem(l) != null) {
          ProtoWorker.getInstance().post(new RemoveTask(l));
      }
      GroupInfoItem localGroupInfoItem = DBService2.getInstance()
          .getContactStore().getGInfo(l);
      if (localGroupInfoItem == null) {
          break;
      }
      localGroupInfoItem.status = 3;
      localGroupInfoItem.flag = 8;
      HashMap localHashMap = new HashMap();
      localHashMap.put(Long.valueOf(l), localGroupInfoItem);
      ProtoWorker.getInstance().post(new AddGroupInfoTask(
          localHashMap));
      break;
    default:
      break;
    }
    this.session.notifyCallbackInfo(l, i, str);
  }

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

  private boolean isMemberListChanged(String data, long gid) throws JSONException
  {
      JsonWrapper wrapper = new JsonWrapper(data);
      // A local version that is null or differs counts as changed.
      String mlVersionBefore = wrapper.getString("versionBefore");
      String local = PreferenceHelper.getInstance().getString("gmlist_version_" + gid, null);
      return !mlVersionBefore.equals(local);
  }

  private ArrayList<Long> parseMemberList(String data, long gid) throws JSONException
  {
    ArrayList list = new ArrayList();
    JsonWrapper wrapper = new JsonWrapper(data);
    String ver = wrapper.getString("versionAfter");
    JSONArray array = wrapper.getArray("ul");
    if ((array != null) && (array.length() > 0)) {
        // A uid of 0 is skipped and never added to the list.
        for (int i = 0; i < array.length(); i++) {
            Long uin = Long.valueOf(array.getLong(i));
            if (uin.longValue() == 0L)
                continue;
            list.add(uin);
        }
        ImLog.debug("GInfoHelper.parseGMemberList,e=" + array.toString());
    }
    // The version is saved even when "ul" is missing or holds only zeros, so the next
    // versionBefore check compares against versionAfter.
    PreferenceHelper.commit(PreferenceHelper.getInstance().putString("gmlist_version_" + gid, ver));
    return list;
  }

  private HashMap<String, ArrayList<Long>> parseGroupRoles(String data) throws JSONException
  {
      HashMap<String, ArrayList<Long>> map = new HashMap<String, ArrayList<Long>>();
      JSONObject json = new JSONObject(data);
      if (json.has("moderator")) {
          JSONArray array = json.getJSONArray("moderator");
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
