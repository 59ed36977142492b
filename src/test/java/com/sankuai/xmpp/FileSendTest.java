package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import unnamed.ChatMessage;
import unnamed.MessagePacketV1;
import unnamed.MessageState;

/**
 * Sending a file from the chat's file plugin and its error path (the resend).
 */
@RunWith(RobolectricTestRunner.class)
public class FileSendTest {

    /**
     * A file emptied while the send dialog was up: the file store refuses the empty upload, the
     * message stays failed; with its content back, the long-press resend uploads it and the peer
     * gets it with the URL that serves the content.
     */
    @Test
    public void refusedUploadLeavesTheFileFailedAndItIsResent() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            byte[] content = "minutes of the weekly meeting".getBytes("UTF-8");
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "会议纪要.doc");
            java.nio.file.Files.write(file.toPath(), content);
            MessageListAdapter list = sendEmptied(chat, file);

            java.nio.file.Files.write(file.toPath(), content);
            PeerPhone.longPress(chat, fileMessage(list, file.getName()).getUuid());
            org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                    .clickOnItem(1); // 重新发送
            MessagePacketV1 got = peer.nextMessage();
            assertEquals(8, got.getMsgType());
            unnamed.PimFileInfo sent = new unnamed.PimFileInfo();
            sent.unmarshall(got.getPayload());
            assertEquals("会议纪要.doc", sent.name);
            org.junit.Assert.assertArrayEquals(content, PeerPhone.download(sent.url));
            assertTrue(sent.url, java.net.URLDecoder.decode(sent.url, "UTF-8").endsWith("/会议纪要.doc"));
            Device.waitFor("the file message acknowledged",
                    () -> fileMessage(list, file.getName()).getState() == MessageState.STATE_ACK);
        }
    }

    /**
     * A file whose upload failed, shown again when its chat is opened again, still points at the
     * file on the phone: a tap opens it in the file screen.
     */
    @Test
    public void failedFileOpensWhenItsChatIsOpenedAgain() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone peer = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            ChatActivity chat = PeerPhone.openChat(1002L);
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "agenda.txt");
            java.nio.file.Files.write(file.toPath(), "agenda".getBytes("UTF-8"));
            String uuid = fileMessage(sendEmptied(chat, file), file.getName()).getUuid();

            chat.finish();
            Device.run();
            ChatActivity again = PeerPhone.openChat(1002L);
            Device.waitFor("the failed file shown again", () -> PeerPhone.shows(again, uuid));
            PeerPhone.tap(again, uuid);
            Intent opened = org.robolectric.Shadows.shadowOf(again).getNextStartedActivity();
            assertEquals(FileActivity.class.getName(), opened.getComponent().getClassName());
            com.sankuai.xmpp.message.file.FileInfo shown = (com.sankuai.xmpp.message.file.FileInfo)
                    opened.getSerializableExtra(com.sankuai.xmpp.message.file.FileInfo.KEY_FILE_INFO);
            assertEquals(file.getPath(), shown.getPath());
        }
    }

    /** Each test's client logs off after it (PeerPhone.logOff says why). */
    @After
    public void logOff() throws Exception {
        PeerPhone.logOff(Device.standIn(), 1001L);
    }

    /**
     * Picks the file in the chat's file plugin and empties it while the send dialog is up, so the
     * file store refuses its upload; returns the chat's list once the file message has failed.
     */
    private static MessageListAdapter sendEmptied(ChatActivity chat, java.io.File file) throws Exception {
        // the user lets the app read the phone's files
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        PeerPhone.tapPlugin(chat, chat.getString(R.string.send_file));
        Intent asked = org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(chat).receiveResult(asked, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
        Device.run();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.nio.file.Files.write(file.toPath(), new byte[0]);
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        MessageListAdapter list = chat.getMessageListFragment().getMessageAdapter();
        Device.waitFor("the file message failed", () -> fileMessage(list, file.getName()) != null
                && fileMessage(list, file.getName()).getState() == MessageState.STATE_FAIL);
        return list;
    }

    static ChatMessage fileMessage(MessageListAdapter list, String name) {
        for (ChatMessage m : list.getMessages()) {
            if (m.getBody() instanceof unnamed.FileBody && name.equals(((unnamed.FileBody) m.getBody()).name)) {
                return m;
            }
        }
        return null;
    }
}
