/*
 * Renders voice message bubbles in a chat list and drives their playback through event buses. Taps
 * post play or download requests, and bus events report preparation, completion, errors and
 * finished downloads; the fragment keeps the matching list row's animation in step with each of
 * these. playingId, playingVoice and currentMessage hold the one voice in play and are cleared
 * whenever it stops. While something plays, a proximity sensor moves audio between speaker and
 * earpiece, and savedVolume holds the volume to restore. onStart fetches system services and
 * registers on the bus before onResume registers the sensor listener, and onPause and onStop undo
 * these steps in reverse.
 */
package com.sankuai.xmpp.message.voice;

import com.google.inject.Inject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView;
import com.sankuai.xm.chatkit.msg.view.VoiceConfig;
import com.sankuai.xm.chatkit.msg.view.VoiceWidthCalculator;
import com.sankuai.xmpp.MessageListFragment;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DialogUtils;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.KeyboardUtils;
import com.sankuai.xmpp.utils.ToastUtils;
import com.sankuai.xmpp.views.DimOverlay;
import com.sankuai.xmpp.views.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AudioBody;
import unnamed.CallDirection;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ChatMsgInfo;
import unnamed.MainThreadEventBus;
import unnamed.MessageState;
import unnamed.PlayVoiceCompletionEvent;
import unnamed.DownloadResult;
import unnamed.Subscribe;
import unnamed.RecordState;
import unnamed.VoiceRecordResult;
import unnamed.ResultStatus;
import unnamed.DownloadFileRequest;
import unnamed.PlayVoiceModeRequest;
import unnamed.PlayVoiceRequest;
import unnamed.StopVoiceRequest;
import unnamed.PlayVoicePrepared;
import unnamed.VoiceStateRequest;
import unnamed.ChatKitVoiceInfo;
import unnamed.PlayVoiceError;
import unnamed.ViewFactory;

public class VoiceMessageFragment extends MessageFragment implements SensorEventListener, ViewFactory, ChatMsgAvatarClickListener, ChatMsgLongClickListener {
    /**
     * Chat session whose chat type is used for background-state, mode and recording stop requests;
     * it is set through setSession and must be set before those run.
     */
    private ChatSession session;
    @Inject
    private MainThreadEventBus uiBus;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Screen overlay shown while audio is on the earpiece; it is created in onAttach and destroyed
     * and nulled in onDetach, so route switches check it for null.
     */
    private DimOverlay proximityLock;
    /**
     * Uuid of the message currently playing or being started, or null when nothing plays;
     * bindView, the sensor handler and the tap handler all key off it.
     */
    private String playingId = null;
    private ChatType playingVoice;
    /**
     * Runs the delayed animation start and the downloading toast; onDetach drops all its pending
     * callbacks.
     */
    private final Handler handler = new Handler();
    private AudioManager audioManager;
    /**
     * Music stream volume saved before switching to the earpiece, or -1 while audio is on the
     * speaker; switchAudioRoute restores it and resets it to -1.
     */
    private int savedVolume = -1;

    private Handler mainHandler = new Handler();
    /**
     * Messages waiting for their voice file, keyed by download URL so onVoiceFileDownloaded can
     * match a result by its first field.
     */
    HashMap<String, ChatMessage> pendingDownloads = new HashMap<>();
    /**
     * Last route applied by the proximity logic: true for speaker, false for earpiece; each sensor
     * reading is compared with it so audio moves only on a transition.
     */
    private boolean nearEar;
    private ChatMessage currentMessage;

    /**
     * 消息长按弹出操作菜单
     *
     * @param item 指定消息
     */
    @Override
    protected void handleMessageLongPress(final ChatMessage item) {
        if (item == null) {
            return;
        }
        final MessageState state = item.getState();
        // Failed, canceling or forbidden messages get the failed menu; other messages get a menu
        // only if recallable, and the rest get no menu at all.
        final boolean failed = state == MessageState.STATE_FAIL || state == MessageState.STATE_CANCELING || state == MessageState.STATE_FORBIDDEN;
        final boolean canRecall = isRecallable(item);

        if (!failed && !canRecall) {
            return;
        }

        String name = getDisplayName(item.getId());
        int resId = failed ? R.array.failed_long_press_items : R.array.long_press_items;
        String[] items = getActivity().getResources().getStringArray(resId);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(name).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions follow the chosen string array: for a failed message, index 0 posts a
                // session event and index 1 a topic event; for a recallable message, index 0
                // requests the recall and any other index does nothing.
                switch (which) {
                    case 0:
                        if (failed) {
                            postSessionEvent(item.getUuid(), item.getId().getChatType());
                        } else {
                            requestRecall(item, item.getId().getChatType());
                        }
                        break;
                    case 1:
                        if (failed) {
                            postTopicEvent(item.getUuid(), item.getId().getChatType());
                        }
                        break;
                    default:
                        break;
                }
            }
        }).create();

        dialog.setCanceledOnTouchOutside(true);
        DialogUtils.setNotFocusable(dialog);
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        proximityLock = new DimOverlay(activity);
    }

    @Override
    public void onDetach() {
        // proximityLock is nulled after destruction so later route switches skip the overlay.
        proximityLock.destroy();
        proximityLock = null;
        // Pending callbacks call getFragmentManager and getActivity, so they are removed before
        // the fragment leaves its activity.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        uiBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensor updates arrive only while the fragment is resumed; onPause unregisters them.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(this, proximitySensor);
        // If a voice is still playing when the fragment pauses, its row animation stops, a stop
        // request is posted for its chat type, and the playing state is cleared. Audio then
        // returns to the speaker, and any saved volume is restored.
        if (playingId != null) {
            stopVoiceAnimation(playingId);
            postPlayRequest(playingVoice);
            playingId = null;
            currentMessage = null;
            try {
                switchAudioRoute(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        uiBus.unregister(this);
        super.onStop();
    }

    public void setSession(final ChatSession session) {
        this.session = session;
    }

    @Override
    public Integer getViewType() {
        return 2;
    }

    @Override
    public View createView(ChatMessage message, CallDirection direction) {
        ChatVoiceMsgView view = new ChatVoiceMsgView(getActivity(), getDirectionOffset(direction));
        // Width is computed from the bound message's duration whenever the view asks for it; a
        // view with no tagged message or no body gets width 0.
        view.setCustomizingConfig(configureChatView(new VoiceConfig()).setWidthCalculator(new VoiceWidthCalculator() {
            @Override
            public double calculateWidth(ChatVoiceMsgView view) {
                ChatMessage item = (ChatMessage) view.getTag();
                double width = 0;
                if (item != null && item.getBody() != null) {
                    AudioBody body = (AudioBody) item.getBody();
                    width = getBubbleWidth(body.getDuration());
                }
                return width;
            }
        }));
        return view;
    }

    @Override
    public void bindView(View view, ChatMessage item, CallDirection direction) {
        bindAvatar(view, item, direction);
        // The tag carries the message so click handlers, the width calculator and the row scans in
        // stopVoiceAnimation and scheduleAnimation can find it.
        view.setTag(item);
        ChatMsgInfo info = new ChatMsgInfo();
        info.updateTime = item.getSequence();
        info.status = getStateCode(item.getState());
        Log.i("cjx", "status:" + item.getState() + "  " + info.status);
        info.extra = item.getSessionId();

        ChatKitVoiceInfo payload = new ChatKitVoiceInfo();
        info.payload = payload;
        ChatVoiceMsgView msgView = (ChatVoiceMsgView) view;
        AudioBody body = (AudioBody) item.getBody();
        // The audio body's codec, duration, local path and URL go into the chat-kit payload fields
        // type, flags, name and value.
        payload.type = body.codec;
        payload.flags = body.duration;
        payload.name = body.filepath;
        payload.value = body.url;

        msgView.setOnMsgClickListener(this);
        msgView.setOnMsgLongClickListener(this);

        msgView.setMessage(info);
        // Rows are recycled, so every bind resets the animation: only the row for playingId plays,
        // and binding that row also points currentMessage at the bound message object.
        if (IntentUtils.isEqual(item.getUuid(), playingId)) {
            msgView.startPlaying();
            currentMessage = item;
        } else {
            msgView.stopPlaying();
        }
    }

    /**
     * Clears keep-screen-on, then scans the visible rows of the content list fragment and stops
     * the animation on the first row whose uuid matches; rows off screen are reset on their next
     * bind.
     */
    private void stopVoiceAnimation(String uuid) {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager == null) return;

        Fragment fragment = manager.findFragmentById(R.id.Zeus_Common_Resource_Id_ContentFragment);
        if (fragment == null || !(fragment instanceof MessageListFragment)) {
            return;
        }

        MessageListFragment listFragment = (MessageListFragment) fragment;

        final PullToRefreshListView listView = listFragment.getListView();
        int count = listView.getListViewChildCount();
        for (int i = 0; i < count; ++i) {
            View child = listView.getListViewChildAt(i);
            ChatMessage message = (ChatMessage) child.getTag();
            if (message == null) continue;
            if (IntentUtils.isEqual(uuid, message.getUuid())) {
                ((ChatVoiceMsgView) child).stopPlaying();
                return;
            }
        }
    }

    /**
     * Posts a StopVoiceRequest carrying the given chat type on the UI bus; every caller uses it to
     * halt the current playback.
     */
    public void postPlayRequest(ChatType voice) {
        StopVoiceRequest requestPlay = new StopVoiceRequest();
        requestPlay.chatType = voice;
        uiBus.post(requestPlay);
    }

    @Subscribe
    public void onPlayVoicePrepared(PlayVoicePrepared voicePrepared) {
        // Playback has started, so the playing message and chat type are recorded, its row
        // animation is scheduled, and the screen stays on until stopVoiceAnimation clears the
        // flag.
        playingId = voicePrepared.msgUuid;
        playingVoice = voicePrepared.chatType;
        scheduleAnimation(voicePrepared.msgUuid);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On the first play of an unplayed voice, the played state is reported on the background
        // bus. The held message is marked played unless it failed, was sent or is forbidden, and
        // the content list then refreshes to show the new state.
        if (voicePrepared.state != MessageState.STATE_VOICE_PLAYED) {
            postBackgroundPlay(voicePrepared.msgUuid);

            if (currentMessage != null && currentMessage.getBody() instanceof AudioBody) {
                if (currentMessage.getState() != MessageState.STATE_FAIL && currentMessage.getState() != MessageState.STATE_SENT && currentMessage.getState() != MessageState.STATE_FORBIDDEN) {
                    currentMessage.setState(MessageState.STATE_VOICE_PLAYED);
                }
                Fragment fragment = getFragmentManager().findFragmentById(R.id.Zeus_Common_Resource_Id_ContentFragment);
                if (fragment != null && fragment instanceof MessageListFragment) {
                    MessageListFragment listFragment = (MessageListFragment) fragment;
                    listFragment.refreshMessages();
                }
            }
        }
    }

    @Subscribe
    public void onPlayVoiceCompletion(PlayVoiceCompletionEvent playCompletion) {
        // State is cleared before playNextVoice so that it can set a fresh playingId for the
        // following message.
        playingId = null;
        playingVoice = null;
        currentMessage = null;
        stopVoiceAnimation(playCompletion.msgUuid);
        playNextVoice(playCompletion.msgUuid);
    }

    @Subscribe
    public void onPlayVoiceError(PlayVoiceError playError) {
        playingId = null;
        playingVoice = null;
        currentMessage = null;
        // The error event's text field serves as the uuid of the row whose animation must stop.
        stopVoiceAnimation(playError.text);
        try {
            switchAudioRoute(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(getActivity(), "播放语音异常", Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onVoiceFileDownloaded(DownloadResult event) {
        // remove both looks up and clears the pending entry, so a second result for the same URL
        // is ignored.
        ChatMessage item = pendingDownloads.remove(event.first);
        if (item != null) {
            if (event.status == ResultStatus.SUCCESS) {
                // The downloaded voice plays only if nothing else started in the meantime; the
                // file now exists, so playOrDownload takes its play branch.
                if (playingId == null) {
                    playingId = item.getUuid();
                    currentMessage = item;
                    playOrDownload(item, false);
                }
            } else {
                ToastUtils.showToast(getActivity(), R.string.voice_download_fail);
            }
        }
    }

    /**
     * Reports the given message uuid as played, for this session's chat type, on the background
     * bus.
     */
    private void postBackgroundPlay(String id) {
        VoiceStateRequest backgroundPlay = new VoiceStateRequest();
        backgroundPlay.text = id;
        backgroundPlay.chatType = session.getChatType();
        backgroundBus.post(backgroundPlay);
    }

    /**
     * Sets playingId, then after 10 ms starts the animation on the visible row matching uuid; if
     * that row is not visible nothing happens here, and bindView starts the animation when the row
     * is bound.
     */
    private void scheduleAnimation(final String uuid) {
        playingId = uuid;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getFragmentManager().findFragmentById(R.id.Zeus_Common_Resource_Id_ContentFragment);
                if (fragment == null || !(fragment instanceof MessageListFragment)) {
                    return;
                }

                MessageListFragment listFragment = (MessageListFragment) fragment;

                PullToRefreshListView listView = listFragment.getListView();
                int count = listView.getListViewChildCount();
                for (int i = 0; i < count; ++i) {
                    View child = listView.getListViewChildAt(i);
                    ChatMessage message = (ChatMessage) child.getTag();
                    if (message == null) continue;
                    if (IntentUtils.isEqual(uuid, message.getUuid())) {
                        ((ChatVoiceMsgView) child).startPlaying();
                        return;
                    }
                }
            }
        }, 10);
    }

    /**
     * Plays the local file when it exists. Otherwise, with autoDownload set, it records the
     * message in pendingDownloads, clears the playing state and posts a download request; without
     * autoDownload it only clears the playing state. Example: a tap on a voice not yet downloaded
     * takes the download branch, and onVoiceFileDownloaded later calls back here with autoDownload
     * false.
     */
    public void playOrDownload(final ChatMessage item, boolean autoDownload) {
        final AudioBody body = (AudioBody) item.getBody();
        if (FileUtils.fileExists(body.filepath)) {
            DxLog.logForObject(this, "play voice:" + body.filepath + "," + item.getUuid());
            // Playback starts on the current route: a saved volume means audio is on the
            // earpiece. Only a later sensor reading changes nearEar and moves audio.
            nearEar = savedVolume == -1;
            PlayVoiceRequest request = new PlayVoiceRequest();
            request.filePath = body.filepath;
            request.id = item.getUuid();
            request.chatType = item.getId().getChatType();
            request.state = item.getState();
            uiBus.post(request);
            currentMessage = item;
        } else {
            if (autoDownload) {
                DxLog.logForObject(this, "download voice:" + body.url + "," + item.getUuid());
                pendingDownloads.put(body.url, item);
                playingId = null;
                currentMessage = null;
                DownloadFileRequest download = new DownloadFileRequest();
                download.chatType = item.getId().getChatType();
                download.msgUuid = item.getUuid();
                download.url = body.url;
                uiBus.post(download);

                // If the download is still pending after 500 ms and the fragment is still
                // attached, a downloading toast appears; downloads that finish sooner show none.
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null && !isDetached() && pendingDownloads.containsKey(body.url)) {
                                                ToastUtils.showToast(getActivity(), R.string.voice_downloading);
                                            }
                                        }
                                    }, 500
                );

            } else {
                playingId = null;
                currentMessage = null;
            }
        }
    }

    /**
     * Tells the player, for this session's chat type, whether speaker mode is on; onSensorChanged
     * passes the new route with canceled false.
     */
    private void postVoiceState(boolean enabled, boolean canceled) {
        PlayVoiceModeRequest state = new PlayVoiceModeRequest();
        state.chatType = session.getChatType();
        state.enabled = enabled;
        state.canceled = canceled;
        uiBus.post(state);
    }

    /**
     * Continues playback automatically by finding the message after the one that just finished in
     * the adapter's list. It plays that message when it is incoming and unplayed and its direction
     * value is 2; otherwise audio goes back to the speaker.
     */
    private void playNextVoice(String previousId) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.Zeus_Common_Resource_Id_ContentFragment);
        if (fragment == null || !(fragment instanceof MessageListFragment)) {
            return;
        }

        MessageListFragment listFragment = (MessageListFragment) fragment;

        try {
            ArrayList<ChatMessage> messages = listFragment.getMessageAdapter().getMessages();
            ChatMessage nextMsg = null;
            if (messages != null) {
                for (int i = 0; i < messages.size(); ++i) {
                    // The whole list is scanned and the last match wins; when the finished message
                    // is last, nextMsg stays null.
                    nextMsg = IntentUtils.isEqual(messages.get(i).getUuid(), previousId) && i + 1 < messages.size() ? messages.get(i + 1) : nextMsg;
                }
            }
            if (nextMsg != null && nextMsg.getDirection() == 2
                    && getDirection(nextMsg) == CallDirection.DIRECTION_IN && nextMsg.getState() != MessageState.STATE_VOICE_PLAYED) {
                playingId = nextMsg.getUuid();
                currentMessage = nextMsg;
                playOrDownload(nextMsg, false);
            } else {
                switchAudioRoute(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void updateSoundStrength(int strength) {
        ((ImageView) getActivity().findViewById(R.id.voice_amplitude)).setImageLevel(strength);
    }

    @Subscribe
    public void onRecordVoice(VoiceRecordResult record) {
        // Starting a recording stops playback in this session's chat type and clears the playing
        // row's animation and state; other record states are ignored.
        if (record.state == RecordState.START) {
            postPlayRequest(session.getChatType());
            if (playingId != null) {
                stopVoiceAnimation(playingId);
                playingId = null;
                currentMessage = null;
            }
        }
    }

    private float getDensity() {
        WindowManager windowManager = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        DxLog.logForObject(this, "widht : " + display.getWidth() + ", height : " + display.getHeight() + ", density : " + metrics.density + ", " + metrics.densityDpi);
        return metrics.density;
    }

    /**
     * Width grows linearly from minWidth at 10 seconds to 70% of the screen width at 180 seconds,
     * and screens of density below 2 use a different minimum dimension. Example: on a 1080 px
     * screen with minWidth 100, maxWidth is 756 - 100 = 656; a 95 s voice gives ice = 85 / 170 =
     * 0.5, so the width is 100 + 328 = 428. Durations past 180 s keep growing beyond 70%.
     */
    private double getBubbleWidth(int duration) {
        int minWidth = getDensity() < 2 ? KeyboardUtils.convertSize(getActivity(), getResources().getDimensionPixelSize(R.dimen.douliao_6)) : KeyboardUtils.convertSize(getActivity(), getResources().getDimensionPixelSize(R.dimen.douliao_5));
        int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.7f) - minWidth;
        if (duration < 10) return minWidth;
        double ice = (duration - 10) / 170.0;
        return minWidth + ice * maxWidth;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings count only while a voice plays and no wired headset is connected.
        if (playingId != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY && !isHeadsetConnected()) {
            try {
                float distance = event.values[0];
                // nothing close to the sensor: play through the speaker
                boolean far = !(distance >= 0.0 && distance < 5.0f && distance < proximitySensor.getMaximumRange());
                // Only a change of route has an effect: audio switches and the new mode is posted.
                // Example: a reading of 0 on a sensor with range 5 gives far false, so if nearEar
                // was true, audio moves to the earpiece and the overlay appears.
                if (nearEar != far) {
                    nearEar = far;
                    switchAudioRoute(far);
                    postVoiceState(far, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * true routes audio to the speaker in normal mode, restores any saved volume and shows a toast
     * while a voice plays. false routes audio to the earpiece in communication mode, saves the
     * current music volume and raises it to four fifths of the maximum (e.g. 15 * 4 / 5 = 12).
     */
    private void switchAudioRoute(boolean nearEar) throws IOException {
        if (nearEar) {
            if (savedVolume != -1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                savedVolume = -1;
            }
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (playingId != null) {
                Toast t = Toast.makeText(getActivity(), 2131231441, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.TOP, 0, 0);
                t.show();
            }
            if (proximityLock != null) proximityLock.hide();
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 4 / 5, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            if (proximityLock != null) proximityLock.show();
        }
    }

    @Override
    public void onAvatarClick(View v) {
        // Taps are ignored unless the content slot holds the message list.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.Zeus_Common_Resource_Id_ContentFragment);
        if (fragment == null || !(fragment instanceof MessageListFragment)) {
            return;
        }
        ChatMessage item = (ChatMessage) v.getTag();
        currentMessage = item;
        // Tapping the playing message stops it and clears the state; tapping another message stops
        // any current playback, then plays or downloads the tapped one.
        if (IntentUtils.isEqual(item.getUuid(), playingId)) {
            stopVoiceAnimation(playingId);
            postPlayRequest(item.getId().getChatType());
            playingId = null;
            currentMessage = null;
        } else {
            stopVoiceAnimation(playingId);
            postPlayRequest(playingVoice);
            playOrDownload(item, true);
        }
    }

    private boolean isHeadsetConnected() {
        // Only a wired headset is checked, so other headsets do not block the proximity switch.
        final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    @Override
    public void onMsgLongClick(View v) {
        // The message comes from the view's tag; handleMessageLongPress ignores a null one.
        ChatMessage message = (ChatMessage) v.getTag();
        handleMessageLongPress(message);
    }
}
