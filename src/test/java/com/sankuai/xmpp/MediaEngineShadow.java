package com.sankuai.xmpp;

import com.sankuai.xm.mnet.MNetSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native media engines (libtpmnet, libtpvideo, libtpaudioex: .so libraries not in
 * this repository) on this host. robolectric.properties instruments their Java bridges
 * (com.sankuai.xm.mnet, com.sankuai.xm.video, com.sankuai.xm.audioex) and DeviceUtils, so that
 * loading a library does nothing and each native method returns its default, as an engine that
 * carries no audio or video does; the meeting SDK then starts as on a device. The one answer a
 * meeting waits for, the media server's to joining the session, this gives at once.
 */
@Implements(MNetSDK.class)
public class MediaEngineShadow {
    @RealObject
    MNetSDK real;

    @Implementation
    protected void joinSession(String addrs, String token, short channelNum, int sessionType,
                               long sessionId, byte loginDeviceType) {
        real.onJoinSession(0, sessionType, loginDeviceType);
    }
}
