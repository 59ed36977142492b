/*
 * Binds meeting member uids to prepared ViewGroups and keeps meeting screen flags in static fields
 * shared by every caller. addInitView registers views per role. getView returns the view already
 * bound to a uid, or else binds the first free view of the requested role. removeView unbinds a
 * uid, clearViews drops all registrations and bindings, and resetState returns the call flags to
 * their defaults.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xmpp.R;

import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeetingViewUtil {
    private static Map<Long, ViewGroup> uidToView = new HashMap<Long, ViewGroup>();  //成员所在view与uid映射
    private static Map<Short, ArrayList<ViewGroup>> roleToViews = new HashMap<Short, ArrayList<ViewGroup>>();  //用于根据成员角色取view

    public static boolean isMicOn = false;
    public static boolean isVideoOn = false;
    public static boolean isSpeaking = false;
    public static boolean isScreenSharing = false;
    public static int activeUid = -1;
    public static boolean isLocked = false;
    public static int activeRole = -1;
    public static short activeSlot = 0;
    // State the meeting screen keeps across its own restarts; onLogoff puts each back to these
    // values. The statuses are -1 until the user chooses, then 0 off and 1 on.
    public static boolean cameraClosed = false;
    public static boolean mobileDataMode = false;
    public static int speakerStatus = -1;
    public static boolean talkFailed = false;
    public static int micStatus = -1;
    public static short savedRole = 0;
    public static boolean isBackMeetingRoom = false;
    public static boolean hasNewMessage = false;

    public static void clearViews(){
        DxLog.logMessage("MeetingUtil","=========clear========");
        uidToView.clear();
        roleToViews.clear();
    }
    /**
     * Resets only the flags declared above the commented block. cameraClosed, micStatus and the
     * fields after them are left as they are.
     */
    public static void resetState(){
        isMicOn = false;
        isSpeaking = false;
        activeUid = -1;
        isLocked = false;
        activeRole = -1;
        activeSlot = 0;
        isVideoOn = false;
        isScreenSharing = false;
    }
    /**
     * Appends the view to the role's list, creating the list on first use. A view added twice
     * appears twice, and list order decides which view getView hands out first.
     */
    public static void addInitView(short role, ViewGroup group){
        ArrayList<ViewGroup> viewList = roleToViews.get(role);
        if(viewList == null){
            viewList = new ArrayList<ViewGroup>();
        }
        viewList.add(group);
        DxLog.logMessage("MeetingUtil","addInitView viewList.size : " + viewList.size());
        roleToViews.put(role, viewList);
        DxLog.logMessage("MeetingUtil","addInitView mRolertoView.size : " + roleToViews.size());
    }
    public static ViewGroup getView(long uid, short role){
        DxLog.logMessage("MeetingUtil", "getView mRolertoView.size : " + roleToViews.size() + ", mUidtoView.size : " + uidToView.size());
        ViewGroup result = null;
        // A uid that is already bound keeps its view, whatever role is passed.
        if(uidToView.get(uid) != null){
            result = uidToView.get(uid);
        } else {
            ArrayList<ViewGroup> viewList = roleToViews.get(role);
            DxLog.logMessage("MeetingUtil", "getView ViewList : " + viewList);
            if(viewList != null){
                for(int i = 0; i < viewList.size(); ++i){
                    // A view is free when no uid maps to it. For example, with views A and B for
                    // role 1 and A bound to uid 7, uid 8 gets B and a third uid gets null.
                    if(!uidToView.containsValue(viewList.get(i))){
                        result = viewList.get(i);
                        result.setVisibility(View.VISIBLE);
                        uidToView.put(uid, result);
                        DxLog.logMessage("MeetingUtil", "getView result = " + result);
                        return result;
                    }
                }
            }
            DxLog.logMessage("MeetingUtil", "getView return null  ");
            return null;
        }
        return result;
    }
    public static ViewGroup removeView(long uid){
        ViewGroup result = uidToView.remove(uid);
        // The uid is unbound whatever the view's id, but only a view with id meeting_layout is
        // hidden, together with its first child. The removed view is returned either way, or null
        // if the uid had none.
        if(result != null && result.getId() == R.id.meeting_layout){  //如果不是原始view，或者没找到，不处理
            DxLog.logMessage("MeetingUtil","====removeView=====uid : " + uid + "result:" + result);
            if(result.getChildAt(0) != null) {
                result.getChildAt(0).setVisibility(View.GONE);
            }
            result.setVisibility(View.GONE);
        }
        return result;
    }

}
